/*
 * Backs a profile settings screen: on attach it loads the user from the profile API and fills the
 * view, then keeps each field edit in its own property until save. onSave validates the stored
 * values, sends the profile and, if a password was typed, a password update. On success it stores
 * email, user id and locale in preferences, and may restart the app. Coroutines run on the main
 * dispatcher under one Job that onDetach cancels, so loads and saves stop with the view. Sign-out
 * clears favourite filters, the Sentry user and all preferences before restarting;
 * navigation-device calls go straight to RouteClient.
 */
package com.welsalor.freeontour.main.profile.settings

import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.main.places.filter.PlacesFilters
import com.welsalor.freeontour.main.routes.filter.RoutesFilters
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.system.Device
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.TextValidator

import io.sentry.Sentry

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SettingsPresenter(
    private val api: ApiProfileManager,
    private val validator: TextValidator,
    private val context: Context,
    private val preferences: Preferences,
    private val device: Device,
    private val firebaseLogging: FirebaseLogging,
    private val routeFilters: RoutesFilters,
    private val placesFilters: PlacesFilters,
    private val routeClient: RouteClient
) : AbsBaseNetworkPresenter<SettingsMvp.View>(), SettingsMvp.Presenter {

    /**
     * Parent of every coroutine launched here, so one cancel in onDetach stops pending loads and
     * saves together.
     */
    private val job = Job()
    /**
     * Set only when loadData gets a non-null user, which is why onSave checks ::user.isInitialized
     * before reading it.
     */
    private lateinit var user: ApiUser
    /**
     * Read and written only on the main dispatcher, so a second tap while a save is suspended
     * returns early.
     */
    private var isSaving: Boolean = false

    /**
     * These start empty, and loadData and the change callbacks overwrite them; onSave sends
     * whatever they hold at that moment.
     */
    private var firstName: String = ""
    private var lastName: String = ""
    private var hideLastName: Boolean = false
    private var email: String = ""
    private var language: String = ""
    private var newsletter: Boolean = false
    private var frequency: String = ""
    private var password: String = ""
    private var confirmPassword: String = ""

    private val languages: List<String> = ApiUser.supportedLanguages
    /**
     * Indexed by dropdown position: 0 weekly, 1 biweekly, 2 monthly, the same order used by
     * onFrequencyChanged and loadData.
     */
    private val frequencies: Array<String> =
        context.resources.getStringArray(R.array.frequencies)

    override fun onAttach(view: SettingsMvp.View) {
        super.onAttach(view)
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData()
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cancelling job also ends a load still waiting on the API or a save in progress.
        job.cancel()
    }

    override fun onFirstNameChanged(newFirstName: String) {
        this.firstName = newFirstName
    }

    override fun onLastNameChanged(newLastName: String) {
        this.lastName = newLastName
    }

    override fun onHideLastNameChanged(checked: Boolean) {
        this.hideLastName = checked
    }

    override fun onEmailChanged(newEmail: String) {
        this.email = newEmail
    }

    override fun onLanguageClicked() {
        getView()?.showLanguageDropdown()
    }

    /**
     * Positions 0, 1 and 2 must follow the same order as languages from
     * ApiUser.supportedLanguages. Any other position sets the code to "".
     */
    override fun onLanguageChanged(position: Int) {
        // Example: position 1 stores "nl" and shows the label languages[1].
        language = when (position) {
            0 -> "de"
            1 -> "nl"
            2 -> "en"
            else -> ""
        }

        getView()?.setLanguage(languages[position])
    }

    override fun onNewsToggled(checked: Boolean) {
        this.newsletter = checked
    }

    override fun onFrequencyClicked() {
        getView()?.showFrequencyDropdown()
    }

    override fun onFrequencyChanged(position: Int) {
        // Any position other than 0 or 1 falls through to "monthly"; position 2 gives "monthly"
        // and shows frequencies[2].
        this.frequency = when (position) {
            0 -> "weekly"
            1 -> "biweekly"
            else -> "monthly"
        }

        getView()?.setFrequency(frequencies[position])
    }

    override fun onPasswordChanged(newPassword: String) {
        this.password = newPassword
    }

    override fun onPasswordConfirmChanged(newPasswordConfirm: String) {
        this.confirmPassword = newPasswordConfirm
    }

    /**
     * Returns the launched Job, so callers can wait on it; validation and both API calls run
     * inside that coroutine.
     */
    override fun onSave(): Job = GlobalScope.launch(Dispatchers.Main + job) {
        if (isSaving) return@launch
        val isValid = validate()
        if (!isValid) return@launch

        // Set only after validation passes, so an invalid form leaves the next tap free to try
        // again.
        isSaving = true
        getView()?.showProgress(true)
        val result = api.updateProfile(
            firstName,
            lastName,
            hideLastName,
            email,
            language,
            newsletter,
            frequency
        )

        // The password is sent only when one was typed. A failed password update counts as a
        // failed save.
        val passwordResult = if (password.isNotEmpty()) {
            api.updateProfile(password, confirmPassword)
        } else {
            // Unit is non-null, so skipping the password update never fails the success check
            // below.
            Unit
        }

        isSaving = false
        getView()?.showProgress(false)

        // Both calls must return non-null; a null from either shows the generic save error.
        if (result != null && passwordResult != null) {
            // Newsletter newly subscribed: the user has to confirm it
            if ((!::user.isInitialized || !user.newsletter) && newsletter) {
                getView()?.showMessage(context.getString(R.string.message_confirm_newsletter))
            }

            firebaseLogging.logEvent("user", "change_profile_settings", Bundle())

            preferences.set("keyEmail", email)
            if (::user.isInitialized) preferences.set("userId", user.id.toString())

            // Compares against the stored locale, not the loaded user; a change also resets
            // keyTimestampUserGroups to 0 before the restart.
            if (!TextUtils.equals(preferences.getLanguage(), language)) {
                preferences.set("keyLocale", language)
                preferences.set("keyTimestampUserGroups", 0L)
                getView()?.restartApp()
            }

            getView()?.notifyProfileUpdated()

            // On tablets the settings screen stays open after a successful save.
            if (!isTablet()) {
                getView()?.exit()
            }
        } else {
            getView()?.showMessage(context.getString(R.string.error_save_settings))
        }
    }

    override fun onSignOutClicked() {
        getView()?.showSignOutPrompt()
    }

    override fun onSignOutConfirm() {
        // Places favourites filters are removed for both flag values, false and true.
        routeFilters.removeOnlyFavoritesFilter()
        placesFilters.removeOnlyFavoritesFilter(false)
        placesFilters.removeOnlyFavoritesFilter(true)
        firebaseLogging.logEvent("user", "logout", Bundle())
        Sentry.configureScope { scope -> scope.user = null }
        // clear() drops every stored key, including the email and locale set during saves, before
        // the restart.
        preferences.apply { clear() }
        getView()?.restartApp()
    }

    private suspend fun loadData() {
        // A null user ends loading early: user stays uninitialized and the view fields keep their
        // defaults.
        val user = api.getUser() ?: return
        this.user = user

        this.firstName = user.firstname
        getView()?.setFirstName(firstName)

        this.lastName = user.lastname
        getView()?.setLastName(lastName)

        getView()?.setHideLastName(user.hideLastName)

        this.language = user.language

        // An unknown code shows no label, but language keeps the raw code, so a save sends it back
        // unchanged.
        val languageText = when (this.language) {
            "de" -> languages[0]
            "nl" -> languages[1]
            "en" -> languages[2]
            else -> null
        }

        getView()?.setLanguage(languageText)
        getView()?.setEmail(user.email)
        getView()?.setNewsletter(user.newsletter)

        // A missing interval defaults to "biweekly"; an unknown value shows the monthly label but
        // frequency keeps the raw value.
        this.frequency = user.articleDigestInterval ?: "biweekly"

        val frequencyText = when (this.frequency) {
            "weekly" -> frequencies[0]
            "biweekly" -> frequencies[1]
            "monthly" -> frequencies[2]
            else -> frequencies[2]
        }

        getView()?.setFrequency(frequencyText)

        // The banner shows if either the newsletter or the email confirmation is pending.
        getView()?.showConfirmationMessage(user.newsletterConfirmationPending || user.emailConfirmationPending)

        val appVersion = "3.4.25-production"
        getView()?.showVersionInfo(appVersion)
    }

    override fun isTablet(): Boolean {
        return device.isTablet()
    }

    /**
     * Stops at the first failure, so only one field error shows; order is first name, last name,
     * email, then password checks only when a password was typed.
     */
    private fun validate(): Boolean {
        if (!validator.isNameValid(firstName)) {
            getView()?.onFirstNameError(context.getString(R.string.error_invalid_name))
            return false
        }

        if (!validator.isNameValid(lastName)) {
            getView()?.onLastNameError(context.getString(R.string.error_invalid_name))
            return false
        }

        if (!validator.isEmailValid(email)) {
            getView()?.onEmailError(context.getString(R.string.error_invalid_email))
            return false
        }

        if (password.isEmpty()) return true

        if (!validator.isPasswordValid(password)) {
            getView()?.onPasswordError(context.getString(R.string.error_invalid_password))
            return false
        }

        if (!validator.isPasswordValid(confirmPassword)) {
            getView()?.onConfirmPasswordError(context.getString(R.string.error_invalid_password))
            return false
        }

        // Both values already passed isPasswordValid; e.g. "abc1" against "abc2" fails only here.
        if (!password.contentEquals(confirmPassword)) {
            getView()?.onConfirmPasswordError(context.getString(R.string.error_invalid_password_confirm))
            return false
        }

        return true
    }

    override fun getSavedNavigationDevice(): String? {
        return routeClient.savedDeviceName
    }

    override fun hasSavedDevice(): Boolean {
        return routeClient.hasSavedDeviceName()
    }

    override fun removeSavedNavigationDevice() {
        routeClient.removeSavedDeviceName()
    }
}
