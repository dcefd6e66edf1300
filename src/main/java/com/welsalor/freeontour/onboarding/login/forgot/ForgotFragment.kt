/*
 * Runs a full-screen dialog where the user enters an email to request a password reset. It sends
 * each edit, reset click and close tap to a presenter resolved from Koin, and shows the
 * presenter's results as field errors, a progress bar, toasts and dismissal. The presenter is
 * attached in onViewCreated, after onCreateView has inflated the layout and wired the listeners.
 * Every output method reaches widgets through the nullable view, so calls that arrive after the
 * view is destroyed do nothing.
 */
package com.welsalor.freeontour.onboarding.login.forgot

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseDialogFragment
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.hideKeyboard
import com.welsalor.freeontour.extensions.showKeyboard
import com.welsalor.freeontour.extensions.toast
import android.app.Dialog
import kotlin.LazyThreadSafetyMode
import kotlinx.android.synthetic.main.fragment_forgot.view.*
import org.koin.android.ext.android.get

class ForgotFragment : BaseDialogFragment(), ForgotMvp.View {

    /**
     * Resolved from Koin on first access, which is usually onAttach unless a listener fires first.
     */
    override val presenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<ForgotMvp.Presenter>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the full-screen style is in place before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_forgot, container, false).apply {
            toolbar.setTitle(R.string.button_reset_password)
            toolbar.setNavigationIcon(R.drawable.ic_close)
            toolbar.setNavigationOnClickListener { presenter.onClose() }

            // Every keystroke updates the presenter's stored email, and the presenter clears any
            // shown error.
            edit_email.afterTextChanged { presenter.onEmailChanged(it) }
            edit_email.requestFocus()
            // Posted so the keyboard is requested on a later message-loop pass, once the view is
            // attached, rather than during inflation.
            edit_email.post { edit_email.showKeyboard() }

            button_reset_password.setOnClickListener { presenter.onResetClicked() }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onAttach(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Window features must be requested before content is set, so this is done right after the
        // dialog is built.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun exit() {
        // The keyboard is hidden before dismissal so it does not stay open over the screen below.
        view?.edit_email?.hideKeyboard()
        dismiss()
    }

    override fun showProgress(show: Boolean) {
        if (show) view?.progress_bar_forgot?.show()
        else view?.progress_bar_forgot?.hide()
    }

    override fun setEmailError(message: String?) {
        view?.edit_email?.requestFocus()
        // Places the cursor at the end of the text; a null text gives position 0.
        view?.edit_email?.setSelection(view?.edit_email?.text?.length ?: 0)
        view?.text_input_email?.error = message
    }

    override fun showMessage(message: String) {
        view?.edit_email?.hideKeyboard()
        context?.toast(message)
    }
}
