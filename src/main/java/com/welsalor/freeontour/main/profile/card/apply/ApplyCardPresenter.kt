/*
 * Backs a membercard request form: the view reports each text edit, toggle and picker choice, and
 * the presenter holds the values in its own fields until the user applies. On attach it loads the
 * user's profile in a coroutine under `job`, prefills gender, names and email, and starts separate
 * loads of brands, countries and dealers whose lists back the position-based pickers. Applying
 * runs `validate`, which stops at the first failing field, then sends the values through
 * `getMembercardActivationCode`; for a confirmed user the returned code goes on to `activate`.
 * Detaching cancels `job`, which ends the loads but not an apply request, since that runs under
 * its own Job.
 */
package com.welsalor.freeontour.main.profile.card.apply

import android.content.Context
import android.os.Bundle

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.extensions.extractErrorMessage
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.managers.ApiCardManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiBrand
import com.welsalor.freeontour.network.model.ApiCountry
import com.welsalor.freeontour.network.model.ApiDealer
import com.welsalor.freeontour.system.Formatter
import com.welsalor.freeontour.utils.TextValidator

import java.util.Calendar

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Offset between an index in the local genders array and the gender number the server uses: index
 * 0 is sent as 1, and a gender not in the array (indexOf gives -1) becomes 0.
 */
private const val GENDER_INDEX_DIFFERENCE = 1

class ApplyCardPresenter(private val api: ApiCardManager,
                         private val apiProfile: ApiProfileManager,
                         private val validator: TextValidator,
                         private val formatter: Formatter,
                         private val context: Context,
                         private val firebaseLogging: FirebaseLogging) : AbsBaseNetworkPresenter<ApplyCardMvp.View>(), ApplyCardMvp.Presenter {

    /**
     * Parent of the profile and list loading coroutines, so one cancel in onDetach stops all of
     * them.
     */
    private val job: CompletableJob = Job()

    /**
     * Each list is set only when its load returns data, and the position handlers read it. A pick
     * must therefore come after that load, because reading an unset lateinit throws.
     */
    private lateinit var countries: List<ApiCountry>
    private lateinit var brands: List<ApiBrand>
    private lateinit var dealers: List<ApiDealer>

    /**
     * Form state mirrored from the view. Empty strings and nulls mean "not entered" and are what
     * validate tests for.
     */
    private var firstName = ""
    private var lastName = ""
    private var birthday: Calendar? = null
    private var gender: String = ""
    private var street: String = ""
    private var streetNumber: String = ""
    private var postalCode: String = ""
    private var city: String = ""
    private var country: ApiCountry? = null
    private var serialNumber: String = ""
    private var model: String = ""
    private var brand: ApiBrand? = null
    /**
     * Value preselected in the year picker until onYearPicked replaces it.
     */
    private var year: Int = 2015
    private var chassisNumber: String = ""
    /**
     * Parsed phone number, where 0 means none. validate checks the phone country and the number
     * format only when this is above 0.
     */
    private var phone: Long = 0
    private var email: String = ""
    private var phoneCountry: ApiCountry? = null
    private var dealer: ApiDealer? = null
    private var newsletterAccepted: Boolean = false
    private var doNotTrackAccepted: Boolean = false

    /**
     * Gender labels, indexed directly by the gender dropdown position in onGenderChanged; the
     * label's index plus one is the number sent to the server.
     */
    private val genders = context.resources.getStringArray(R.array.genders_limited)

    override fun onAttach(view: ApplyCardMvp.View) {
        super.onAttach(view)
        firebaseLogging.logEvent("membercard", "open_request_screen", Bundle())
        // Runs on the main thread under job, so leaving the screen cancels the profile load.
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData()
        }
    }

    override fun onDetach() {
        view?.dismissPopups()
        super.onDetach()
        // Stops loadData and the three list loads. A request started in onApplyNow is not a child
        // of job and keeps running.
        job.cancel()
    }

    override fun onClose() {
        firebaseLogging.logEvent("membercard", "cancel_request", Bundle())
        view?.exit()
    }

    override fun onFirstNameChanged(newFirstName: String) {
        this.firstName = newFirstName
    }

    override fun onLastNameChanged(newLastName: String) {
        this.lastName = newLastName
    }

    override fun onModelChanged(newModel: String) {
        this.model = newModel
    }

    override fun onEmailChanged(newEmail: String) {
        this.email = newEmail
    }

    override fun onStreetChanged(newStreet: String) {
        this.street = newStreet
    }

    override fun onStreetNumberChanged(newStreetNumber: String) {
        this.streetNumber = newStreetNumber
    }

    override fun onPostalCodeChanged(newPostalCode: String) {
        this.postalCode = newPostalCode
    }

    override fun onCityChanged(newCity: String) {
        this.city = newCity
    }

    override fun onPhoneChanged(newPhone: String) {
        // Input that is not a number counts as no phone
        this.phone = try {
            // For example "0612" becomes 612, losing the leading zero, while "12a" or an empty
            // field becomes 0.
            newPhone.toLong()
        } catch (ex: NumberFormatException) {
            0
        }
    }

    override fun onChassisNumberChanged(newChassisNumber: String) {
        this.chassisNumber = newChassisNumber
    }

    override fun onSerialNumberChanged(newSerialNumber: String) {
        this.serialNumber = newSerialNumber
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
        this.newsletterAccepted = checked
    }

    override fun onDoNotTrackToggled(checked: Boolean) {
        this.doNotTrackAccepted = checked
    }

    override fun onBrandChanged(position: Int) {
        // The position refers to the names sent with setBrands, so it is only valid against the
        // same brands list that produced them.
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
        // Shows name and calling prefix together, for example "Belgium 32", matching the entries
        // built in maybeLoadCountries.
        view?.setPhoneCountry("${phoneCountry?.name} ${phoneCountry?.phoneCountryPrefix}")
    }

    override fun onDealerChanged(position: Int) {
        dealer = dealers[position]
        view?.setDealer(dealer?.name)
    }

    override fun onBirthdayPicked(newBirthday: Calendar?) {
        // A cancelled picker reports null, which keeps any birthday chosen earlier.
        if (newBirthday == null) return
        this.birthday = newBirthday
        view?.setBirthday(formatter.getDayMonthYear(newBirthday.time))
    }

    override fun onYearPicked(newYear: Int) {
        this.year = newYear
        view?.setYear(newYear.toString())
    }

    override fun onApplyNow() {
        if (!validate()) return
        view?.onFirstNameError(null)
        view?.onLastNameError(null)
        view?.onStreetError(null)
        view?.onStreetNumberError(null)
        view?.onCityError(null)
        view?.onPostalCodeError(null)
        view?.onBirthdayError(null)
        // Launched on a fresh Job instead of job, so detaching does not cancel a request in
        // flight; the null-safe view calls cover a view that has gone.
        GlobalScope.launch(Dispatchers.Main + Job()) {
            view?.showProgress(true)
            // validate has already required a birthday, and no setter clears it, so the
            // current-time fallback only satisfies the type.
            val date = (birthday?.time) ?: Calendar.getInstance().time
            val countryId = country?.id ?: 0L
            // For example, the second label (index 1) is sent as 2.
            val genderIndex = genders.indexOf(gender) + GENDER_INDEX_DIFFERENCE
            // phoneCountry can be null when no phone was entered; then both its id and the calling
            // code go out as 0. A prefix of "32" becomes 32.
            val phoneCountryId = phoneCountry?.id ?: 0L
            val callingCode = phoneCountry?.phoneCountryPrefix?.toLong() ?: 0L
            // brand is not validated, so brandId may be sent as null.
            val brandId = brand?.id
            val response = api.getMembercardActivationCode(date, firstName, lastName, street, streetNumber, postalCode, city, countryId, genderIndex, email, phoneCountryId, callingCode, phone, brandId, newsletterAccepted, doNotTrackAccepted)
            view?.showProgress(false)
            // A null response stands for a failed call and is reported as having no internet.
            if (response == null) {
                view?.showNetworkError(R.string.error_no_internet)
                return@launch
            }
            if (!response.isSuccessful) {
                // An error body with a readable message shows that text. A missing or empty
                // message falls back to the generic apply error.
                val error = response.errorBody()?.string()?.extractErrorMessage()
                if (error != null) {
                    if (error.isEmpty()) {
                        view?.showGenericError(R.string.error_apply_card)
                    } else {
                        view?.onServerError(error)
                    }
                } else {
                    view?.showGenericError(R.string.error_apply_card)
                }
                return@launch
            }
            val memberCard = response.body()
            if (memberCard == null) {
                view?.showGenericError(R.string.error_apply_card)
                return@launch
            }
            val user = apiProfile.getUser()
            // A confirmed user gets the card activated straight away. An unconfirmed user, or one
            // that could not be loaded, only gets the broadcast and the confirmation, and the
            // screen is not exited.
            if (user?.confirmed == true) {
                activate(memberCard.activationCode)
            } else {
                view?.broadcastMembercardAdded()
                view?.showConfirmation()
            }
        }
    }

    /**
     * Sends the code, or an empty string when none came back. On success it broadcasts the new
     * card, confirms and closes the screen; a false activated flag shows the not-activated error
     * and keeps the screen open.
     */
    private suspend fun activate(activationCode: String?) {
        val response = api.activateMembercard(activationCode ?: "")
        if (response == null) {
            view?.showNetworkError(R.string.error_no_internet)
            return
        }
        if (response.activated) {
            view?.broadcastMembercardAdded()
            view?.showConfirmation()
            view?.exit()
        } else {
            view?.showGenericError(R.string.error_card_not_activated)
        }
    }

    /**
     * Walks the fields in form order, marks the first failing one and returns false. Each field
     * that passes has its mark cleared, so a corrected field loses its error on the next attempt,
     * while fields after the failing one keep whatever they showed.
     */
    private fun validate(): Boolean {
        if (!validator.isNameValid(firstName)) {
            view?.onFirstNameError(context.getString(R.string.error_invalid_name))
            return false
        }
        view?.onFirstNameError(null)
        if (!validator.isNameValid(lastName)) {
            view?.onLastNameError(context.getString(R.string.error_invalid_name))
            return false
        }
        view?.onLastNameError(null)
        if (birthday == null) {
            view?.onBirthdayError(context.getString(R.string.error_invalid_birthday))
            return false
        }
        view?.onBirthdayError(null)
        if (street.isEmpty()) {
            view?.onStreetError(context.getString(R.string.error_invalid_address))
            return false
        }
        view?.onStreetError(null)
        if (streetNumber.isEmpty()) {
            view?.onStreetNumberError(context.getString(R.string.error_invalid_address_number))
            return false
        }
        view?.onStreetNumberError(null)
        if (city.isEmpty()) {
            view?.onCityError(context.getString(R.string.error_invalid_city))
            return false
        }
        view?.onCityError(null)
        if (postalCode.isEmpty()) {
            view?.onPostalCodeError(context.getString(R.string.error_invalid_postal_code))
            return false
        }
        view?.onPostalCodeError(null)
        if (country == null) {
            view?.onCountryError(context.getString(R.string.error_invalid_country))
            return false
        }
        view?.onCountryError(null)
        if (country == null) {
            view?.onCountryError(context.getString(R.string.error_invalid_country))
            return false
        }
        view?.onCountryError(null)
        // A phone country is only required when a phone number was entered
        if (phoneCountry == null && phone > 0) {
            view?.onPhoneCountryError(context.getString(R.string.error_invalid_country_code))
            return false
        }
        view?.onPhoneCountryError(null)
        // Prefix and number are joined, for example 32 and 470123456 give "32470123456". The check
        // only counts when a phone was entered.
        if (!validator.isPhoneValid("${phoneCountry?.phoneCountryPrefix}$phone") && phone > 0) {
            view?.onPhoneError(context.getString(R.string.error_invalid_phone))
            return false
        }
        view?.onPhoneError(null)
        val genderIndex = genders.indexOf(gender) + GENDER_INDEX_DIFFERENCE
        // Only a gender that is unset or not in the array gives -1 + 1 = 0.
        if (genderIndex == 0) {
            view?.onGenderError(context.getString(R.string.error_invalid_gender))
            return false
        }
        view?.onGenderError(null)
        return true
    }

    /**
     * If the profile cannot be loaded it returns at once, and none of the lists load either.
     * Otherwise it starts the list loads and prefills fields from the profile.
     */
    private suspend fun loadData() {
        val user = apiProfile.getUser() ?: return
        // Each call returns immediately with its own coroutine under job, so the lists may arrive
        // after the prefill below.
        maybeLoadBrands()
        maybeLoadCountries()
        maybeLoadDealers()

        if (user.gender > 0) {
            // The server's gender value is offset against the local genders array
            val genderIndex = if (user.gender > 0) (user.gender - GENDER_INDEX_DIFFERENCE) else user.gender
            // For example, a server gender of 1 selects genders[0].
            gender = genders[genderIndex]
            view?.setGender(gender)
        }
        firstName = user.firstname
        view?.setFirstName(firstName)
        lastName = user.lastname
        view?.setLastName(lastName)
        email = user.email
        view?.setEmail(email)
    }

    private fun maybeLoadBrands(): Job {
        // A null response or missing brands leaves the list unset and the dropdown empty.
        return GlobalScope.launch(Dispatchers.Main + job) {
            api.getCardBrands()?.brands?.let { brands ->
                this@ApplyCardPresenter.brands = brands
                view?.setBrands(brands.map { it.name })
            }
        }
    }

    private fun maybeLoadCountries(): Job = GlobalScope.launch(Dispatchers.Main + job) {
        api.getCardCountries()?.countries?.let { countries ->
            this@ApplyCardPresenter.countries = countries
            view?.setCountries(countries.map { it.name })
            // Phone-country entries are built from the same list in the same order, so
            // onPhoneCountryChanged can index countries with the position.
            view?.setPhoneCountries(countries.map { "${it.name} ${it.phoneCountryPrefix}" })
        }
    }

    private fun maybeLoadDealers(): Job =  GlobalScope.launch(Dispatchers.Main + job) {
        api.getCardDealers()?.dealers?.let { dealers ->
            this@ApplyCardPresenter.dealers = dealers
            view?.setDealers(dealers.map { it.name })
        }
    }
}
