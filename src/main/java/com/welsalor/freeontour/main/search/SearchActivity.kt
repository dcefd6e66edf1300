/*
 * Shows a search field over a tabbed pager of search result pages, configured entirely by the
 * extras of the starting intent. The presenter is attached only once the options menu is built.
 * From then on it drives the view through setup, selectPage, setTabTitle, setQuery and
 * broadcastQuery, while typed text flows back to it through onQuerySubmit. Result fragments fetch
 * data through this activity, which passes their requests on to the same presenter as a
 * ResultRequest.
 */
package com.welsalor.freeontour.main.search

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseActivity
import com.welsalor.freeontour.extensions.addToBundle
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.setupToolbar
import com.welsalor.freeontour.extensions.visible
import com.welsalor.freeontour.main.recommendedsearches.RecommendedSearchesMvp
import com.welsalor.freeontour.main.search.result.SearchResultCallback
import com.welsalor.freeontour.main.search.result.SearchResultFragment
import com.welsalor.freeontour.utils.getArticleCategoryTitleColor

import kotlinx.android.synthetic.main.activity_general_search.*

import org.koin.android.ext.android.inject

class SearchActivity : BaseActivity(), SearchMvp.View, SearchResultCallback, SearchMvp.ResultRequest, RecommendedSearchesMvp.RecommendedSearches {

    override val presenter: SearchMvp.Presenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general_search)
        setupToolbar()
    }

    /**
     * The presenter is attached here, after the search field listener and the menu are in place,
     * so its first calls to the view find them ready.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Both branches show the search field and send every text change to the presenter. With
        // search enabled the icon is a location pin and no menu is inflated. Without it the icon
        // is a magnifier and a search action is added to the toolbar.
        if (hasSearch()) {
            setupSearch()
        } else {
            setupNonSearch(menu)
        }
        presenter.onAttach(this)
        toolbar.title = toolbarTitle
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close)
        return true
    }

    private fun setupSearch() {
        search_view.afterTextChanged {
            presenter.onQuerySubmit(it)
        }
        search_view_container.visible(true)
        search_view_icon.setImageResource(R.drawable.ic_location)
    }

    private fun setupNonSearch(menu: Menu?) {
        search_view.afterTextChanged {
            presenter.onQuerySubmit(it)
        }
        search_view_container.visible(true)
        search_view_icon.setImageResource(R.drawable.ic_search)
        menuInflater.inflate(R.menu.menu_search_icon, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId) {
            R.id.action_search -> {
                // Opens a new instance of this screen over all categories in the tips section with
                // search enabled, so that instance shows the location icon and no search action. A
                // negative request code means no result is delivered back.
                Intent(this, SearchActivity::class.java).apply {
                    putExtra("bundle_category", "all")
                    putExtra("bundle_category_section", "articles_articles_tips")
                    putExtra("bundle_category_title", resources.getString(R.string.tips))
                    putExtra("bundle_has_search", true)
                }.also { startActivityForResult(it, -1) }
            }
            // The home indicator is drawn as a close icon, and pressing it acts like back.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return true
    }

    override fun exit() {
        finish()
    }

    /**
     * Null when the intent has no extras or no query. The three properties below fall back to an
     * empty string instead.
     */
    override val query: String?
        get() = intent.extras?.getString("bundle_search_query")

    override val category: String
        get() = intent.extras?.getString("bundle_category") ?: ""

    override val section: String
        get() = intent.extras?.getString("bundle_category_section") ?: ""

    override val toolbarTitle: String
        get() = intent.extras?.getString("bundle_category_title") ?: ""

    /**
     * Requires the intent to carry extras. If the extras exist but lack the flag, the result is
     * false.
     */
    override fun hasSearch(): Boolean {
        return intent.extras?.getBoolean("bundle_has_search", false)!!
    }

    /**
     * Titles and slugs are parallel lists, one entry per tab at the same index. The offscreen
     * limit equals the tab count, so with 3 tabs every page stays alive and keeps its results
     * while the user swipes. Both tab text colours start dark grey until a page is selected.
     */
    override fun setup(titles: List<String>, slugs: List<String>) {
        pager.adapter = PagerAdapter(supportFragmentManager, titles, slugs)
        pager.offscreenPageLimit = titles.size
        tabs.setupWithViewPager(pager)

        val defaultColor = ResourcesCompat.getColor(resources, R.color.darkGrey, null)
        tabs.setTabTextColors(defaultColor, defaultColor)
        tabs.setSelectedTabIndicatorColor(ResourcesCompat.getColor(resources, R.color.accent, null))
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // The selected tab's text takes the colour mapped from its title. The indicator uses
            // that colour too, except that light blue is replaced by the accent colour.
            override fun onPageSelected(position: Int) {
                val title = (pager.adapter?.getPageTitle(position)?.toString()) ?: ""
                presenter.pageSelected(title)
                val titleColor = getArticleCategoryTitleColor(title)
                tabs.setTabTextColors(defaultColor, ResourcesCompat.getColor(resources, titleColor, null))
                tabs.setSelectedTabIndicatorColor(ResourcesCompat.getColor(resources, if(titleColor == R.color.lightBlue) R.color.accent else titleColor, null))
            }
        })
    }

    override fun selectPage(position: Int) {
        pager.setCurrentItem(position, true)
    }

    /**
     * Sends the query as a broadcast under the same extra key this activity reads its own starting
     * query from.
     */
    override fun broadcastQuery(query: String) {
        broadcast("action_search_article") {
            putExtra("bundle_search_query", query)
        }
    }

    override fun setTabTitle(position: Int, title: String) {
        tabs.getTabAt(position)?.text = title
    }

    override fun setQuery(query: String?) {
        search_view.setText(query)
    }

    override fun onRecommendedSearch(term: String) {
        search_view.setText(term)
        // Puts the cursor after the inserted term so further typing extends it.
        search_view.setSelection(term.length)
    }

    override fun onSearchResults(slug: String?, count: Int) {
        presenter.onSearchResults(slug, count)
    }

    /**
     * The injected presenter is typed only as SearchMvp.Presenter, so it must also implement
     * ResultRequest, or this cast throws ClassCastException.
     */
    override suspend fun onResultRequest(tabSlug: String?, query: String?, forceRefresh: Boolean): List<Any>
            = (presenter as SearchMvp.ResultRequest).onResultRequest(tabSlug, query, forceRefresh)

    override fun hasMoreToSearch(tabSlug: String): Boolean
            = (presenter as SearchMvp.ResultRequest).hasMoreToSearch(tabSlug)

    inner class PagerAdapter(fragmentManager: FragmentManager, private val categories: List<String>, private val slugs: List<String>) : FragmentPagerAdapter(fragmentManager) {

        private var fragments = hashMapOf<String, Fragment>()

        // The pager calls this only when it holds no fragment for the position. Each new page gets
        // its tab slug plus this screen's section and search flag as arguments.
        override fun getItem(position: Int): Fragment = SearchResultFragment()
                .addToBundle("bundle_slug", slugs[position])
                .addToBundle("bundle_category_section", section)
                .addToBundle("bundle_has_search", hasSearch())

        override fun getCount(): Int = categories.size

        override fun getPageTitle(position: Int): String = categories[position]

        fun getFragment(slug: String): Fragment = fragments[slug]!!
    }
}
