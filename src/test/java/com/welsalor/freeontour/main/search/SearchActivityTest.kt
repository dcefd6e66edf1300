/*
 * Tests the search screen against the server of the StandInRule. openSearch copies the Algolia app
 * id and both keys from the server's data into Preferences before it builds the activity, then
 * opens it on the all category with searching on. The tests check three things: the suggestions
 * shown before any text, the five result tabs with their empty state, and that liking an article
 * on its page updates the count shown in the results. Every wait allows up to 30 seconds.
 */
package com.welsalor.freeontour.main.search

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.articles.call
import com.welsalor.freeontour.main.articles.openArticle
import com.welsalor.freeontour.main.recommendedsearches.RecommendedSearchesFragment
import com.welsalor.freeontour.main.search.result.SearchResultFragment
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
        // Waits until some tab's suggestions fragment reports the all slug.
        waitUntil(30_000) { shown().any { it.getSlug() == "all" } }
        val suggestions = shown().first { it.getSlug() == "all" }.requireView().findViewById<RecyclerView>(R.id.recycler_recommendations)
        // Both counts are checked because the adapter can hold items before any row is laid out as
        // a child, and the terms are read from children.
        waitUntil(30_000) { (suggestions.adapter?.itemCount ?: 0) > 0 && suggestions.childCount > 0 }
        val terms = (0 until suggestions.childCount).map { suggestions.getChildAt(it).findViewById<TextView>(R.id.recommended_search).text.toString() }
        // The list of terms serves as the failure message, so a missing term shows what was listed
        // instead.
        assertTrue(terms.toString(), "cycling" in terms)
        // indexOf works as a child index because terms was built from the children in order.
        suggestions.getChildAt(terms.indexOf("cycling")).performClick()
        assertEquals("cycling", activity.findViewById<EditText>(R.id.search_view).text.toString())
    }

    @Test
    fun globalSearchShowsTabbedResults_andNothingForAnUnknownText() {
        val activity = openSearch()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        // All five tabs must exist before their titles are read.
        waitUntil(30_000) { tabs.tabCount == 5 }
        assertEquals(listOf("All", "Adventures", "Tips", "Routes", "Pitches"), (0 until 5).map { tabs.getTabAt(it)!!.text.toString() })

        // single() fails unless exactly one result fragment has the all slug.
        val all = activity.supportFragmentManager.fragments.filterIsInstance<SearchResultFragment>().single { it.slug == "all" }

        val results = all.requireView().findViewById<RecyclerView>(R.id.recycler_items)
        activity.findViewById<EditText>(R.id.search_view).setText("dunes")
        // isShown also needs the list and its parents to be visible, so a filled but hidden list
        // does not pass.
        waitUntil(30_000) { results.adapter!!.itemCount > 0 && results.isShown }
        assertEquals(View.GONE, all.requireView().findViewById<View>(R.id.empty_items).visibility)
        // every index the tab searched fit in one page
        assertFalse(activity.hasMoreToSearch("all"))

        // A text the test expects to match nothing. The empty view must appear, and the adapter
        // must drop the earlier results.
        activity.findViewById<EditText>(R.id.search_view).setText("qqqxyzzy")
        waitUntil(30_000) { all.requireView().findViewById<View>(R.id.empty_items).visibility == View.VISIBLE }
        assertEquals(0, results.adapter!!.itemCount)
    }

    @Test
    fun anArticleLikedOnItsPageShowsItsNewCountInTheResults() {
        val activity = openSearch()
        waitUntil(30_000) { activity.supportFragmentManager.fragments.any { it is SearchResultFragment && it.slug == "all" } }
        val all = activity.supportFragmentManager.fragments.filterIsInstance<SearchResultFragment>().single { it.slug == "all" }
        val results = all.requireView().findViewById<RecyclerView>(R.id.recycler_items)
        // Lays the results out and returns the text of the first row's like button, or null while
        // no row has one.
        fun likes() = results.run { measure(0, 0); layout(0, 0, 1080, 5000); (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(R.id.button_like) } }
            .firstOrNull()?.text?.toString()
        activity.findViewById<EditText>(R.id.search_view).setText("dunes")
        waitUntil(30_000) { likes() != null }
        val before = likes()
        // Signs in only after the first count has been read from the results.
        val token = standIn.signIn()
        openArticle(1).findViewById<TextView>(R.id.button_like).performClick()
        // Waits until the server itself reports the article as liked for this user, then reads the
        // new count from it.
        waitUntil(30_000) { standIn.call("GET", "api/articles/1", token = token).get("liked").asBoolean }
        val count = standIn.call("GET", "api/articles/1", token = token).get("like_count").asString
        // The count must have changed, or the last wait could pass without the results ever
        // updating.
        assertTrue(before != count)
        waitUntil(30_000) { likes() == count }
    }
}
