/*
 * Shows favorites in five tabs, each an AllFavoritesFragment given a label string under
 * "bundle_type". The pager keeps all pages in memory, and the tab layout builds its tabs from the
 * pager's pages. Data loads lazily: selecting a tab asks that page to load. The first page is
 * loaded once at setup, because its tab was selected before the listener was added.
 */
package com.welsalor.freeontour.main.profile.favorites

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.setupToolbar
import com.google.android.material.tabs.TabLayout

class AllFavoritesActivity : BaseActivity() {

    /**
     * There is no presenter, so exit simply finishes the activity.
     */
    override val presenter: Nothing? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_favorites)
        setupToolbar(title = getString(R.string.title_my_favorites), homeAsUp = true)
        setupViewPager()
    }

    override fun exit() = finish()

    private fun setupViewPager() {
        // The type passed to each fragment is the localized label text, not a fixed key, so its
        // value changes with the device language.
        val fragments = listOf(AllFavoritesFragment().addToBundle("bundle_type", resources.getString(R.string.tab_all)) as AllFavoritesFragment,
                AllFavoritesFragment().addToBundle("bundle_type", resources.getString(R.string.nav_articles)) as AllFavoritesFragment,
                AllFavoritesFragment().addToBundle("bundle_type", resources.getString(R.string.nav_routes)) as AllFavoritesFragment,
                AllFavoritesFragment().addToBundle("bundle_type", resources.getString(R.string.hint_filter_campings)) as AllFavoritesFragment,
                AllFavoritesFragment().addToBundle("bundle_type", resources.getString(R.string.hint_filter_pitches)) as AllFavoritesFragment)
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's pages.
        findViewById<ViewPager>(R.id.pager).adapter = FavoritesPagerAdapter(supportFragmentManager, fragments)
        // All five pages stay alive when tabs change.
        findViewById<ViewPager>(R.id.pager).offscreenPageLimit = fragments.size
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById(R.id.pager))
        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(selectedTab: TabLayout.Tab) {
                // The tab position is the adapter's page position.
                pageAt(selectedTab.position).loadData()
            }

            // Reselecting or leaving a tab loads nothing.
            override fun onTabReselected(selectedTab: TabLayout.Tab) {
            }

            override fun onTabUnselected(selectedTab: TabLayout.Tab) {
            }
        })
      //load data
        pageAt(findViewById<TabLayout>(R.id.tabs).selectedTabPosition).loadData()
    }

    private fun pageAt(position: Int): AllFavoritesFragment {
        val pager = findViewById<ViewPager>(R.id.pager)
        // The adapter resolves the fragment for this position from the pager rather than from the
        // local list.
        return (pager.adapter as FavoritesPagerAdapter).pageAt(pager, position)
    }
}
