package com.welsalor.freeontour.main.search

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.recommendedsearches.RecommendedSearchesFragment
import com.welsalor.freeontour.main.search.result.SearchResultFragment
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @get:Rule
    val standIn = StandInRule()

    private fun openSearch(): SearchActivity {
        val preferences = GlobalContext.get().get<Preferences>()
        preferences["algoliaAppId"] = standIn.server.data.algoliaAppId
        preferences["algoliaKeyGeneral"] = standIn.server.data.algoliaKeyGeneral
        preferences["algoliaKeyArticles"] = standIn.server.data.algoliaKeyArticles
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)
            .putExtra("bundle_category", "all").putExtra("bundle_category_section", "articles_articles_tips")
            .putExtra("bundle_category_title", "Search").putExtra("bundle_has_search", true)
        return Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
    }

    @Test
    fun suggestionsShowBeforeATextAndATapSearchesForIt() {
        val activity = openSearch()
        // each result tab holds its suggestions in its own fragment manager
        fun shown() = activity.supportFragmentManager.fragments.filterIsInstance<SearchResultFragment>()
            .flatMap { it.childFragmentManager.fragments }.filterIsInstance<RecommendedSearchesFragment>()
        waitUntil(30_000) { shown().any { it.getSlug() == "all" } }
        val suggestions = shown().first { it.getSlug() == "all" }.requireView().findViewById<RecyclerView>(R.id.recycler_recommendations)
        waitUntil(30_000) { (suggestions.adapter?.itemCount ?: 0) > 0 && suggestions.childCount > 0 }
        val terms = (0 until suggestions.childCount).map { suggestions.getChildAt(it).findViewById<TextView>(R.id.recommended_search).text.toString() }
        assertTrue(terms.toString(), "cycling" in terms)
        suggestions.getChildAt(terms.indexOf("cycling")).performClick()
        assertEquals("cycling", activity.findViewById<EditText>(R.id.search_view).text.toString())
    }

    @Test
    fun globalSearchShowsTabbedResults_andNothingForAnUnknownText() {
        val activity = openSearch()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        waitUntil(30_000) { tabs.tabCount == 5 }
        assertEquals(listOf("All", "Adventures", "Tips", "Routes", "Pitches"), (0 until 5).map { tabs.getTabAt(it)!!.text.toString() })

        val all = activity.supportFragmentManager.fragments.filterIsInstance<SearchResultFragment>().single { it.slug == "all" }

        val results = all.requireView().findViewById<RecyclerView>(R.id.recycler_items)
        activity.findViewById<EditText>(R.id.search_view).setText("dunes")
        waitUntil(30_000) { results.adapter!!.itemCount > 0 && results.isShown }
        assertEquals(View.GONE, all.requireView().findViewById<View>(R.id.empty_items).visibility)

        activity.findViewById<EditText>(R.id.search_view).setText("qqqxyzzy")
        waitUntil(30_000) { all.requireView().findViewById<View>(R.id.empty_items).visibility == View.VISIBLE }
        assertEquals(0, results.adapter!!.itemCount)
    }
}
