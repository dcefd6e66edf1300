/*
 * Drives the final registration step: it keeps the user's consent and newsletter choices, merges
 * them with the earlier steps' form values from a Bundle, and registers the account through the
 * authentication API. On success it logs straight in with the same email and password, stores the
 * token and basic user data in Preferences, and sends the Firebase instance token to the profile
 * API. Failures are passed to the view as network, registration or validation errors. Every
 * coroutine runs on the main dispatcher as a child of one shared Job.
 */
package com.welsalor.freeontour.onboarding.register.preferences

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiToken
import com.welsalor.freeontour.network.model.ValidationError
import com.welsalor.freeontour.system.Preferences
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class RegisterPreferencesPresenter(
    val preferences: Preferences,
    private val apiManager: ApiAuthenticationManager,
    val apiProfile: ApiProfileManager,
    private val gson: Gson,
    private val firebaseLogging: FirebaseLogging
) : AbsBasePresenter<RegisterPreferencesMvp.View>(), RegisterPreferencesMvp.Presenter {

    /**
     * Parent of every coroutine this presenter launches, so cancelling it stops any registration,
     * login or token sync still in flight.
     */
    val job = Job()
    /**
     * Form values are filled from the Bundle by loadValuesFromBundle just before registering, then
     * reused for the login that follows.
     */
    private var username = ""
    private var firstName = ""
    private var lastName = ""
    private var email = ""
    private var brandId: Int = -1
    private var type = ""
    private var model = ""
    private var password = ""
    private var language = "en"
    /**
     * The consent and newsletter flags stay false until the view reports a toggle, and their
     * values at click time are what gets sent.
     */
    private var fotNewsAccepted = false
    private var brandNewsAccepted = false
    private var partnerNewsAccepted = false
    private var termsAccepted = false
    private var privacyAccepted = false
    private var personalisationAccepted = false

    // Called when the user clicks the register button
    override fun onRegisterClicked(bundle: Bundle, androidId: String, context: Context) = GlobalScope.launch(Dispatchers.Main + job) {
        // The progress indicator stays on across registration, login and user loading, and each
        // exit path turns it off again.
        showProgress(true)

        loadValuesFromBundle(bundle)
        val response = apiManager.register(username, firstName, lastName, email, password, language, brandId,
            model, type, fotNewsAccepted, brandNewsAccepted, partnerNewsAccepted, termsAccepted, privacyAccepted, personalisationAccepted)
        // Network issue
        if (response == null) {
            view?.onNetworkError()
            showProgress(false)
            return@launch
        }
        // Registration succeeded
        val body = response.body()
        if (response.isSuccessful || body != null) {
            // The event is logged before the login call, so it is recorded even if the later login
            // fails.
            firebaseLogging.logEvent("user", "register", Bundle())
            loginAfterRegister(androidId)
        }
        // Validation errors from the server
        else if (response.code() == 422) {
            // The body is decoded as JSON into a ValidationError, and a parse failure there yields
            // null.
            val errorBody = response.errorBody() ?: return@launch
            val validationError = parseErrorBody(errorBody)
            if (validationError != null) handleValidationErrors(validationError, context)
            showProgress(false)
        }
        // Some other server error
        else {
            view?.onRegisterError()
            showProgress(false)
        }
    }

    private fun loadValuesFromBundle(bundle: Bundle) {
        // Each missing string key becomes an empty string, so language also loses its "en" default
        // when the Bundle has no "language" entry.
        email = bundle.getString("email", "")
        password = bundle.getString("password", "")
        username = bundle.getString("username", "")
        firstName = bundle.getString("firstname", "")
        lastName = bundle.getString("lastname", "")
        language = bundle.getString("language", "")
        // The vehicle step stores -1 when no brand was picked; getInt gives 0 when the key is missing.
        brandId = bundle.getInt("brand_id")
        model = bundle.getString("model", "")
        type = bundle.getString("vehicle_type", "")
    }

    private fun loginAfterRegister(androidId: String) = GlobalScope.launch(Dispatchers.Main + job) {
        val response = apiManager.login(email, password)
        // Network issue
        if (response == null) {
            view?.onNetworkError()
            showProgress(false)
            return@launch
        }

        val token = response.body()
        // Successfully logged in
        if (response.isSuccessful && token != null) {
            loadUserFromNetwork(token, androidId)
            // loadUserFromNetwork only launches a new coroutine, so this callback runs before the
            // user has been fetched and saved.
            view?.onRegisterSuccess()
        }
        // Validation error or server error
        else {
            view?.onNetworkError()
            showProgress(false)
        }
    }

    suspend fun loadUserFromNetwork(token: ApiToken, androidId: String) = GlobalScope.launch(Dispatchers.Main + job) {
        // The token is stored before the profile request and cleared again if no user comes back,
        // so a failed load does not leave a token behind.
        preferences.set("keyAccessToken", token.accessToken)

        // See if we are able to load the user
        val user = apiProfile.getUser()
        if (user == null) {
            // Remove token if we failed to get user
            preferences.set("keyAccessToken", "")
            view?.onNetworkError()
            showProgress(false)
            return@launch
        }

        // Set basic preferences
        preferences.set("keyEmail", email)
        preferences.set("userId", user.id.toString())
        preferences.set("keyLocale", user.language)
        // Setting this timestamp to 0 makes the user-groups data look never synced.
        preferences.set("keyTimestampUserGroups", 0L)

        syncToken(androidId)
        firebaseLogging.logEvent("user", "login", Bundle())
        // The flag passed is true when the account is not yet confirmed.
        view?.onLoginAfterRegisterSuccess(!user.confirmed)
        showProgress(false)
    }

    private fun syncToken(androidId: String) {
        val instanceFirebase = FirebaseInstanceId.getInstance()
        // The instance ID is fetched asynchronously, and the refresh runs only if an access token
        // is still stored when the result arrives.
        instanceFirebase.instanceId.addOnSuccessListener { instanceIdResult ->
            if (preferences.has("keyAccessToken")) {
                GlobalScope.launch(Dispatchers.Main + job) {
                    apiProfile.refreshToken(instanceIdResult.token, androidId)
                }
            }
        }
    }

    /*
     * Internal
     */

    private fun parseErrorBody(errorBody: ResponseBody): ValidationError? {
        var validationError: ValidationError? = null
        // Any exception from Gson is swallowed and null is returned, so the caller skips the
        // toasts but still hides progress.
        try {
            validationError = gson.fromJson(errorBody.charStream(), ValidationError::class.java)
        } catch (ex: Exception) {
        }
        return validationError
    }

    private fun handleValidationErrors(validationError: ValidationError, context: Context) {
        validationError.errors.forEach {
            // Only the first message of each error entry is shown; for example, an entry mapping
            // email to two messages produces a single toast.
            Toast.makeText(context, it.value[0], Toast.LENGTH_SHORT).show()
        }
        view?.onRegisterValidationError()
    }

    /*
     * User preferences
     */

    override fun onFotNewsletterToggled(accepted: Boolean) {
        // Each toggle handler only stores the value, and nothing is sent until the register button
        // is clicked.
        fotNewsAccepted = accepted
    }

    override fun onBrandNewsletterToggled(accepted: Boolean) {
        brandNewsAccepted = accepted
    }

    override fun onPartnerNewsletterToggled(accepted: Boolean) {
        partnerNewsAccepted = accepted
    }

    override fun onAcceptConditions(accepted: Boolean) {
        termsAccepted = accepted
    }

    override fun onAcceptPrivacy(accepted: Boolean) {
        privacyAccepted = accepted
    }

    override fun onAcceptPersonalisation(accepted: Boolean) {
        personalisationAccepted = accepted
    }

}
