/*
 * Backs a membercard request form: each edit, toggle and picker choice from the view is stored in
 * a field, and onApplyNow sends them all to `getMembercardActivationCode` once `validate` passes.
 * On attach, `loadData` runs under `job`, fetches the profile to prefill gender, names and email,
 * and starts the loads of brands, countries and dealers that the position-based pickers index
 * into. A rejected request has its JSON error body parsed with Gson into a
 * `MembercardValidationError`, and `handleValidationErrors` puts the server's messages on the
 * matching fields, showing a generic error only when none applies. For a confirmed user the
 * returned code is passed to `activate`. `onDetach` cancels `job`, which ends the loads but not an
 * apply request already sent.
 */
package com.welsalor.freeontour.main.profile.card.applyold

import android.content.Context
import android.os.Bundle
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiBrand
import com.welsalor.freeontour.network.model.ApiCountry
import com.welsalor.freeontour.network.model.ApiDealer
import com.welsalor.freeontour.network.model.MembercardValidationError
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.utils.TextValidator
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val GENDER_INDEX_DIFFERENCE = 1

class ApplyCardOldPresenter(
        private val api: ApiCardManager,
        private val apiProfile: ApiProfileManager,
        private val validator: TextValidator,
        private val formatter: Formatter,
        private val context: Context,
        private val firebaseLogging: FirebaseLogging
) : AbsBaseNetworkPresenter<ApplyCardOldMvp.View>(), ApplyCardOldMvp.Presenter {

    /**
     * Set only when the matching load returns data. The onXChanged handlers index these lists, so
     * a pick has to follow its load, because reading an unset lateinit throws.
     */
    private lateinit var brands: List<ApiBrand>
    private lateinit var countries: List<ApiCountry>
    private lateinit var dealers: List<ApiDealer>

    /**
     * Gender labels indexed by the gender dropdown position; the label's index plus one is the
     * gender number the server receives.
     */
    private val genders = context.resources.getStringArray(R.array.genders_limited)

    /**
     * Picker choices. null means nothing picked yet, which validate rejects for birthday and
     * country.
     */
    private var birthday: Calendar? = null
    private var brand: ApiBrand? = null
    private var country: ApiCountry? = null
    private var phoneCountry: ApiCountry? = null
    private var dealer: ApiDealer? = null

    /**
     * Text field values. Empty means not entered, and the required address fields are checked for
     * that in validate.
     */
    private var chassisNumber: String = ""
    private var city: String = ""
    private var email: String = ""
    private var firstName: String = ""
    private var gender: String = ""
    private var lastName: String = ""
    private var model: String = ""
    private var number: String = ""
    /**
     * Parsed phone number, 0 meaning none; the phone country and format checks in validate only
     * apply above 0.
     */
    private var phone = 0L
    private var postalCode: String = ""
    private var serialNumber: String = ""
    private var street: String = ""
    private var streetNumber: String = ""

    private var newsletterAccepted: Boolean = false
    private var doNotTrackAccepted: Boolean = false

    /**
     * Year preselected in the year picker until onYearPicked changes it.
     */
    private var year = 2015

    /**
     * Parent of loadData and the list loads, so cancelling it in onDetach ends them together.
     */
    private val job: CompletableJob = Job()

    override fun onAttach(view: ApplyCardOldMvp.View) {
        super.onAttach(view)
        firebaseLogging.logEvent("membercard", "open_request_screen", Bundle())
        // Runs on the main thread under job, so detaching before the profile arrives cancels the
        // prefill.
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData()
        }
    }

    override fun onDetach() {
        view?.dismissPopups()
        super.onDetach()
        // Cancels only coroutines under job; the apply request uses a separate Job and continues.
        job.cancel()
    }

    override fun onClose() {
        firebaseLogging.logEvent("membercard", "cancel_request", Bundle())
        view?.exit()
    }

    override fun onFirstNameChanged(newFirstName: String) {
        firstName = newFirstName
    }

    override fun onLastNameChanged(newLastName: String) {
        lastName = newLastName
    }

    override fun onModelChanged(newModel: String) {
        model = newModel
    }

    override fun onEmailChanged(newEmail: String) {
        email = newEmail
    }

    override fun onStreetChanged(newStreet: String) {
        street = newStreet
    }

    override fun onStreetNumberChanged(newStreetNumber: String) {
        streetNumber = newStreetNumber
    }

    override fun onPostalCodeChanged(newPostalCode: String) {
        postalCode = newPostalCode
    }

    override fun onCityChanged(newCity: String) {
        city = newCity
    }

    override fun onPhoneChanged(newPhone: String) {
        // Any text that is not a whole number, for example "06-12" or an empty field, is stored as
        // 0 and so counts as no phone.
        val phone = try {
            newPhone.toLong()
        } catch (ignored: NumberFormatException) {
            0L
        }

        this.phone = phone
    }

    override fun onChassisNumberChanged(newChassisNumber: String) {
        chassisNumber = newChassisNumber
    }

    override fun onSerialNumberChanged(newSerialNumber: String) {
        serialNumber = newSerialNumber
    }

    override fun onBrandsClicked() {
        view?.showBrandsDropdown()
    }

    override fun onGenderClicked() {
        view?.showGenderDropdown()
    }

    override fun onBirthdayClicked() {
        view?.showBirthdayPicker()
    }

    override fun onCountryClicked() {
        view?.showCountryDropdown()
    }

    override fun onPhoneCountryClicked() {
        view?.showPhoneCountryDropdown()
    }

    override fun onYearClicked() {
        view?.showYearPicker(year)
    }

    override fun onDealerClicked() {
        view?.showDealerDropdown()
    }

    override fun onNewsletterToggled(checked: Boolean) {
        newsletterAccepted = checked
    }

    override fun onDoNotTrackToggled(checked: Boolean) {
        doNotTrackAccepted = checked
    }

    override fun onBrandChanged(position: Int) {
        // The position refers to the names sent with setBrands, so it matches only the brands list
        // that produced them.
        brand = brands[position]
        view?.setBrand(brand?.name)
    }

    override fun onGenderChanged(position: Int) {
        gender = genders[position]
        view?.setGender(gender)
    }

    override fun onCountryChanged(position: Int) {
        country = countries[position]
        view?.setCountry(country?.name)
    }

    override fun onPhoneCountryChanged(position: Int) {
        phoneCountry = countries[position]
        // Name and prefix together, for example "Belgium 32", in the same form as the entries
        // built in maybeLoadCountries.
        view?.setPhoneCountry("${phoneCountry?.name} ${phoneCountry?.phoneCountryPrefix}")
    }

    override fun onDealerChanged(position: Int) {
        dealer = dealers[position]
        view?.setDealer(dealer?.name)
    }

    override fun onBirthdayPicked(newBirthday: Calendar?) {
        // A dismissed picker passes null and leaves the earlier birthday in place.
        if (newBirthday == null) return

        birthday = newBirthday
        view?.setBirthday(formatter.getDayMonthYear(newBirthday.time))
    }

    override fun onYearPicked(newYear: Int) {
        year = newYear
        view?.setYear(newYear.toString())
    }

    override fun onApplyNow() {
        val isValid = validate()
        if (!isValid) return

        // Clears every field mark, including email and brand, which validate never touches, so
        // messages left by an earlier server rejection are gone before the new request.
        view?.onFirstNameError(null)
        view?.onLastNameError(null)
        view?.onEmailError(null)
        view?.onPhoneError(null)
        view?.onStreetError(null)
        view?.onStreetNumberError(null)
        view?.onCityError(null)
        view?.onPostalCodeError(null)
        view?.onBirthdayError(null)
        view?.onCountryError(null)
        view?.onPhoneCountryError(null)
        view?.onGenderError(null)
        view?.onBrandError(null)

        // A fresh Job instead of job, so leaving the screen does not cancel the request; the view
        // calls are null-safe if the view has gone.
        GlobalScope.launch(Dispatchers.Main + Job()) {
            view?.showProgress(true)

            // validate required a birthday and country, so these fallbacks only satisfy the types.
            val birthday: Date = birthday?.time ?: Calendar.getInstance().time
            val countryId: Long = country?.id ?: 0
            // Label index plus one, for example the first label (index 0) is sent as 1.
            val genderId: Int = genders.indexOf(gender) + 1
            // phoneCountry may be null when no phone was entered; its id and prefix are then sent
            // as 0. A prefix of "32" becomes 32.
            val phoneCountryId: Long = phoneCountry?.id ?: 0
            val phoneCountryPrefix: Long = phoneCountry?.phoneCountryPrefix?.toLong() ?: 0
            // Brand is not validated, so the id may be sent as null.
            val brandId: Int? = brand?.id

            val response = api.getMembercardActivationCode(
                    birthday,
                    firstName,
                    lastName,
                    street,
                    streetNumber,
                    postalCode,
                    city,
                    countryId,
                    genderId,
                    email,
                    phoneCountryId,
                    phoneCountryPrefix,
                    phone,
                    brandId,
                    newsletterAccepted,
                    doNotTrackAccepted
            )

            view?.showProgress(false)

            // A null response is treated as a failed connection.
            if (response == null) {
                view?.showNetworkError(R.string.error_no_internet)
                return@launch
            }

            if (!response.isSuccessful) {
                val errorJson = response.errorBody()?.string()
                if (errorJson != null) {
                    // Unparsable JSON becomes null, which handleValidationErrors answers with
                    // true, so the generic error is shown.
                    val errors = try {
                        Gson().fromJson(errorJson, MembercardValidationError::class.java)
                    } catch (ignored: JsonParseException) {
                        null
                    }
                    val shouldShowGenericError = handleValidationErrors(errors)

                    if (shouldShowGenericError) {
                        view?.showGenericError(R.string.error_apply_card)
                    }
                }

                return@launch
            }

            // The body carries the activation code used below for confirmed users.
            val activationCode = response.body()
            if (activationCode == null) {
                view?.showGenericError(R.string.error_apply_card)
                return@launch
            }

            // A confirmed user's card is activated at once with the returned code. Otherwise the
            // card counts as added and only the confirmation is shown, also when the user can't
            // be loaded.
            val user = apiProfile.getUser()
            if (user?.confirmed == true) {
                activate(activationCode.activationCode)
            } else {
                view?.broadcastMembercardAdded()
                view?.showConfirmation()
            }
        }
    }

    /**
     * Every field list in the server error is checked the same way: the last message in the list
     * gets a capital first letter and is shown on that field. It returns true when the error is
     * null or no list had a message, telling the caller to show the generic error instead. For
     * example, phoneNumber ["required", "must be digits"] puts "Must be digits" on the phone
     * field.
     */
    private fun handleValidationErrors(memberCardError: MembercardValidationError?): Boolean {
        if (memberCardError == null) return true

        var shouldShowGenericError = true

        // takeIf turns an empty list into null, so last() is never called on an empty list and
        // throws nothing.
        memberCardError.phoneCountry
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onPhoneCountryError(it) }
                ?.also { shouldShowGenericError = false }

        memberCardError.phoneNumber
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onPhoneError(it) }
                ?.also { shouldShowGenericError = false }

        memberCardError.countryId
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onCountryError(it) }
                ?.also { shouldShowGenericError = false }

        memberCardError.city
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onCityError(it) }
                ?.also { shouldShowGenericError = false }

        memberCardError.postalCode
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onPostalCodeError(it) }
                ?.also { shouldShowGenericError = false }

        memberCardError.addressNumber
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onStreetNumberError(it) }
                ?.also { shouldShowGenericError = false }

        memberCardError.address
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onStreetError(it) }
                ?.also { shouldShowGenericError = false }

        memberCardError.email
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onEmailError(it) }
                ?.also { shouldShowGenericError = false }

        memberCardError.dateOfBirth
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onBirthdayError(it) }
                ?.also { shouldShowGenericError = false }

        memberCardError.lastName
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onLastNameError(it) }
                ?.also { shouldShowGenericError = false }

        memberCardError.firstName
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onFirstNameError(it) }
                ?.also { shouldShowGenericError = false }

        memberCardError.gender
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onGenderError(it) }
                ?.also { shouldShowGenericError = false }

        // Brand errors can only come from the server, because validate does not check the brand.
        memberCardError.brandId
                .takeIf { it?.isNotEmpty() == true }
                ?.last()
                ?.capitalize()
                ?.also { view?.onBrandError(it) }
                ?.also { shouldShowGenericError = false }

        // false as soon as any field received a message, whichever field it was.
        return shouldShowGenericError
    }

    /**
     * Sends the code, or an empty string when none came back. An activated result broadcasts the
     * card, confirms and exits; otherwise the not-activated error is shown and the screen stays
     * open.
     */
    suspend fun activate(activationCode: String?) {
        val flag = api.activateMembercard(activationCode ?: "")
        if (flag == null) {
            view?.showNetworkError(R.string.error_no_internet)
            return
        }

        if (flag.activated) {
            view?.broadcastMembercardAdded()
            view?.showConfirmation()
            view?.exit()
        } else {
            view?.showGenericError(R.string.error_card_not_activated)
        }
    }

    /**
     * Checks fields in form order and stops at the first failure with its message shown. Each
     * passed field has its mark cleared, while fields after the failure keep their earlier state.
     */
    private fun validate(): Boolean {
        if (!validator.isNameValid(firstName)) {
            view?.onFirstNameError(context.getString(R.string.error_invalid_name))
            return false
        } else {
            view?.onFirstNameError(null)
        }

        if (!validator.isNameValid(lastName)) {
            view?.onLastNameError(context.getString(R.string.error_invalid_name))
            return false
        } else {
            view?.onLastNameError(null)
        }

        if (birthday == null) {
            view?.onBirthdayError(context.getString(R.string.error_invalid_birthday))
            return false
        } else {
            view?.onBirthdayError(null)
        }

        if (street.isEmpty()) {
            view?.onStreetError(context.getString(R.string.error_invalid_address))
            return false
        } else {
            view?.onStreetError(null)
        }

        if (streetNumber.isEmpty()) {
            view?.onStreetNumberError(context.getString(R.string.error_invalid_address_number))
            return false
        } else {
            view?.onStreetNumberError(null)
        }

        if (city.isEmpty()) {
            view?.onCityError(context.getString(R.string.error_invalid_city))
            return false
        } else {
            view?.onCityError(null)
        }

        if (postalCode.isEmpty()) {
            view?.onPostalCodeError(context.getString(R.string.error_invalid_postal_code))
            return false
        } else {
            view?.onPostalCodeError(null)
        }

        if (country == null) {
            view?.onCountryError(context.getString(R.string.error_invalid_country))
            return false
        } else {
            view?.onCountryError(null)
        }

        if (country == null) {
            view?.onCountryError(context.getString(R.string.error_invalid_country))
            return false
        } else {
            view?.onCountryError(null)
        }

        // A phone country is needed only when a phone number was entered.
        if (phoneCountry == null && phone > 0L) {
            view?.onPhoneCountryError(context.getString(R.string.error_invalid_country_code))
            return false
        } else {
            view?.onPhoneCountryError(null)
        }

        // Prefix and number joined, for example 32 and 470123456 give "32470123456"; the result is
        // ignored when no phone was entered.
        if (!validator.isPhoneValid("${phoneCountry?.phoneCountryPrefix}$phone") && phone > 0L) {
            view?.onPhoneError(context.getString(R.string.error_invalid_phone))
            return false
        } else {
            view?.onPhoneError(null)
        }

        // Only a gender that is empty or not in the array gives -1 + 1 = 0.
        val genderId = genders.indexOf(gender) + 1
        if (genderId == 0) {
            view?.onGenderError(context.getString(R.string.error_invalid_gender))
            return false
        } else {
            view?.onGenderError(null)
        }

        return true
    }

    suspend fun loadData() {
        // Without a profile it returns before starting any list load.
        val user = apiProfile.getUser() ?: return

        // Each call starts its own coroutine under job and returns at once, so the prefill below
        // does not wait for the lists.
        maybeLoadBrands()
        maybeLoadCountries()
        maybeLoadDealers()

        if (user.gender > 0) {
            // Server numbers start at 1, so for example gender 2 selects genders[1].
            var genderId = user.gender
            if (genderId > 0) genderId -= 1

            gender = genders[genderId]
            view?.setGender(gender)
        }

        firstName = user.firstname
        view?.setFirstName(firstName)

        lastName = user.lastname
        view?.setLastName(lastName)

        email = user.email
        view?.setEmail(email)
    }

    /**
     * Returns the launched Job, which loadData does not wait for; a null response leaves brands
     * unset and the dropdown empty.
     */
    private fun maybeLoadBrands() = GlobalScope.launch(Dispatchers.Main + job) {
        val updatedBrands = api.getCardBrands()
        if (updatedBrands != null) {
            brands = updatedBrands.brands
            view?.setBrands(brands.map { it.name })
        }
    }

    private fun maybeLoadCountries() = GlobalScope.launch(Dispatchers.Main + job) {
        val updatedCountries = api.getCardCountries()
        if (updatedCountries != null) {
            countries = updatedCountries.countries
            view?.setCountries(countries.map { it.name })
            // Phone-country entries come from the same list in the same order, so
            // onPhoneCountryChanged can index countries with the position.
            view?.setPhoneCountries(countries.map { "${it.name} ${it.phoneCountryPrefix}" })
        }
    }

    private fun maybeLoadDealers() = GlobalScope.launch(Dispatchers.Main + job) {
        val updatedDealers = api.getCardDealers()
        if (updatedDealers != null) {
            dealers = updatedDealers.dealers
            // A null response leaves dealers unset and the dealer dropdown without entries.
            view?.setDealers(dealers.map { it.name })
        }
    }

}
