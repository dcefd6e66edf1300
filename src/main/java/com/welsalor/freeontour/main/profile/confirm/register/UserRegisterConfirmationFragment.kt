/*
 * A full-screen dialog that follows registration and lets the user open a mail app or resend the
 * verification email, while the toolbar's Continue menu action closes the hosting activity. The
 * presenter is injected through Koin. onViewCreated sets up the toolbar and then attaches the
 * presenter, which calls back into showOpenEmail to wire the two buttons. The outcome of a resend
 * comes back as a toast.
 */
package com.welsalor.freeontour.main.profile.confirm.register

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseDialogFragment
import com.welsalor.freeontour.extensions.openMail
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.toast

import kotlinx.android.synthetic.main.fragment_user_register_confirmation.*

import org.koin.android.ext.android.inject

class UserRegisterConfirmationFragment : BaseDialogFragment(), UserRegisterConfirmationMvp.View {

    override val presenter: UserRegisterConfirmationMvp.Presenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set before the dialog is built in onCreateDialog, otherwise the
        // full-screen style is not applied.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_user_register_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        disableSwipeRefresh()
        app_bar_card?.show(true)

        toolbar.setTitle(R.string.title_confirm_profile)
        toolbar.inflateMenu(R.menu.menu_continue)
        // onContinue returns true, so a tap on any menu item is consumed and exits.
        toolbar.setOnMenuItemClickListener { presenter.onContinue() }

        // This stays last because onAttach at once calls showOpenEmail, which touches the inflated
        // button views.
        presenter.onAttach(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature is dropped before the dialog's content view is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun showOpenEmail() {
        user_confirmation_open_email.setOnClickListener { presenter.openMailClick() }
        user_confirmation_resend_email.setOnClickListener { presenter.resendEmailClick() }
    }

    override fun openMail() {
        // When the fragment is detached, context is null and the call is skipped without effect.
        context?.openMail()
    }

    override fun showSentUnsuccessfully() {
        context?.toast(getString(R.string.couldnt_send_email_verification_mail))
    }

    override fun showSentSuccessfully() {
        context?.toast(getString(R.string.sent_verification_mail))
    }

    override fun exit() {
        // This finishes the whole hosting activity rather than just dismissing this dialog.
        activity?.finish()
    }
}
