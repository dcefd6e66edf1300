/*
 * Backs a screen that links a member card to the user's account. Text-change callbacks store the
 * card number, names and postal code in private fields, and on attach the names are prefilled from
 * the user profile. onLink validates those fields, calls the card API and reports progress, errors
 * or success to the view. Both coroutines run on the main dispatcher as children of one Job, which
 * onDetach cancels. The view is null-checked at each call because it may detach mid-request.
 */
package com.welsalor.freeontour.main.profile.card.add

import android.content.Context
import android.os.Bundle

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.extensions.extractErrorMessage
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.utils.TextValidator

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class AddCardPresenter(
    private val api: ApiCardManager,
    private val apiProfile: ApiProfileManager,
    private val validator: TextValidator,
    private val context: Context,
    private val firebaseLogging: FirebaseLogging
) : AbsBasePresenter<AddCardMvp.View>(), AddCardMvp.Presenter {

    /**
     * Holds the latest text from the change callbacks; postalCode starts empty, so validate fails
     * until that field is edited.
     */
    private var cardNumber = ""
    private var firstName = ""
    private var lastName = ""
    private var postalCode = ""

    /**
     * Parent of every launched coroutine; once onDetach cancels it, later launches under it are
     * cancelled at once, so onLink then does nothing.
     */
    private val job = Job()

    override fun onAttach(view: AddCardMvp.View) {
        super.onAttach(view)

        val params = Bundle()
        firebaseLogging.logEvent("membercard", "open_link_screen", params)

        GlobalScope.launch(Dispatchers.Main + job) {
            loadData()
        }
    }

    private suspend fun loadData() {
        // A null user leaves the name fields unchanged and shows nothing.
        apiProfile.getUser()?.let {
            // Overwrites any names typed before the profile load finished.
            firstName = it.firstname.orEmpty()
            lastName = it.lastname.orEmpty()

            view?.setFirstName(firstName)
            view?.setLastName(lastName)
        }
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onClose() {
        view?.exit()
    }

    override fun onCardNumberChanged(newNumber: String) {
        cardNumber = newNumber
    }

    override fun onFirstNameChanged(newFirstName: String) {
        firstName = newFirstName
    }

    override fun onLastNameChanged(newLastName: String) {
        lastName = newLastName
    }

    override fun onPostalCodeChanged(newPostalCode: String) {
        postalCode = newPostalCode
    }

    override fun onApplyNow() {
        view?.showApplyCardForm()
    }

    override fun onLink() = GlobalScope.launch(Dispatchers.Main + job) {
        // validate has already shown the error for the first bad field.
        if (!validate()) { return@launch }

        view?.showProgress(true)
        val response = api.linkCard(firstName, lastName, postalCode, cardNumber)
        view?.showProgress(false)

        // A null response is shown as a no-connection error.
        if (response == null) {
            view?.onGenericError(context.getString(R.string.error_no_internet))
            return@launch
        }

        if (!response.isSuccessful) {
            // Prefers the message extracted from the error body and falls back to the generic link
            // error if the body or message is null.
            val error = response.errorBody()?.string()?.extractErrorMessage() ?: run {
                context.getString(R.string.error_link_card)
            }

            view?.onGenericError(error)
            return@launch
        } else if (response.body() != null) {
            view?.broadcastMembercardAdded()
        }

        view?.onCardError(null)
        view?.onFirstNameError(null)
        view?.onLastNameError(null)
        view?.onPostalCodeError(null)

        view?.exit()
    }

    /**
     * Checks run card, first name, last name, postal code, and only the first failure is shown; a
     * bad card plus an empty postal code shows just the card error.
     */
    private fun validate(): Boolean {
        // Clears old errors first so fields that are now fixed lose stale messages.
        view?.onCardError(null)
        view?.onFirstNameError(null)
        view?.onLastNameError(null)
        view?.onPostalCodeError(null)

        if (!validator.isCardValid(cardNumber)) {
            view?.onCardError(context.getString(R.string.error_invalid_card_length))
            return false
        }

        if (!validator.isNameValid(firstName)) {
            view?.onFirstNameError(context.getString(R.string.error_invalid_name))
            return false
        }

        if (!validator.isNameValid(lastName)) {
            view?.onLastNameError(context.getString(R.string.error_invalid_name))
            return false
        }

        if (postalCode.isEmpty()) {
            view?.onPostalCodeError(context.getString(R.string.error_invalid_postal_code))
            return false
        }

        return true
    }
}
