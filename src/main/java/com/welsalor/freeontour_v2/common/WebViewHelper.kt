/*
 * Wires a WebView to its host activity. A WebViewClient reports render-process loss to the caller.
 * For FileChooserHost activities, a WebChromeClient also stores the page's file callback on the
 * host and launches the host's chooser, whose result fileChooserCallback later delivers.
 */
package com.welsalor.freeontour_v2.common

import android.app.Activity
import android.net.Uri
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

object WebViewHelper {
    /**
     * Calls [onTermination] when the web view's render process is gone, and lets the page open the
     * file chooser when [activity] is a [FileChooserHost].
     */
    fun attachTerminationHandler(webView: WebView, activity: Activity, onTermination: (WebView) -> Unit) {
        webView.webViewClient = object : WebViewClient() {
            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
                onTermination(view)
                // Returning true tells WebView that the app handled the loss, so the app process
                // is not killed with the renderer.
                return true
            }
        }
        val host = activity as? FileChooserHost ?: return
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams
            ): Boolean {
                // An earlier request that is still pending gets null, so that page is not left
                // waiting.
                host.filePathCallback?.onReceiveValue(null)
                host.filePathCallback = callback
                host.getFileChooserLauncher().launch(params.createIntent())
                return true
            }
        }
    }
}
