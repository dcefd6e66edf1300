/*
 * Shows places in a two-tab pager, camping places and pitches, where each tab swaps between a map
 * page and a list page depending on whether the presenter reports the map as visible. The inner
 * adapter keeps four page slots: camping map, camping list, pitches map and pitches list. getItem
 * picks one slot per tab, and getItemPosition forces every page to be rebuilt whenever
 * notifyViewsChanged runs. The toolbar menu exists only when no place id was passed in. It offers
 * search, filtering with a count badge, and the map toggle. For users who are not authorised, the
 * menu is hidden or shown as tabs change, and camping slots hold placeholder pages.
 */
package com.welsalor.freeontour.main.places

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.NavItemInterface
import com.welsalor.freeontour.main.places.camping.CampingPlacesFragment
import com.welsalor.freeontour.main.places.filter.CampingFilterActivity
import com.welsalor.freeontour.main.places.landscape.PlacesTabletFragment
import com.welsalor.freeontour.main.places.map.PlaceMapFragment
import com.welsalor.freeontour.main.places.pitches.PitchesFragment
import com.welsalor.freeontour.main.places.search.PlaceSearchActivity
import com.welsalor.freeontour.unauthorised.UnauthorisedFragment
import com.welsalor.freeontour.utils.REQUEST_CODE_CAMPING_FILTER
import com.welsalor.freeontour.utils.REQUEST_CODE_PITCHES_FILTER
import kotlinx.android.synthetic.main.fragment_places.*
import org.koin.android.ext.android.inject

class PlacesFragment : BaseNetworkFragment(), PlacesMvp.View, NavItemInterface {

    override val presenter: PlacesMvp.Presenter by inject()

    /**
     * Only one of placeId and campingId is taken from the arguments, and the other stays -1. The
     * adapter's init reads both when it builds the two map pages, so they must be set before the
     * adapter is created.
     */
    var placeId = -1L
    var campingId = -1L
    var adapter : PagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_places, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Without arguments the fragment opens as camping with no id, which takes the branch that
        // builds the toolbar menu.
        val isCamping = arguments?.getBoolean("bundle_is_camping") ?: true
        val pitchId = arguments?.getLong("bundle_camping_pitch_id") ?: -1L

        if (isCamping) {
            campingId = pitchId
        }
        else {
            placeId = pitchId
        }

        // A negative id means the fragment is a top-level screen with its own menu. A real id
        // gives an up-navigation toolbar and starts in map mode through the presenter.
        if (pitchId < 0L) {

            toolbar.setTitle(R.string.nav_places)
            initToolbarMenu()
        }
        else {

            activity?.setupToolbar(title = getString(R.string.nav_places), homeAsUp = true)
            presenter.onMapClick()
        }

        // The adapter is built only after the ids above are assigned, because its init passes them
        // to the map pages.
        adapter = PagerAdapter(childFragmentManager)

        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

                // Position 0 is the camping tab, so the presenter gets true there and false for
                // pitches.
                presenter.refreshFilterCount(position == 0)
                adapter?.handleMapSelection(position)
                adapter?.sendFirebaseEvent(position)

                toggleMenuVisibility()
            }
        })

        tabs.setupWithViewPager(pager)

        // ViewPager clamps an item past the last page to the last one, so item 2 opens on the
        // pitches tab without animation.
        if (!isCamping) {
            pager.setCurrentItem(2, false)
        }

        presenter.onAttach(this)
    }

    override fun onSelect() {

        adapter?.onSelect()
    }

    private fun initToolbarMenu() {

        // The reference is taken before inflating, but it is the same Menu instance, so it sees
        // the inflated items.
        menu = toolbar.menu
        toolbar.inflateMenu(R.menu.menu_camping_places)
        toolbar.setOnMenuItemClickListener {

            when (it?.itemId) {

                R.id.places_search -> onSearch()
                R.id.action_camping_places_map -> toggleMap(it)
            }
            true
        }

        filterMenuItem = menu!!.findItem(R.id.action_camping_places_filter)
        // A custom action view does not reach the toolbar's item click listener, so the filter
        // item needs its own click handler to call the presenter.
        filterMenuItem.actionView = View.inflate(context, R.layout.filter_notification_count, null)
        filterMenuItem.actionView.setOnClickListener {

            presenter.onFilterClick(pager.currentItem == 0)
        }

        enableMenuItemsIfAuthorised()
    }

    private fun toggleMap(menuItem: MenuItem) {

        // In tablet portrait the parent tablet fragment hides its list instead, and neither the
        // presenter state nor the icon changes.
        if (resources.getBoolean(R.bool.is_tablet_portrait)) {
            (parentFragment as PlacesTabletFragment).hideList()
            return
        }

        presenter.onMapClick()

        toggleMapIcon(menuItem)
    }

    private fun toggleMapIcon(menuItem: MenuItem) {

        // This reads the state after onMapClick, so the icon shows the mode just switched to.
        val icon = if (presenter.isMapVisible()) R.drawable.ic_map_selected else R.drawable.ic_map

        menuItem.setIcon(resources.getDrawable(icon))
    }

    private fun onSearch() {

        presenter.onQuerySubmit(pager.currentItem == 0)
    }

    override fun onSwipeRefresh() {

        (pager.adapter as PagerAdapter).forceRefreshOfCampingData()
        (pager.adapter as PagerAdapter).forceRefreshOfPitchesData()
    }

    override fun onResume() {
        super.onResume()

        presenter.refreshFilterCount(pager.currentItem == 0)

        if (pager != null) {
            // The map pause and resume is deferred by 100 ms on the pager's message queue instead
            // of running at once.
            pager.postDelayed({ adapter?.handleMapSelection(pager.currentItem) }, 100)
        }
    }

    override fun setFilterCount(count: Int) {

        // The badge exists only when the menu was built, which happens only when no id argument
        // was given.
        if ((arguments?.getLong("bundle_camping_pitch_id") ?: -1L) < 0) {

            val item = toolbar.menu.findItem(R.id.action_camping_places_filter)
            val notifCountView = item.actionView.findViewById<View>(R.id.notif_count) as TextView

            notifCountView.text = count.toString()
            // A count of 0 hides the badge, and for example 3 shows "3".
            notifCountView.show(count > 0)
            toolbar.invalidate()
        }
    }

    override fun openSearchActivity(isCamping: Boolean) {

        toolbar.collapseActionView()

        val intent = Intent(activity, PlaceSearchActivity::class.java).apply {
            putExtra("bundle_is_camping", isCamping)
        }

        // A negative request code means no result comes back to onActivityResult.
        startActivityForResult(intent, -1)
    }

    override fun openFilterActivity(isCamping: Boolean) {

        // The request code records which tab asked, so onActivityResult refreshes only that tab's
        // data.
        val requestCode = if (isCamping) REQUEST_CODE_CAMPING_FILTER else REQUEST_CODE_PITCHES_FILTER

        val intent = Intent(activity, CampingFilterActivity::class.java).apply {
            putExtra("bundle_is_camping", isCamping)
        }

        startActivityForResult(intent, requestCode)
    }

    override fun exit() {

        activity?.finish()
    }

    override fun notifyViewsChanged() {

        // Because getItemPosition returns POSITION_NONE, this rebuilds both tabs through getItem,
        // switching each between its map slot and its list slot. The current tab's analytics event
        // is then logged again.
        pager?.adapter?.notifyDataSetChanged()
        adapter?.onSelect()

        if (presenter.isMapVisible()) adapter?.handleMapSelection(pager.currentItem)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {

            // Refreshes run for any result code, including a cancelled filter screen.
            REQUEST_CODE_CAMPING_FILTER -> (pager.adapter as PagerAdapter).forceRefreshOfCampingData()
            REQUEST_CODE_PITCHES_FILTER -> (pager.adapter as PagerAdapter).forceRefreshOfPitchesData()
        }
    }

    override fun enableMenuItemsIfAuthorised() {

        // menuVisible starts false, so for an unauthorised user every item is hidden on the first
        // tab.
        if (!presenter.isAuthorised()) {

            menu?.let {

                repeat(it.size()) { index ->

                    val menuItem = it.getItem(index)
                    menuItem.isVisible = menuVisible
                }
            }
        }
    }

    override fun toggleMenuVisibility() {

        // This flips the menu state on each page selection, which assumes the two tabs alternate.
        // For example, visibility starts false on camping, becomes true on pitches, and is false
        // again back on camping.
        if (!presenter.isAuthorised()) {

            menu?.let {

                menuVisible = !menuVisible

                repeat(it.size()) { index ->

                    val menuItem = it.getItem(index)
                    menuItem?.let { menuItem.isVisible = menuVisible }
                }
            }
        }
    }

    private lateinit var filterMenuItem : MenuItem

    private var menu : Menu? = null
    private var menuVisible = false

    inner class PagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

        /**
         * Slot order is fixed as 0 camping map, 1 camping list, 2 pitches map, 3 pitches list.
         * getItem, handleMapSelection and the refresh casts all depend on it.
         */
        private val fragments = ArrayList<Fragment>()
        private val firebaseLogging: FirebaseLogging by inject()

        init {

            // This runs first, while the list is empty, so its inserts at 0 and 1 put the camping
            // pages ahead of the pitches pages added next.
            addCampingFragmentsIfAuthorised()
            fragments.add(PlaceMapFragment().addToBundle("bundle_is_camping", false).addToBundle("bundle_camping_pitch_id", placeId))
            fragments.add(PitchesFragment())
        }

        private fun addCampingFragmentsIfAuthorised() {

            if (presenter.isAuthorised()) {
                fragments.add(0, PlaceMapFragment().addToBundle("bundle_is_camping", true).addToBundle("bundle_camping_pitch_id", campingId))
                fragments.add(1, CampingPlacesFragment())
            }
            else {
                // Placeholders keep the four-slot layout for unauthorised users. The bundle_map
                // flag marks which one fills the map slot.
                fragments.add(0, UnauthorisedFragment().addToBundle("bundle_routes", false).addToBundle("bundle_map", true))
                fragments.add(1, UnauthorisedFragment().addToBundle("bundle_routes", false).addToBundle("bundle_map", false))
            }
        }

        override fun getPageTitle(position: Int): String? {

            return when (position) {

                0 -> resources.getString(R.string.tab_camping_place)
                else -> resources.getString(R.string.tab_unit_place)
            }
        }

        fun forceRefreshOfCampingData() {

            if (presenter.isAuthorised()) {
                (fragments.get(0) as PlaceMapFragment).refreshData()
                (fragments.get(1) as CampingPlacesFragment).refreshData()
            }
        }

        fun forceRefreshOfPitchesData() {

            (fragments.get(2) as PlaceMapFragment).refreshData()
            (fragments.get(3) as PitchesFragment).refreshData()
        }

        /**
         * This holds the tab index last passed to sendFirebaseEvent, starting at 0, so onSelect
         * can log the same tab again.
         */
        private var currentIndex = 0

        fun sendFirebaseEvent(position: Int) {

            currentIndex = position

            firebase(position)
        }

        fun firebase(position: Int) {

            when (position) {

                // The event name depends on the tab, and the action records whether the map or the
                // list is showing. Positions other than 0 and 1 log nothing.
                0 -> firebaseLogging.logEvent("campings", if (presenter.isMapVisible()) "view_map" else "view_index", Bundle())
                1 -> firebaseLogging.logEvent("pitches", if (presenter.isMapVisible()) "view_map" else "view_index", Bundle())
            }
        }

        fun onSelect() {

            firebase(currentIndex)
        }

        fun handleMapSelection(position: Int) {

            // In list mode nothing happens. In map mode the selected tab's map page is resumed and
            // the other tab's map page is paused, by calling the lifecycle methods directly.
            if (!presenter.isMapVisible()) return

            if (position == 0) {
                fragments.get(2).onPause()
                fragments.get(0).onResume()
            }
            else {
                fragments.get(0).onPause()
                fragments.get(2).onResume()
            }
        }

        override fun getItem(position: Int): Fragment {

            // For example, with the map visible, tab 1 returns slot 2, and in list mode it returns
            // slot 3.
            val index = when (position) {

                0 -> {
                    if (presenter.isMapVisible()) 0 else 1
                }

                else -> {
                    if (presenter.isMapVisible()) 2 else 3
                }
            }

            return fragments[index]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // A page restored by the fragment manager takes its slot in the list, so the refreshes
            // reach the page on screen. Its own type tells the map slot from the list slot.
            val fragment = super.instantiateItem(container, position) as Fragment
            val isMap = fragment is PlaceMapFragment || fragment.arguments?.getBoolean("bundle_map") == true
            fragments[position * 2 + if (isMap) 0 else 1] = fragment
            return fragment
        }

        override fun getItemPosition(`object`: Any): Int {
            // Every page is reported as changed, so notifyDataSetChanged always replaces the pages
            // rather than keeping the old map or list.
            return POSITION_NONE
        }

        override fun getCount(): Int {
            // There are two tabs, each backed by two of the four slots.
            return 2
        }
    }
}
