/*
 * Shows a customer card in a full-screen dialog and lets the user close it or unlink the card from
 * a bottom sheet menu. Toolbar navigation and menu clicks go to the injected presenter. The
 * presenter is attached once the layout exists, and it drives the screen back through the display,
 * progress, menu, broadcast and error methods below. Each of these looks views up by id with safe
 * calls, so a call made after the view is gone does nothing.
 */
package com.welsalor.freeontour.main.profile.card.edit

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseDialogFragment
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.showSheetMenu
import com.welsalor.freeontour.extensions.toast
import com.welsalor.freeontour.glide.GlideApp
import com.welsalor.freeontour.views.TextViewCompat
import kotlinx.android.synthetic.main.fragment_edit_card.view.toolbar
import org.koin.android.ext.android.inject

class EditCardFragment : BaseDialogFragment(), EditCardMvp.View {

    override val presenter: EditCardMvp.Presenter by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here, before onCreateDialog builds the dialog, or the
        // full-screen theme is not applied.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_edit_card, container, false).apply {
            toolbar.setTitle(R.string.title_customer_card)
            toolbar.setNavigationIcon(R.drawable.ic_close)
            toolbar.setNavigationOnClickListener { presenter.onClose() }
            toolbar.inflateMenu(R.menu.menu_overflow)
            // Every overflow item is routed to onMenuClick without checking which item was tapped;
            // returning true marks the click as handled.
            toolbar.setOnMenuItemClickListener {
                presenter.onMenuClick()
                true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching here, rather than in onCreateView, means `view` is already set when the
        // presenter first calls back.
        presenter.onAttach(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Hides the dialog's own title bar so only the inflated toolbar shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun exit() {
        dismiss()
        // If the fragment is already detached, context is null and the broadcast is skipped after
        // dismissing.
        context?.broadcast("action_card_show")
    }

    override fun showProgress(show: Boolean) {
        view?.findViewById<ProgressBar?>(R.id.progress)?.show(show)
    }

    override fun showUnactivatedCard(logo: String?, name: String) {
        // An unactivated card shows placeholder number and expiry strings, then reveals the greyed
        // overlay, confirmation texts and resend button.
        val cardDefaultNumber = getString(R.string.membercard_default_number)
        val cardDefaultExpiry = getString(R.string.membercard_default_expiry)
        showCard(logo, cardDefaultNumber, name, cardDefaultExpiry)

        view?.findViewById<View?>(R.id.profile_card_greyed_out)?.show(true)
        view?.findViewById<TextViewCompat?>(R.id.confirmation_text_title)?.show(true)
        view?.findViewById<TextViewCompat?>(R.id.confirmation_text_body)?.show(true)
        view?.findViewById<Button?>(R.id.button_resend_confirmation_email)?.apply {
            text = getString(R.string.resend_activation_mail)
            show(true)
        }
    }

    override fun showCard(logo: String?, number: String, name: String, expiry: String) {
        view?.findViewById<View?>(R.id.item_profile_card)?.show(true)
        view?.findViewById<TextViewCompat?>(R.id.text_profile_card_number)?.apply { text = number }
        view?.findViewById<TextViewCompat?>(R.id.text_profile_card_name)?.apply { text = name }
        view?.findViewById<TextViewCompat?>(R.id.text_profile_card_expiry)?.apply { text = expiry }
        view?.findViewById<ImageView>(R.id.image_profile_card_brand)?.apply {
            // Binding Glide to the fragment ties the image request to the fragment's lifecycle.
            GlideApp.with(this@EditCardFragment)
                .load(logo)
                .placeholder(0)
                .error(0)
                .into(this)
        }
    }

    override fun showMenu() {
        context?.apply {
            // Any item chosen in this sheet triggers onUnlink; the lambda returns true to consume
            // the selection.
            showSheetMenu(0, R.menu.menu_card_edit) {
                presenter.onUnlink()
                true
            }
        }
    }

    override fun broadcastMembercardRemoved() {
        // Sent separately from exit's action_card_show broadcast.
        context?.broadcast("action_membercard_changed")
    }

    override fun showError(message: String) {
        context?.toast(message)
    }
}
