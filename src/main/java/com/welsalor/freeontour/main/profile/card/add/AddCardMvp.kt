/*
 * A contract between the add-card dialog and its presenter. The presenter receives each field
 * change and the link, apply and close actions. It drives the View through progress, name
 * prefills, field or generic errors and the switch to the apply form.
 */
package com.welsalor.freeontour.main.profile.card.add

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface AddCardMvp {

	interface View: BaseView, Progressable {
		fun broadcastMembercardAdded()

		fun setFirstName(firstName: String)
		fun setLastName(lastName: String)

		// form state
		fun showApplyCardForm()

		// fail
		fun onCardError(message: String?)
		fun onFirstNameError(message: String?)
		fun onLastNameError(message: String?)
		fun onPostalCodeError(message: String?)
		fun onGenericError(message: String)

	}


	interface Presenter: BasePresenter<View> {
		fun onCardNumberChanged(newNumber: String)
		fun onFirstNameChanged(newFirstName: String)
		fun onLastNameChanged(newLastName: String)
		fun onPostalCodeChanged(newPostalCode: String)

		/**
		 * Linking returns a Job, so a caller can follow or cancel the work, although the fragment
		 * ignores it.
		 */
		fun onLink(): Job
		fun onApplyNow()
		fun onClose()
	}

}
