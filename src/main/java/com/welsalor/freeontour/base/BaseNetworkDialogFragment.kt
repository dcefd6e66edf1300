/*
 * Base dialog fragment for network screens. While started, it listens for the action_network_error
 * broadcast and hands the carried NetworkError to its presenter, which decides whether to show a
 * message. Registering in onStart and unregistering in onStop keep the receiver active only while
 * the dialog is started. Error messages appear as toasts, and destroying the dialog detaches the
 * presenter.
 */
package com.welsalor.freeontour.base

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.toast
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.utils.NetworkError

abstract class BaseNetworkDialogFragment : DialogFragment(), BaseNetworkView {
    abstract val presenter: BaseNetworkPresenter<*>
    /**
     * Reads the error from the bundle_network_error extra; a null intent or a missing extra is
     * passed on as null.
     */
    private val receiver = broadcastReceiver { _, it ->
        val error: NetworkError? = it?.getSerializableExtra("bundle_network_error") as NetworkError?
        presenter.showNetworkError(error)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply { window?.attributes?.windowAnimations = android.R.style.Animation_InputMethod }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDetach()
    }

    override fun onStart() {
        super.onStart()
        context?.register(receiver, "action_network_error")
    }

    override fun onStop() {
        super.onStop()
        context?.unregister(receiver)
    }

    override fun exit() {
        // Allows dismissal even after the fragment's state has been saved, where a plain dismiss
        // would throw.
        dismissAllowingStateLoss()
    }

    /**
     * This and the swipe and refresh callbacks below are empty, so those BaseNetworkView calls
     * have no effect on this dialog.
     */
    override fun enableSwipeRefresh() {
    }

    override fun disableSwipeRefresh() {
    }

    override fun enableOnSwipeListener() {
    }

    override fun stopRefreshing() {
    }

    override fun showNetworkError(id: Int) {
        // Shows the string resource as a toast; nothing appears when the fragment has no context.
        context?.toast(id)
    }

    override fun onRefresh() {
    }

    override fun onSwipeRefresh() {
    }

    override fun context(): Context? {
        return context
    }
}
