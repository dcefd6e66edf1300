/*
 * Contract between the member card request screen and ApplyCardPresenter. The view forwards each
 * edit, tap and pick to the Presenter as raw text, list positions, a Calendar or flags. The
 * presenter stores them and answers through View by filling fields and dropdown lists, opening
 * pickers, and showing field errors, progress, a confirmation or a generic error.
 */
package com.welsalor.freeontour.main.profile.card.apply

import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.utils.Progressable

import java.util.Calendar

interface ApplyCardMvp {

    interface View : BaseNetworkView, Progressable {

        /**
         * Each on...Error call takes a message to show, or null to clear it.
         * ApplyCardPresenter.validate clears each field that passes and stops at the first one
         * that fails.
         */
        fun onFirstNameError(message: String?)

        fun onLastNameError(message: String?)

        fun onEmailError(message: String?)

        fun onPhoneCountryError(message: String?)

        fun onPhoneError(message: String?)

        fun onCountryError(message: String?)

        fun onCityError(message: String?)

        fun onPostalCodeError(message: String?)

        fun onStreetError(message: String?)

        fun onStreetNumberError(message: String?)

        fun onBirthdayError(message: String?)

        fun onGenderError(message: String?)

        fun onBrandError(message: String?)

        fun onServerError(message: String)

        fun setFirstName(firstName: String)

        fun setLastName(lastName: String)

        fun setEmail(email: String)

        /**
         * Entries are "name prefix" strings built from the same country list as setCountries, so
         * positions from both dropdowns index one list.
         */
        fun setPhoneCountries(countries: List<String>)

        fun setPhoneCountry(phoneCountry: String?)

        fun setCountries(countries: List<String>)

        fun setCountry(country: String?)

        fun setBirthday(dayMonthYear: String)

        fun setBrands(brands: List<String>)

        fun setBrand(brand: String?)

        fun setDealers(dealers: List<String>)

        fun setDealer(dealer: String?)

        fun setModel(model: String)

        fun setYear(year: String)

        fun setGender(gender: String)

        fun showBirthdayPicker()

        fun showYearPicker(year: Int)

        fun showGenderDropdown()

        fun showPhoneCountryDropdown()

        fun showCountryDropdown()

        fun showBrandsDropdown()

        fun showDealerDropdown()

        fun dismissPopups()

        fun openConditions(url: String)

        fun broadcastMembercardAdded()

        fun showConfirmation()

        fun showGenericError(messageId: Int)
    }

    interface Presenter : BaseNetworkPresenter<View> {

        /**
         * The position indexes the country list the presenter loaded. A call before that list
         * arrives throws UninitializedPropertyAccessException, and the same holds for brand and
         * dealer positions.
         */
        fun onPhoneCountryChanged(position: Int)

        fun onCountryChanged(position: Int)

        fun onBrandChanged(position: Int)

        fun onBrandsClicked()

        fun onDealerClicked()

        fun onDealerChanged(position: Int)

        fun onModelChanged(newModel: String)

        fun onChassisNumberChanged(newChassisNumber: String)

        fun onYearPicked(newYear: Int)

        fun onGenderChanged(position: Int)

        fun onBirthdayClicked()

        fun onYearClicked()

        fun onGenderClicked()

        fun onPhoneCountryClicked()

        fun onCountryClicked()

        fun onFirstNameChanged(newFirstName: String)

        fun onLastNameChanged(newLastName: String)

        fun onSerialNumberChanged(newSerialNumber: String)

        fun onEmailChanged(newEmail: String)

        /**
         * Non-numeric text is stored as phone 0, which validate treats as no phone, so no phone
         * country is required then.
         */
        fun onPhoneChanged(newPhone: String)

        fun onCityChanged(newCity: String)

        fun onStreetChanged(newStreet: String)

        fun onPostalCodeChanged(newPostalCode: String)

        fun onStreetNumberChanged(newStreetNumber: String)

        fun onBirthdayPicked(newBirthday: Calendar?)

        fun onDoNotTrackToggled(checked: Boolean)

        fun onNewsletterToggled(checked: Boolean)

        fun onApplyNow()

        fun onClose()
    }
}
