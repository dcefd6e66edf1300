/*
 * Full-screen dialog that shows the result of a member card request. It sets up the toolbar and
 * then attaches the presenter. The presenter loads the user and calls back to reveal either the
 * open-mail block or the confirmed block. The mail button and the close icon both route back
 * through the presenter.
 */
package com.welsalor.freeontour.main.profile.card.confirm

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.Toolbar

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseDialogFragment
import com.welsalor.freeontour.extensions.openMail
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.views.TextViewCompat
import com.google.android.material.appbar.AppBarLayout

import org.koin.android.ext.android.inject

class ConfirmationFragment : BaseDialogFragment(), ConfirmationMvp.View {

    override val presenter: ConfirmationMvp.Presenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_card_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<AppBarLayout>(R.id.app_bar_card)?.show(true)

        view.findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.title_customer_card)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ic_close)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { presenter.onClose() }

        // Attaching comes last because the presenter's callbacks call requireView, which needs the
        // view returned by onCreateView.
        presenter.onAttach(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply { requestWindowFeature(STYLE_NO_TITLE) }

    override fun showOpenEmail() {
        // Shown for a user who is not confirmed or could not be loaded.
        requireView().findViewById<View>(R.id.membercard_confirmation_confirm)?.visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.membercard_confirmation_confirm_open_mail).setOnClickListener { presenter.openMailClick() }
    }

    override fun showConfirmed(brand: String?) {
        // The footer text is filled with the brand name that the presenter matched from the user's
        // card, and that name may be null.
        requireView().findViewById<TextViewCompat>(R.id.membercard_confirmation_confirmed_footer).text = getString(R.string.confirmation_confirmed_footer, brand)

        requireView().findViewById<View>(R.id.membercard_confirmation_confirmed)?.visibility = View.VISIBLE
    }

    override fun openMail() {
        context?.openMail()
    }

    override fun exit() {
        // Reached from the toolbar close icon through the presenter's onClose.
        dismiss()
    }

}
