/*
 * Base fragment linking a network presenter to a SwipeRefreshLayout with id swipe_refresh and to
 * network-error broadcasts. A pull gesture reaches presenter.onSwipeRefresh through onRefresh, and
 * the presenter drives the indicator back through the enable, disable and stop methods. Between
 * onStart and onStop a receiver passes broadcast NetworkError values to the presenter, which can
 * answer with showNetworkError as a toast. The presenter is detached in onDestroy.
 */
package com.welsalor.freeontour.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welsalor.freeontour.R
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.toast
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.utils.NetworkError

abstract class BaseNetworkFragment : Fragment(), BaseNetworkView, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set when enableOnSwipeListener finds no swipe_refresh view; onViewCreated then attaches the
     * listener once and clears the flag.
     */
    private var enableSwipeRefreshListener: Boolean = false

    abstract val presenter: BaseNetworkPresenter<*>

    override fun onSwipeRefresh() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each new view starts with pull-to-refresh disabled until the presenter calls
        // enableSwipeRefresh; the ?. skips layouts without swipe_refresh.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled = false
        if (enableSwipeRefreshListener) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.setOnRefreshListener(this)
            enableSwipeRefreshListener = false
        }
    }

    override fun enableOnSwipeListener() {
        // requireView throws when no view exists yet, so this must only be called after the view
        // is created.
        if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh) == null) {
            enableSwipeRefreshListener = true
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.setOnRefreshListener(this)
        }
    }

    override fun enableSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled = true
    }

    override fun disableSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isEnabled = false
    }

    override fun stopRefreshing() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing = false
    }

    override fun onRefresh() {
        presenter.onSwipeRefresh()
    }

    override fun onStart() {
        super.onStart()
        context?.let {
            it.register(receiver, "action_network_error")
        }
    }

    override fun onStop() {
        super.onStop()
        context?.let {
            it.unregister(receiver)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
    }

    override fun exit() {
        activity?.finish()
    }

    override fun showNetworkError(id: Int) {
        context?.let {
            it.toast(id)
        }
    }

    override fun context(): Context? = context

    /**
     * Passes the NetworkError found under bundle_network_error to the presenter; a missing intent
     * or extra gives null.
     */
    private val receiver = broadcastReceiver { _, intent ->
        presenter.showNetworkError(intent?.getSerializableExtra("bundle_network_error") as NetworkError?)
    }
}
