/*
 * A full-screen dialog form for linking a customer card by number, first name, last name and
 * postal code. Each field edit and toolbar action is forwarded to an injected presenter, which
 * calls back through the View methods to prefill names, toggle progress, show field errors or
 * finish. The presenter is attached in onViewCreated, after onCreateView has wired the listeners,
 * so its callbacks can reach the inflated views through view?. Finishing dismisses the dialog and
 * broadcasts an action string.
 */
package com.welsalor.freeontour.main.profile.card.add

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseDialogFragment
import com.welsalor.freeontour.extensions.afterTextChanged
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.hideKeyboard
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.main.profile.card.applyold.ApplyCardOldFragment
import kotlinx.android.synthetic.main.fragment_add_card.view.*
import org.koin.android.ext.android.inject

class AddCardFragment : BaseDialogFragment(),
	AddCardMvp.View {

	override val presenter by inject<AddCardMvp.Presenter>()

	// STUFF ///////////////////////////////////////////////////////////////////////////////////////
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The full-screen style is set here in onCreate because it has to be in place before the
		// dialog is built.
		setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
	}


	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_add_card, container, false)
		view.toolbar.setTitle(R.string.title_customer_card)
		view.toolbar.setNavigationIcon(R.drawable.ic_close)
		view.toolbar.setNavigationOnClickListener { presenter.onClose() }
		view.toolbar.inflateMenu(R.menu.menu_continue)
		// Any menu item hides the keyboard and then starts linking, and returning true marks the
		// click as handled.
		view.toolbar.setOnMenuItemClickListener { _ ->
			view.edit_add_card_first_name.hideKeyboard()
			presenter.onLink()
			true
		}

		// Every edit pushes the whole current text to the presenter, so it already holds each
		// field's latest value when onLink runs.
		view.edit_add_card_number.afterTextChanged { presenter.onCardNumberChanged(it) }
		view.edit_add_card_first_name.afterTextChanged { presenter.onFirstNameChanged(it) }
		view.edit_add_card_last_name.afterTextChanged { presenter.onLastNameChanged(it) }
		view.edit_add_card_postal_code.afterTextChanged { presenter.onPostalCodeChanged(it) }

		view.button_add_card_apply.setOnClickListener { presenter.onApplyNow() }
		return view
	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Attaching only after the view exists lets presenter callbacks made during attach reach
		// the fields.
		presenter.onAttach(this)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
		val dialog: Dialog = super.onCreateDialog(savedInstanceState)
		// This removes the window title bar, so only the toolbar remains as a header.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		return dialog
	}

	// VIEW ////////////////////////////////////////////////////////////////////////////////////////
	override fun exit() {
		dismiss()
		// The broadcast is sent after dismiss through context?, so it is skipped if the fragment
		// no longer has a context.
		context?.broadcast("action_card_show")
	}


	override fun showProgress(show: Boolean) {
		this.view?.progress?.show(show)
	}

	override fun setFirstName(firstName: String) { view?.edit_add_card_first_name?.setText(firstName) }

	override fun setLastName(lastName: String) { view?.edit_add_card_last_name?.setText(lastName) }

	override fun showApplyCardForm() {
		// The apply form is shown first and then exit runs, which dismisses this dialog and also
		// broadcasts action_card_show.
		ApplyCardOldFragment().show(fragmentManager!!, null)
		exit()
	}


	override fun broadcastMembercardAdded() { context?.broadcast("action_membercard_changed") }

	// ERROR ///////////////////////////////////////////////////////////////////////////////////////
	override fun onCardError(message: String?) {
		// The error text is set on the number field's wrapper and focus moves to that field; the
		// three name and postal code handlers below do the same for their own fields.
		view?.text_input_add_card_number?.error = message
		view?.edit_add_card_number?.requestFocus()
	}

	override fun onFirstNameError(message: String?) {
		view?.text_input_add_card_first_name?.error = message
		view?.edit_add_card_first_name?.requestFocus()
	}

	override fun onLastNameError(message: String?) {
		view?.text_input_add_card_last_name?.error = message
		view?.edit_add_card_last_name?.requestFocus()
	}

	override fun onPostalCodeError(message: String?) {
		view?.text_input_add_card_postal_code?.error = message
		view?.edit_add_card_postal_code?.requestFocus()
	}

	/**
	 * A generic error appears as a snackbar anchored to the app bar instead of on any single
	 * field.
	 */
	override fun onGenericError(message: String) { snack(R.id.app_bar, message) }
}
