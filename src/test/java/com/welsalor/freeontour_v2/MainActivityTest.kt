/*
 * Starts MainActivity and checks its base WebView. The view is a FreeOnTourWebView, it is shown,
 * and it sends the default locale's language as Accept-Language. When its renderer process is
 * reported gone, it is replaced by a new shown WebView that has a client of its own.
 */
package com.welsalor.freeontour_v2

import android.webkit.WebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun showsItsWebViewAndANewOneAfterTheRendererIsGone() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview_base)
        assertTrue(webView is FreeOnTourWebView && webView.isShown)
        webView.loadUrl("http://127.0.0.1/")
        // The header must match the default locale's language code, for example "en" for English.
        assertEquals(Locale.getDefault().language, shadowOf(webView).lastAdditionalHttpHeaders["Accept-Language"])

        // Returning true tells the WebView framework that the app handled the lost renderer, so
        // the app process is not killed.
        assertTrue(shadowOf(webView).webViewClient.onRenderProcessGone(webView, null))
        // Looked up again by the same id, because the old view has been swapped out of the layout.
        val newWebView = activity.findViewById<WebView>(R.id.webview_base)
        assertNotSame(webView, newWebView)
        assertTrue(newWebView.isShown && shadowOf(newWebView).webViewClient != null)
    }
}
