/*
 * Shows the tablet places screen, with a tabbed list pager beside a map, a toggled search field, a
 * filter badge, a list overlay, and filter and details panels. A Koin-injected presenter drives it
 * through PlacesTabletMvp.View callbacks. The fragment forwards search text, tab changes and
 * filter clicks to the presenter, and passes the camping or pitch lists the presenter returns into
 * the pager adapter. The map fragment is created in onViewCreated and must exist before onResume,
 * the reload callbacks or onSaveInstanceState, because each of them casts it to PlaceMapFragment.
 * Map state saved in onSaveInstanceState is read back in onCreate and handed to the new map
 * fragment through its arguments.
 */
package com.welsalor.freeontour.main.places.landscape

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.extensions.addFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.hideKeyboard
import com.welsalor.freeontour.extensions.onPageSelected
import com.welsalor.freeontour.extensions.removeFragment
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.MainActivity
import com.welsalor.freeontour.main.places.PlacesFragment
import com.welsalor.freeontour.main.places.details.CampingDetailsFragment
import com.welsalor.freeontour.main.places.filter.CampingFilterFragment
import com.welsalor.freeontour.main.places.map.PlaceMapFragment
import com.welsalor.freeontour.network.model.ApiSearchCamping
import com.welsalor.freeontour.network.model.ApiSearchPitch
import com.welsalor.freeontour_v2.R as R2

import kotlinx.android.synthetic.main.fragment_places_tablet.*

import org.koin.android.ext.android.inject

import ru.whalemare.sheetmenu.extension.toList

class PlacesTabletFragment : BaseFragment(), PlacesTabletMvp.View {

    companion object {
        /**
         * Key for the map state, used both in the saved instance state and in the map fragment's
         * arguments.
         */
        val MAP_STATE = "map_state"
    }

    lateinit var adapter: PagerAdapter
    /**
     * True while the list fragment is shown in container_list, and the list toolbar item uses it
     * to choose between showList and hideList.
     */
    var isListView = false
    var mapFragment: Fragment? = null
    /**
     * Null on first creation and restored in onCreate afterwards, then passed unchanged into the
     * map fragment's arguments.
     */
    var mapState: MapState? = null
    private val firebaseLogging: FirebaseLogging by inject()

    /**
     * These tags let closeFilter and closeDetailsFragment find their panels again in the parent
     * fragmentManager, not in childFragmentManager.
     */
    val FILTER_FRAGMENT = "filter_fragment"
    val DETAILS_FRAGMENT = "details_fragment"

    override val presenter: PlacesTabletMvp.Presenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            mapState = savedInstanceState.getParcelable(MAP_STATE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_places_tablet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init calls onAttach as well, so the presenter is attached twice each time the view is
        // created.
        presenter.onAttach(this)

        init()
        // The map opens in camping mode with pitch id -1L, and mapState may still be null here.
        mapFragment = PlaceMapFragment().addToBundle("bundle_is_camping", true).addToBundle("bundle_camping_pitch_id", -1L).addToBundle(MAP_STATE, mapState)

        addFragment(containerId = map_container.id, fragment = mapFragment!!)

        (mapFragment as PlaceMapFragment).setTabletPresenter(presenter)
        initToolbarMenu()

        search_view.afterTextChanged {
            presenter.searchQuery(it)
        }

        (activity as MainActivity).setTabletFragment(this)

        // After one second the keyboard is hidden, and the safe call skips this if the view is
        // gone by then.
        Handler().postDelayed({
            map_container?.hideKeyboard()
        }, 1000)

        // Unauthorised users get the placeholder, with the map and the menu items hidden.
        if (!presenter.isAuthorised()) {
            showUnauthorised()
        }

    }

    private fun init() {
        // The pager uses childFragmentManager, so its pages are nested inside this fragment.
        adapter = PagerAdapter(childFragmentManager, firebaseLogging, context)

        pager.adapter = adapter

        pager.onPageSelected {
            presenter.onTabChange(it)
        }
        tabs.setupWithViewPager(pager)

        presenter.onAttach(this)
    }

    private fun initToolbarMenu() {
        activity?.setupToolbar(R2.id.toolbar, resources.getString(R.string.nav_places), false)
        // The Menu is taken before inflation, but it is the same object, so the items looked up
        // below exist once it is inflated.
        val menu = toolbar.menu
        toolbar.inflateMenu(R.menu.menu_camping_places_tablet)

        val filter = menu.findItem(R.id.action_camping_places_filter)
        val listItem = menu.findItem(R.id.action_camping_places_map)

        // Toggles the search field; focus is requested after it becomes visible
        toolbar.setOnMenuItemClickListener {
            // A menu item's own listener runs first and consumes the click, so in practice this
            // branch handles items without one, such as search.
            if (search_view_container.visibility == View.VISIBLE) {
                search_view_container.show(false)
                map_container.hideKeyboard()
            } else {
                search_view_container.show(true)
                Handler().postDelayed({
                    search_view.requestFocus()
                }, 200)
            }

            true
        }

        // The custom action view carries the count badge, and taps on it go straight to the
        // presenter rather than through the item click.
        filter.setActionView(View.inflate(context, R.layout.filter_notification_count, null))
        filter.actionView.setOnClickListener {
            presenter.onFilterClick()
        }

        // Without a list item in the inflated menu, no list toggle is wired up.
        listItem ?: return
        listItem.setOnMenuItemClickListener {
            if (!isListView)
                showList()
            else
                hideList()
            true
        }
    }

    fun showList() {
        isListView = true
        container_list.show(true)
        // The "map_list" tag is what hideList uses to remove this fragment.
        addFragment(containerId = container_list.id, fragment = PlacesFragment(), tag = "map_list")
    }

    fun hideList() {
        isListView = false
        container_list.show(false)
        removeFragment(tag = "map_list")
    }

    override fun openFilter(isCamping: Boolean) {
        val filterFragment: Fragment = CampingFilterFragment().addToBundle("bundle_is_camping", isCamping)
        // This uses add, not replace, so calling it twice stacks two fragments under the same tag.
        fragmentManager!!.beginTransaction().add(R2.id.filter_container, filterFragment, FILTER_FRAGMENT).commit()
    }

    override fun closeFilter() {
        // The !! throws if no filter panel is open, and after removal the presenter reloads using
        // the new filter.
        val fragment: Fragment = fragmentManager!!.findFragmentByTag(FILTER_FRAGMENT)!!
        fragmentManager!!.beginTransaction().remove(fragment).commit()

        presenter.reload()
    }

    override fun setFilterCount(count: Int) {
        // The badge is updated only when no non-negative pitch id was passed, and missing
        // arguments count as -1.
        val campingPitchId = arguments?.getLong("bundle_camping_pitch_id") ?: -1L
        if (campingPitchId < 0) {
            val menu = toolbar.menu
            val item = menu.findItem(R.id.action_camping_places_filter)
            val textview = item.actionView.findViewById<TextView>(R.id.notif_count)
            textview.text = count.toString()
            // A count of 0 hides the badge, while 3 shows "3".
            textview.show(count > 0)
            toolbar.invalidate()
        }
    }

    override fun sendFirebaseEvent(position: Int) {
        adapter.sendFirebaseEvent(position)
    }

    override fun exit() {
        activity?.finish()
    }

    /**
     * Returns null once the view has been destroyed.
     */
    override fun context(): Context? {
        return view?.context
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the request code reaches the presenter, and the result code and data are not read.
        presenter.onFilterChange(requestCode)
    }

    override fun openDetailsFragment(id: Long, isCamping: Boolean) {
        val campingDetailsFragment: Fragment = CampingDetailsFragment()
                .addToBundle("bundle_camping_pitch_id", id)
                .addToBundle("bundle_is_camping", isCamping)
        // Because this uses replace, at most one details panel sits in details_container at a
        // time.
        fragmentManager!!.beginTransaction().replace(R.id.details_container, campingDetailsFragment, DETAILS_FRAGMENT).commit()
    }

    override fun closeDetailsFragment(id: Long) {
        // The !! throws if no details panel is open, and the presenter is told which id was
        // closed.
        val fragment: Fragment = fragmentManager!!.findFragmentByTag(DETAILS_FRAGMENT)!!
        fragmentManager!!.beginTransaction().remove(fragment).commit()

        presenter.closeDetails(id)
    }

    override fun onPitchesReload(pitches: List<ApiSearchPitch>, placesPresenter: PlacesTabletMvp.Presenter) {
        (mapFragment as PlaceMapFragment).setTabletPresenter(presenter)
        // The map is re-linked to this fragment's own presenter before the pitches reach the
        // adapter.
        adapter.onPitcheReload(pitches, presenter)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // Swipe refresh is disabled before the base class records the new visibility.
            disableSwipeRefresh()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onResume() {
        super.onResume()
        disableSwipeRefresh()
        // This re-attaches the presenter, matching the onDetach in onStop, and the map gets it
        // again too.
        presenter.onAttach(this)
        (mapFragment as PlaceMapFragment).setTabletPresenter(presenter)
    }

    override fun onCampingReload(campings: List<ApiSearchCamping>, placesPresenter: PlacesTabletMvp.Presenter) {
        (mapFragment as PlaceMapFragment).setTabletPresenter(presenter)
        adapter.onCampingReload(campings, presenter)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The state is taken from the live map, but its camping flag is overwritten with the
        // presenter's current mode.
        val mapState = (mapFragment as PlaceMapFragment).getMapState()
        mapState.isCamping = presenter.isCamping()
        outState.putParcelable(MAP_STATE, mapState)
        super.onSaveInstanceState(outState)
    }

    override fun hideUnauthorised() {
        // This reverses showUnauthorised, bringing back the map, the menu items and removing the
        // overlay.
        view_unauthorised.visibility = View.GONE
        map_container.visibility = View.VISIBLE
        showMenuAndMap()
    }

    override fun showUnauthorised() {
        view_unauthorised.visibility = View.VISIBLE
        map_container.visibility = View.GONE
        hideMenuAndMap()
    }

    override fun hideMenuAndMap() {
        // Every toolbar item is hidden, and map_overlay covers the map if it exists in this
        // layout.
        toolbar.menu.toList().forEach {
            it.isVisible = false
        }

        map_overlay?.visibility = View.VISIBLE
    }

    override fun showMenuAndMap() {
        toolbar.menu.toList().forEach {
            it.isVisible = true
        }

        map_overlay?.visibility = View.GONE
    }

    override fun onStop() {
        presenter.onDetach()
        super.onStop()
    }
}
