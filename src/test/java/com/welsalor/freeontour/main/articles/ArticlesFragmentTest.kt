/*
 * Drives the articles tab inside HostActivity under Robolectric and checks it against the server
 * that StandInRule exposes. startTab attaches a fresh ArticlesFragment. Each test then polls with
 * waitUntil, because the lists fill asynchronously. The first test reads the same endpoints the
 * tab renders and compares item counts list by list. It then likes the first featured article and
 * waits for both the server's count and the row's label to rise by one. The second test checks
 * that a guest's like opens the onboarding carousel instead.
 */
package com.welsalor.freeontour.main.articles

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticlesFragmentTest {
    @get:Rule
    val standIn = StandInRule()

    private fun startTab(): ArticlesFragment {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val fragment = ArticlesFragment()
        // commitNow rather than commit runs the transaction at once, so requireView() already
        // works when startTab returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Finds a RecyclerView by id in the fragment's view; requireView throws if the view does not
     * exist yet.
     */
    private fun ArticlesFragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

    @Test
    fun startTabShowsTheServersFeaturedListsAndCategories_andALikeReachesTheServer() {
        // Signing in before the tab starts makes it load for a member, so the later like reaches
        // the server instead of opening the carousel as it does for a guest.
        val token = standIn.signIn()
        val tab = startTab()
        val featured = standIn.call("GET", "api/articles/featured").getAsJsonArray("articles")
        val tips = standIn.call("GET", "api/articles/featured/tips").getAsJsonArray("articles")
        val routes = standIn.call("GET", "api/routes/featured").getAsJsonArray("routes")
        val categories = standIn.call("GET", "api/categories").getAsJsonArray("categories")
        val tipCategories = standIn.call("GET", "api/categories?type=tips").getAsJsonArray("categories")
        // Waits for the routes adapter to have items and for the adventures list to have laid-out
        // child views, since rows are read below through getChildAt, which only sees attached
        // children.
        waitUntil(30_000) { tab.list(R.id.recycler_routes).adapter!!.itemCount > 0 && tab.list(R.id.recycler_adventures).childCount > 0 }

        assertEquals(featured.size(), tab.list(R.id.recycler_adventures).adapter!!.itemCount)
        assertEquals(tips.size(), tab.list(R.id.recycler_tips).adapter!!.itemCount)
        assertEquals(routes.size(), tab.list(R.id.recycler_routes).adapter!!.itemCount)
        assertEquals(categories.size(), tab.list(R.id.recycler_adventures_categories).adapter!!.itemCount)
        assertEquals(tipCategories.size(), tab.list(R.id.recycler_tips_categories).adapter!!.itemCount)
        // Child 0 is the first attached row, and it is compared with the first article of the
        // featured answer.
        val first = tab.list(R.id.recycler_adventures).getChildAt(0)
        val article = featured[0].asJsonObject
        assertEquals(article.get("title").asString, first.findViewById<TextView>(R.id.text_article_title).text.toString())

        val likes = article.get("like_count").asInt
        first.findViewById<TextView>(R.id.button_like).performClick()
        // The article is read back with the token, and the expected count is the one taken before
        // the click plus one; for example, 7 must become 8.
        waitUntil(30_000) { standIn.call("GET", "api/articles/${article.get("id").asLong}", token = token).get("like_count").asInt == likes + 1 }
        // The view holder is fetched again on each poll because the row may be rebound after the
        // like, which would leave the earlier first view stale.
        waitUntil(30_000) { tab.list(R.id.recycler_adventures).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.button_like).text.toString() == "${likes + 1}" }
    }

    @Test
    fun aGuestsLikeOpensTheOnboardingCarousel() {
        val tab = startTab()
        waitUntil(30_000) { tab.list(R.id.recycler_tips).childCount > 0 }

        // No signIn in this test, so the click is made as a guest.
        tab.list(R.id.recycler_tips).getChildAt(0).findViewById<TextView>(R.id.button_like).performClick()

        // nextStartedActivity pops the first intent the activity started; it is null if none
        // started, and the next line then fails on component.
        val started = shadowOf(tab.requireActivity()).nextStartedActivity
        assertEquals("com.welsalor.freeontour.unauthorised.CarouselActivity", started.component!!.className)
    }
}
