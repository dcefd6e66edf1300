/*
 * Shows the confirm-profile screen as a full-screen dialog and hands every user action to an
 * injected presenter. On view creation it sets the toolbar title and continue menu, then attaches
 * itself to the presenter. The presenter answers by calling showOpenEmail, which wires the
 * open-mail and resend buttons. The presenter later calls openMail, the two toast methods and exit
 * to report results or close the host activity.
 */
package com.welsalor.freeontour.main.profile.confirm

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseDialogFragment
import com.welsalor.freeontour.extensions.openMail
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.toast
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.appbar.AppBarLayout
import org.koin.android.ext.android.inject

class UserConfirmationFragment : BaseDialogFragment(), UserConfirmationMvp.View {

  /**
   * Resolved lazily through Koin on first access, so the presenter comes from the dependency graph
   * instead of being built here.
   */
  override val presenter: UserConfirmationMvp.Presenter by inject()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Applies the full-screen dialog theme before the dialog is created.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_user_confirmation, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    disableSwipeRefresh()
    requireView().findViewById<AppBarLayout>(R.id.app_bar_card)?.show(true)
    requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.title_confirm_profile)
    requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_continue)
    // The listener returns presenter.onContinue(), which tells the toolbar whether the menu click
    // was handled.
    requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { presenter.onContinue() }

    // Attaching makes the presenter call showOpenEmail at once, and that call looks up buttons
    // through requireView(), so the view must already be inflated.
    presenter.onAttach(this)
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    return dialog
  }

  override fun showOpenEmail() {
    requireView().findViewById<TextViewCompat>(R.id.user_confirmation_open_email).setOnClickListener { presenter.openMailClick() }
    requireView().findViewById<Button>(R.id.user_confirmation_resend_email).setOnClickListener { presenter.resendEmailClick() }
  }

  override fun openMail() {
    context?.openMail()
  }

  override fun showSentUnsuccessfully() {
    // The toast is skipped if the fragment is no longer attached to a context.
    context?.let {
      val errorText = getString(R.string.couldnt_send_email_verification_mail)
      it.toast(errorText)
    }
  }

  override fun showSentSuccessfully() {
    context?.let {
      val successText = getString(R.string.sent_verification_mail)
      it.toast(successText)
    }
  }

  override fun exit() {
    activity?.finish()
  }
}
