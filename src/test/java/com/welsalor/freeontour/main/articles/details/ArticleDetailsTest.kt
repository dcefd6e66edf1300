/*
 * Checks the article details page under Robolectric against the server's copy of article 1. The
 * first test compares the WebView's loaded HTML, the toolbar title and the number of tag views
 * with the server's answer. It then taps like and favourite and polls the server until both flags
 * are set and the count has risen by one. The second test fires onPageFinished again and checks
 * that the comments fragment is still added only once and that recommendations still load.
 */
package com.welsalor.freeontour.main.articles.details

import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.articles.call
import com.welsalor.freeontour.main.articles.openArticle
import com.welsalor.freeontour.main.comments.CommentsFragment
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticleDetailsTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun articlePageShowsTheServersContent_andLikeAndFavouriteReachTheServer() {
        val token = standIn.signIn()
        val article = standIn.call("GET", "api/articles/1", token = token)
        val activity = openArticle(1)

        val page = activity.findViewById<WebView>(R.id.text_article_details_content)
        // The shadow keeps the raw loadData argument, which is Base64-encoded here, so it is
        // decoded before searching for the article content.
        val html = String(Base64.decode(shadowOf(page).lastLoadData.data, Base64.DEFAULT))
        assertTrue(html.contains(article.get("content").asString))
        assertEquals(article.get("title").asString, activity.findViewById<TextView>(R.id.text_toolbar).text.toString())
        assertEquals(article.getAsJsonArray("tags").size(), activity.findViewById<ViewGroup>(R.id.layout_article_details_tags).childCount)

        activity.findViewById<TextView>(R.id.button_like).performClick()
        activity.findViewById<ImageView>(R.id.button_favorite).performClick()
        waitUntil(30_000) {
            val now = standIn.call("GET", "api/articles/1", token = token)
            // All three conditions are polled together, since the like and favourite requests may
            // finish in either order.
            now.get("liked").asBoolean && now.get("favorited").asBoolean &&
                now.get("like_count").asInt == article.get("like_count").asInt + 1
        }
    }

    @Test
    fun commentsAndRecommendationsAreAddedOnceHoweverOftenThePageFinishes() {
        val activity = openArticle(1)
        val page = activity.findViewById<WebView>(R.id.text_article_details_content)
        // openArticle has already fired onPageFinished once; this is the repeat the test guards
        // against.
        shadowOf(page).webViewClient.onPageFinished(page, null)
        // Idling the main looper runs any fragment transactions posted by the repeat before the
        // fragments are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ArticleDetailsFragment>().single()
        assertEquals(1, fragment.childFragmentManager.fragments.count { it is CommentsFragment })
        waitUntil(30_000) { activity.findViewById<RecyclerView>(R.id.recycler_recommendations).adapter!!.itemCount > 0 }
    }
}
