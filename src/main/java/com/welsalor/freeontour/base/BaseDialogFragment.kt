/*
 * Base dialog fragment that opens its window with the input-method animation, detaches its
 * presenter on destroy, and can turn off a SwipeRefreshLayout with id swipe_refresh. If
 * disableSwipeRefresh finds no such layout, it sets a flag, and onCreateDialog applies the flag
 * the next time a dialog is built.
 */
package com.welsalor.freeontour.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welsalor.freeontour.R

abstract class BaseDialogFragment : DialogFragment(), BaseView {
    abstract val presenter: BasePresenter<*>
    /**
     * Pending request to disable swipe refresh; it is cleared once applied, so it takes effect
     * only once.
     */
    private var disableSwipeRefresh = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.attributes?.windowAnimations = android.R.style.Animation_InputMethod
            if (disableSwipeRefresh) {
                requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh)?.run { isEnabled = false }
                disableSwipeRefresh = false
            }
        }
    }

    fun disableSwipeRefresh() {
        // Calls requireView, so it throws if the fragment has no view yet.
        if (requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh) == null) disableSwipeRefresh = true
        else requireView().findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh)?.run { isEnabled = false }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
    }

    /**
     * Returns the host context, which is null while the fragment is not attached.
     */
    override fun context(): Context? {
        return context
    }
}
