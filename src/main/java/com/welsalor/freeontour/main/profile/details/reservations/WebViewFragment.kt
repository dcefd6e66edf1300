/*
 * Shows a web page full screen inside a dialog, with a toolbar whose close button dismisses it
 * through the presenter. newInstance stores the title and the address in the arguments, and
 * onCreateView reads them back, loads the address into a WebView with JavaScript on, and sets up
 * the toolbar. mailto: links are handed to a mail app, and every other link keeps loading inside
 * the WebView. The presenter is attached in onViewCreated, once the view exists, and it calls exit
 * to dismiss the dialog.
 */
package com.welsalor.freeontour.main.profile.details.reservations

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseDialogFragment
import org.koin.android.ext.android.inject

class WebViewFragment : BaseDialogFragment(), WebViewMvp.View {

    override val presenter: WebViewMvp.Presenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog style has to be set in onCreate, before the dialog is built, or the
        // full-screen theme is not applied.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_web_view, container, false)
        // Without a URL argument nothing is loaded and the web view stays blank.
        arguments?.getString(URL)?.let {
            val webView = view.findViewById<WebView>(R.id.web_view)
            loadWebView(webView, it)
        }
        view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationIcon(R.drawable.ic_close)
        // The toolbar title is only replaced when a NAME argument is present.
        arguments?.getString(NAME)?.let { view?.findViewById<Toolbar>(R.id.toolbar)?.title = it }
        view?.findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { presenter.onClose() }
        return view
    }

    private fun loadWebView(webView: WebView, url: String) {
        webView.settings.javaScriptEnabled = true
        webView.loadUrl(url)
        webView.webViewClient = object : WebViewClient() {
            // The request-based and string-based overrides both route to getUrl, so mailto
            // handling works on either callback.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest) = getUrl(request.url.toString(), view)
            // A null view or URL returns false, which lets the WebView load the link itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?) =
                    url?.let { openUrl -> view?.let { v -> getUrl(openUrl, v) } } ?: false

            // mailto links open the mail app, everything else stays in the web view
            private fun getUrl(urlRequest: String, view: WebView): Boolean {
                return if (urlRequest.startsWith("mailto:")) {
                    val email = Intent(Intent.ACTION_SENDTO)
                    email.data = Uri.parse("mailto:")
                    email.putExtra(Intent.EXTRA_EMAIL, arrayOf(MailTo.parse(urlRequest).to))
                    try {
                        activity?.startActivity(email)
                    } catch (e: ActivityNotFoundException) {
                        // No app can send mail, so the link is ignored.
                    }
                    // Returns true even when no mail app is found, so the WebView never tries to
                    // load the mailto link itself.
                    true
                } else {
                    false
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching here guarantees the toolbar listener's presenter has a view to call exit on.
        presenter.onAttach(this)
    }

    override fun exit() = dismiss()

    companion object {
        @JvmStatic
        fun newInstance(name: String, url: String): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString(NAME, name)
            args.putString(URL, url)
            fragment.arguments = args
            return fragment
        }
    }
}
