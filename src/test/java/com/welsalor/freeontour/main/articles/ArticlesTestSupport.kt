/*
 * Shared helpers for the article-area tests: a themed activity to host fragments, a blocking HTTP
 * call to the server that StandInRule exposes, and a helper that opens an article page and drives
 * its WebView until the comments section is attached.
 */
package com.welsalor.freeontour.main.articles

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import java.net.HttpURLConnection
import java.net.URL

/** A plain activity that hosts a fragment of the area, as the main screen would. */
class HostActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that views inflated into the host resolve the
        // app's styled attributes.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

/** One request to the stand-in server, the answer as JSON. */
fun StandInRule.call(method: String, path: String, body: String? = null, token: String? = null): JsonObject {
    // path is appended to baseUrl as it stands, so callers pass it without a leading slash, as in
    // api/categories.
    val connection = URL(server.baseUrl + path).openConnection() as HttpURLConnection
    connection.requestMethod = method
    connection.setRequestProperty("Accept", "application/json")
    // The Authorization header is sent only when a token is given; without one the request is made
    // as a guest.
    token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
    if (body != null) {
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
    }
    // Reading inputStream throws on an error status, so a failed call fails the test; the answer
    // must be a JSON object, because a top-level array would throw here.
    return connection.inputStream.use { JsonParser().parse(String(it.readBytes())).asJsonObject }
}

/** Opens an article's page and lets its content finish loading, as the WebView reports it. */
fun openArticle(id: Long): com.welsalor.freeontour.main.articles.details.ArticleDetailsActivity {
    val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.welsalor.freeontour.main.articles.details.ArticleDetailsActivity::class.java)
        .putExtra("bundle_article_id", id)
    val activity = org.robolectric.Robolectric.buildActivity(com.welsalor.freeontour.main.articles.details.ArticleDetailsActivity::class.java, intent).setup().get()
    val page = activity.findViewById<android.webkit.WebView>(R.id.text_article_details_content)
    // The WebView shadow records the data passed to it instead of rendering it, so the helper
    // waits for that record and then fires onPageFinished by hand, which is the event the page
    // waits for before adding its sections.
    com.welsalor.freeontour.waitUntil(30_000) { org.robolectric.Shadows.shadowOf(page).lastLoadData != null }
    org.robolectric.Shadows.shadowOf(page).webViewClient.onPageFinished(page, null)
    // recycler_comments exists only once the page-finished work has added the comments section.
    com.welsalor.freeontour.waitUntil(30_000) { activity.findViewById<android.view.View>(R.id.recycler_comments) != null }
    return activity
}
