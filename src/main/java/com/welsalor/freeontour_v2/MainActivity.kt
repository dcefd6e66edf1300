/*
 * Hosts the front-page WebView screen and acts as the file chooser host, exposing an
 * activity-result launcher and a pending upload callback for the shared chooser logic. On creation
 * it inflates the WebView layout and registers a termination handler. When the WebView terminates,
 * the handler removes the loading view, re-inflates the layout and registers itself again on the
 * new WebView.
 */
package com.welsalor.freeontour_v2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.welsalor.freeontour_v2.common.FileChooserHost
import com.welsalor.freeontour_v2.common.WebViewHelper
import com.welsalor.freeontour_v2.common.fileChooserCallback

/**
 * Main Activity of the application.
 */
class MainActivity : AppCompatActivity(), FileChooserHost {
    override fun getFileChooserLauncher(): ActivityResultLauncher<Intent> {
        return fileChooserLauncher
    }

    override var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * Registered during construction, because AndroidX requires registration before the activity
     * reaches STARTED; results go to the shared fileChooserCallback bound to this host.
     */
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), fileChooserCallback(this)
    )

    /**
     * Set and run a new web view after the previous one terminated.
     */
    private fun onWebViewTermination(webView: WebView) {
        //destroy loading webview
        val loading_view = findViewById<View>(R.id.loading_webview)
        val loading_parent = loading_view.parent as ViewGroup
        loading_parent.removeView(loading_view)

        //set here actual main view
        setContentView(R.layout.frontpage_webview)
        val webview: WebView = findViewById(R.id.webview_base)
        // Re-attaching on the fresh WebView lets every later termination recover the same way.
        WebViewHelper.attachTerminationHandler(webview, this, ::onWebViewTermination)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = this
        setContentView(R.layout.frontpage_webview)
        val webview: WebView = activity.findViewById(R.id.webview_base)
        WebViewHelper.attachTerminationHandler(webview, activity, ::onWebViewTermination)
    }
}
