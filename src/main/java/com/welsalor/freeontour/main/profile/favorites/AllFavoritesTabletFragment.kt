/*
 * Shows favorites on tablets as five tabbed pages, each an AllFavoritesFragment whose
 * "bundle_type" argument holds the category string it covers. Once the view exists, setupViewPager
 * wires the pager adapter, the tab strip and a selection listener, then loads the page of the tab
 * selected at start. A page's loadData runs when its tab is selected, and pageAt finds the live
 * page through the adapter.
 */
package com.welsalor.freeontour.main.profile.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.addToBundle
import com.google.android.material.tabs.TabLayout

class AllFavoritesTabletFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.all_favorites_tablet_fragment, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        setupViewPager()
    }

    /**
     * The type Nothing? allows only null, so this screen runs without a presenter.
     */
    override val presenter: Nothing? = null

    /**
     * requireView throws while no view exists, so this must only run after onCreateView, as it
     * does from onViewCreated.
     */
    private fun setupViewPager() {
        // The order of this list fixes the order of pages and tabs.
        val fragmentList = arrayOf(
            AllFavoritesFragment().addToBundle("bundle_type", resources.getString(R.string.tab_all)) as AllFavoritesFragment,
            AllFavoritesFragment().addToBundle("bundle_type", resources.getString(R.string.nav_articles)) as AllFavoritesFragment,
            AllFavoritesFragment().addToBundle("bundle_type", resources.getString(R.string.nav_routes)) as AllFavoritesFragment,
            AllFavoritesFragment().addToBundle("bundle_type", resources.getString(R.string.hint_filter_campings)) as AllFavoritesFragment,
            AllFavoritesFragment().addToBundle("bundle_type", resources.getString(R.string.hint_filter_pitches)) as AllFavoritesFragment
        )
            .toList()

        requireView().findViewById<ViewPager>(R.id.pager).adapter =
            FavoritesPagerAdapter(childFragmentManager, fragmentList)
        // A limit equal to the page count keeps every page alive.
        requireView().findViewById<ViewPager>(R.id.pager).offscreenPageLimit = fragmentList.size
        requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.pager))

        requireView().findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(
                selectedTab: TabLayout.Tab
            ) {
                // The tabs come from the adapter in list order, so a tab's position is its page's.
                pageAt(selectedTab.position).loadData()
            }
        })

        // Adding the listener does not fire onTabSelected for the tab already selected, so the
        // first page is loaded here by hand.
        pageAt(requireView().findViewById<TabLayout>(R.id.tabs).selectedTabPosition).loadData()
    }

    /**
     * The cast requires the pager's adapter to be the FavoritesPagerAdapter set in setupViewPager.
     */
    private fun pageAt(position: Int): AllFavoritesFragment {
        val pager = requireView().findViewById<ViewPager>(R.id.pager)
        return (pager.adapter as FavoritesPagerAdapter).pageAt(pager, position)
    }
}
