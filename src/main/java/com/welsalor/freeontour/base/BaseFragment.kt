/*
 * Base fragment that detaches its presenter on destroy, finishes its host activity on exit, and
 * lets callers turn off the swipe_refresh layout. When disableSwipeRefresh finds no such layout,
 * it sets a flag that onViewCreated applies once.
 */
package com.welsalor.freeontour.base

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welsalor.freeontour.R

abstract class BaseFragment : Fragment(), BaseView {
    abstract val presenter: BasePresenter<*>?

    private var disableSwipeRefresh = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applies a request made before the layout existed, then clears it so later view creations
        // are unaffected.
        if (disableSwipeRefresh) {
            val layout = requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh)
            layout?.run { isEnabled = false }
            disableSwipeRefresh = false
        }
    }

    fun disableSwipeRefresh() {
        // Calls requireView, so it throws if the fragment has no view yet.
        if (requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh) == null) disableSwipeRefresh = true
        else requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh)?.run { isEnabled = false }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDetach()
    }

    override fun exit() {
        // Does nothing when the fragment is not attached to an activity.
        activity?.finish()
    }

    override fun context(): Context? {
        return context
    }
}
