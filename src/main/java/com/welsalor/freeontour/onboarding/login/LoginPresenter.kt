/*
 * Drives the login screen: it keeps the typed email and password, checks them with TextValidator
 * on focus loss and on login, and reports errors to the view. A login click calls the
 * authentication API on the main dispatcher. On success, a second coroutine stores the access
 * token, fetches the user profile and saves its fields to Preferences. It then sends the Firebase
 * instance token to the backend and tells the view to proceed. Every coroutine is a child of job,
 * which onDetach cancels.
 */
package com.welsalor.freeontour.onboarding.login

import android.content.Context
import android.os.Bundle
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.network.model.ApiToken
import com.welsalor.freeontour.system.Preferences
import com.welsalor.freeontour.utils.TextValidator
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginPresenter(
    private val preferences: Preferences,
    private val context: Context,
    private val validator: TextValidator,
    private val apiManager: ApiAuthenticationManager,
    private val apiProfile: ApiProfileManager,
    private val firebaseLogging: FirebaseLogging
) : AbsBasePresenter<LoginMvp.View>(), LoginMvp.Presenter {

    /**
     * Parent of every coroutine this presenter launches, so cancelling it stops pending login,
     * profile and token-sync work.
     */
    private val job: CompletableJob = Job()
    private var email = ""
    private var password = ""

    override fun onAttach(view: LoginMvp.View) {
        super.onAttach(view)
        view.showVersionInfo("3.4.25-production")
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onEmailChanged(newEmail: String) {
        // Each edit clears the shown email error; it is checked again only on focus loss or login.
        email = newEmail
        view?.setEmailError(null)
    }

    override fun onPasswordChanged(newPassword: String) {
        password = newPassword
        view?.setPasswordError(null)
    }

    override fun validateEmail(hasFocus: Boolean) {
        // Runs only when the field loses focus and is non-empty, so leaving an empty field shows
        // no error until login is pressed.
        if (!hasFocus && email.isNotEmpty()) {
            validateEmail()
        }
    }

    override fun validatePassword(hasFocus: Boolean) {
        if (!hasFocus && password.isNotEmpty()) {
            validatePassword()
        }
    }

    override fun onLoginClicked(androidId: String): Job {
        return GlobalScope.launch(Dispatchers.Main + job) {
            // The || short-circuits: with an invalid email the password is not checked, so only
            // the email error appears.
            if (!validateEmail() || !validatePassword()) return@launch
            view?.enableLoginButton(false)
            showProgress(true)
            // A null response counts as a network failure, so the button is re-enabled and
            // progress hidden before returning.
            val response = apiManager.login(email, password) ?: run {
                view?.enableLoginButton(true)
                view?.onNetworkError()
                showProgress(false)
                return@launch
            }
            val token = response.body()
            // An unsuccessful status and an empty body are both reported as a login error.
            if (response.isSuccessful && token != null) {
                loadUserFromNetwork(token, androidId)
            } else {
                view?.enableLoginButton(true)
                view?.onLoginError()
            }
            showProgress(false)
        }
    }

    override fun onForgotPasswordClicked() {
        view?.showPasswordReset()
    }

    override fun onRegisterClicked() {
        view?.openRegisterScreen()
    }

    /**
     * Launches its own child of job and returns without waiting, so onLoginClicked hides progress
     * while the profile request may still be running.
     */
    private suspend fun loadUserFromNetwork(token: ApiToken, androidId: String): Job {
        return GlobalScope.launch(Dispatchers.Main + job) {
            preferences.set("keyAccessToken", token.accessToken)
            val user = apiProfile.getUser() ?: run {
                // If the profile cannot be fetched, the token just stored is overwritten with an
                // empty string.
                preferences.set("keyAccessToken", "")
                view?.enableLoginButton(true)
                view?.onNetworkError()
                return@launch
            }
            preferences.set("keyEmail", email)
            preferences.set("userId", user.id.toString())
            preferences.set("keyLocale", user.language)
            preferences.set("keyTimestampUserGroups", 0L)
            syncToken(androidId)
            firebaseLogging.logEvent("user", "login", Bundle())
            // Passes true when the account is not yet confirmed.
            view?.onLoginSuccess(!user.confirmed)
        }
    }

    // Sends the Firebase instance token to the backend while a user session exists
    private fun syncToken(androidId: String) {
        val firebaseInstance = FirebaseInstanceId.getInstance()
        firebaseInstance.instanceId.addOnSuccessListener(OnSuccessListener<InstanceIdResult> { instanceIdResult ->
            if (preferences.has("keyAccessToken")) {
                GlobalScope.launch(Dispatchers.Main + job) {
                    val newToken = instanceIdResult.token
                    apiProfile.refreshToken(newToken, androidId)
                }
            }
        })
    }

    private fun validateEmail(): Boolean {
        // Shows or clears the email error and returns the result for the guard in onLoginClicked.
        val isValid = validator.isEmailValid(email)
        view?.setEmailError(if (isValid) null else context.getString(R.string.error_invalid_email))
        return isValid
    }

    private fun validatePassword(): Boolean {
        val isValid = validator.isPasswordValid(password)
        view?.setPasswordError(if (isValid) null else context.getString(R.string.error_invalid_password))
        return isValid
    }
}
