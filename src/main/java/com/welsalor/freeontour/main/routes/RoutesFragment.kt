/*
 * Runs the routes screen: a toolbar with add, search and filter actions above a two-tab pager. The
 * first tab lists all routes. The second tab lists the user's own routes when authorised, or shows
 * a sign-in placeholder otherwise. Toolbar clicks go to the presenter, which calls back into view
 * methods such as addRoute, performSearch and showFilters. Selecting a tab logs an analytics event
 * and flips both the search flag and, for unauthorised users, the menu visibility. Returning from
 * the filter screen refreshes the badge count and the lists.
 */
package com.welsalor.freeontour.main.routes

import android.app.Activity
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
import androidx.fragment.app.FragmentPagerAdapter
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.NavItemInterface
import com.welsalor.freeontour.main.routes.add.RouteAddFragment
import com.welsalor.freeontour.main.routes.filter.RouteFilterActivity
import com.welsalor.freeontour.main.routes.list.RoutesListFragment
import com.welsalor.freeontour.main.routes.search.RouteSearchActivity
import com.welsalor.freeontour.unauthorised.CarouselActivity
import com.welsalor.freeontour.unauthorised.UnauthorisedFragment
import com.welsalor.freeontour.utils.REQUEST_CODE_ROUTE_FILTER
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.fragment_routes.view.*
import org.koin.android.ext.android.inject

class RoutesFragment : BaseNetworkFragment(), RoutesMvp.View, NavItemInterface {
    /**
     * Resolved lazily through Koin on first access; the fragment forwards clicks to it and
     * receives results through the RoutesMvp.View methods.
     */
    override val presenter: RoutesMvp.Presenter by inject()

    /**
     * Sent to the search screen as "bundle_mine"; it starts false on the first tab and flips on
     * every tab selection, so with two tabs it is true while the second tab is selected.
     */
    private var mine = false

    /**
     * Applied to every toolbar item, but only for unauthorised users; it starts true and flips
     * with each tab selection.
     */
    private var menuVisible = true
    /**
     * Both lateinit fields are assigned in onViewCreated, so the menu-visibility methods must not
     * run before that point.
     */
    private lateinit var filterMenuItem: MenuItem
    private lateinit var menu: Menu

    private var pagerAdapter: PagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_routes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().toolbar.setTitle(R.string.nav_routes)
        requireView().toolbar.inflateMenu(R.menu.menu_routes)
        // Always returns true, so a click counts as handled even for ids matched by no branch.
        requireView().toolbar.setOnMenuItemClickListener {
            when (it?.itemId) {
                R.id.action_routes_add -> enableAddRouteButtonIfAuthorised()
                R.id.action_routes_search -> presenter.onQuerySubmit()

            }
            true
        }

        menu = requireView().toolbar.menu
        filterMenuItem = menu.findItem(R.id.action_routes_filter)
        // The filter item gets a custom action view holding the count badge, and clicks on that
        // view go through its own listener rather than the toolbar listener.
        filterMenuItem.actionView = View.inflate(context, R.layout.filter_notification_count, null)
        filterMenuItem.actionView.setOnClickListener {
            presenter.onFilterClick()
        }

        // Must come after menu is assigned above, since it iterates over the menu items.
        enableMenuItemsIfAuthorised()
        pagerAdapter = PagerAdapter(childFragmentManager)
        requireView().pager.adapter = pagerAdapter
        // The tabs take their titles from getPageTitle, and sendFirebaseEvent later maps a tab
        // back to its index by those same titles.
        requireView().tabs.setupWithViewPager(requireView().pager)

        requireView().tabs.addOnTabSelectedListener(object: TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {}

            override fun onTabUnselected(p0: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                pagerAdapter?.sendFirebaseEvent(tab?.text.toString())
                toggleMenuVisibility()
            } })
        // Called last because, with RoutesPresenter, attaching immediately calls setFilterCount,
        // which needs the inflated menu and its action view.
        presenter.onAttach(this)
    }

    override fun onSelect() {
        // Logs the view event for the last selected tab when this screen is picked in navigation.
        pagerAdapter?.onSelect()
    }

    fun viewMyRoutes() {
        // Index 1 is the own-routes tab; selecting it fires the tab listener, so logging and
        // toggling happen as if the user had tapped it.
        requireView().tabs?.getTabAt(1)?.select()
    }

    fun viewRoutes() {
        requireView().tabs?.getTabAt(0)?.select()
    }

    override fun onSwipeRefresh() {
        (requireView().pager.adapter as PagerAdapter).refreshData()
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the badge count on every start, because the active filters may have changed
        // while the screen was hidden.
        presenter.refreshFilterCount()
    }

    override fun exit() {
        activity?.finish()
    }

    override fun showFilters() {
        Intent(activity, RouteFilterActivity::class.java).apply {
            // The result comes back to onActivityResult under REQUEST_CODE_ROUTE_FILTER.
            startActivityForResult(this, REQUEST_CODE_ROUTE_FILTER)
        }
    }

    override fun addRoute() {
        RouteAddFragment().show(childFragmentManager, null)
    }

    override fun performSearch() {
        // Collapses any expanded action view before leaving for the search screen.
        requireView().toolbar.collapseActionView()
        Intent(activity, RouteSearchActivity::class.java)
            .apply { putExtra("bundle_mine", mine) }
            .also {
                startActivityForResult(it, Activity.RESULT_OK)
            }
    }

    override fun setFilterCount(count: Int) {
        // The safe calls make this a no-op if the filter item or its action view is missing.
        requireView().toolbar.menu.findItem(R.id.action_routes_filter)?.actionView?.run {
            val notifCount = findViewById<TextView>(R.id.notif_count)
            notifCount.text = "$count"
            // The text is always set, and visibility follows count > 0: a count of 0 passes false
            // and a count of 3 passes true.
            notifCount.show(count > 0)
            requireView().toolbar.invalidate()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Update filters count
        if (requestCode == REQUEST_CODE_ROUTE_FILTER) {
            // Filter changes affect the lists, so the count and the page data are both refreshed.
            presenter.refreshFilterCount()
            (requireView().pager.adapter as PagerAdapter).refreshData()
        }
    }

    override fun enableAddRouteButtonIfAuthorised() {
        // Unauthorised users get the onboarding carousel; authorised ones go through the
        // presenter, which ends in addRoute.
        if (presenter.isAuthorised()) {
            presenter.onAddRouteClick()
        } else {
            showOnboardingCarousel()
        }
    }

    override fun enableMenuItemsIfAuthorised() {
        // Authorised users keep the menu untouched; for others, every item takes the current
        // menuVisible value.
        if (presenter.isAuthorised()) return
        for (i in 0 until menu.size()) {
            menu.getItem(i).isVisible = menuVisible
        }
    }

    override fun toggleMenuVisibility() {
        // Flipped before the authorisation check, so it tracks tab changes for every user.
        mine = !mine
        if (presenter.isAuthorised()) return
        menuVisible = !menuVisible
        for (i in 0 until menu.size()) {
            menu.getItem(i)?.isVisible = menuVisible
        }
    }

    override fun showOnboardingCarousel() {
        startActivity(Intent(context, CarouselActivity::class.java))
    }

    inner class PagerAdapter(fragmentManager: FragmentManager):
        FragmentPagerAdapter(fragmentManager) {

        /**
         * Index of the last tab matched by sendFirebaseEvent; the default 0 matches the tab shown
         * first.
         */
        private var currentIndex = 0
        private val firebaseLogging: FirebaseLogging by inject()
        /**
         * Position 0 holds the all-routes list, and position 1 holds the own-routes list or the
         * unauthorised placeholder.
         */
        private val fragments: ArrayList<Fragment> = ArrayList()

        init {
            fragments.add(RoutesListFragment())
            // Authorisation is checked once, when the adapter is built, so the second page is
            // fixed for this adapter's lifetime.
            addRoutesListFragmentIfAuthorised()
        }

        override fun getItem(position: Int): Fragment = fragments[position]

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The pager may return a fragment restored by the FragmentManager instead of calling
            // getItem; storing it keeps refreshData aimed at the fragment actually on screen.
            val fragment = super.instantiateItem(container, position) as Fragment
            fragments[position] = fragment
            return fragment
        }

        /**
         * Fixed at two, matching the two entries added in init.
         */
        override fun getCount(): Int = 2

        override fun getPageTitle(position: Int): CharSequence {
            return when(position) {
                // Any position other than 0 gets the own-routes title.
                0 -> getString(R.string.tab_all_routes)
                else -> getString(R.string.tab_my_routes)
            }
        }

        private fun addRoutesListFragmentIfAuthorised() {
            when(presenter.isAuthorised()) {
                true -> fragments.add(RoutesListFragment().addToBundle("bundle_mine", true))
                else -> fragments.add(UnauthorisedFragment().addToBundle("bundle_routes", true)
                        .addToBundle("bundle_map", false))
            }
        }

        fun refreshData() {
            (fragments[0] as RoutesListFragment).refreshData()
            // The second page is cast only when authorised, since otherwise it holds the
            // UnauthorisedFragment.
            if (presenter.isAuthorised()) {
                (fragments[1] as RoutesListFragment).refreshData()
            }
        }

        fun sendFirebaseEvent(title: String) {
            for (i in 0 until count) {
                // Matching the second tab's title sets currentIndex to 1 and logs view_index_own;
                // the first tab's title gives 0 and view_index_all.
                if (getPageTitle(i) == title) {
                    currentIndex = i
                    val param = Bundle()
                    val viewIndex = if (currentIndex == 0) {
                        "view_index_all"
                    } else {
                        "view_index_own"
                    }
                    firebaseLogging.logEvent("routes", viewIndex, param)
                }
            }
        }

        fun onSelect() {
            val viewIndex = if (currentIndex == 0) {
                "view_index_all"
            } else {
                "view_index_own"
            }
            // Logs again for the stored index without re-matching titles.
            firebaseLogging.logEvent("routes", viewIndex, Bundle())
        }
    }
}
