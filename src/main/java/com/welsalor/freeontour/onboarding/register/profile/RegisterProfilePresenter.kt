/*
 * Holds the registration profile form's values as the user edits them, validates them locally and
 * checks username and email availability against the server. Each change handler stores the new
 * value and clears that field's error on the view. validateInput checks all fields at once and
 * returns a Bundle of every value only when all pass. The availability checks run as coroutines on
 * the main dispatcher under one shared Job, which onDetach cancels so pending checks stop when the
 * view goes away.
 */
package com.welsalor.freeontour.onboarding.register.profile

import android.content.Context
import android.os.Bundle
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiAuthenticationManager
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.utils.TextValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class RegisterProfilePresenter(
    private val context: Context,
    private val validator: TextValidator,
    private val apiManager: ApiAuthenticationManager
) : AbsBasePresenter<RegisterProfileMvp.View>(), RegisterProfileMvp.Presenter {

    /**
     * Parent of every coroutine launched here. cancelChildren in onDetach stops in-flight checks
     * but leaves this Job active, so checks started after a later attach still run.
     */
    private val job = Job()

    private var username = ""
    private var firstName = ""
    private var lastName = ""
    private var email = ""
    private var password = ""
    /**
     * Stays "en" until a dropdown choice replaces it.
     */
    private var language = "en"

    override fun onDetach() {
        // Cancels pending checks before detaching so none of them reaches its view updates
        // afterwards.
        job.cancelChildren()
        getView()?.dismissPopups()
        super.onDetach()
    }

    override fun onUsernameChanged(newUsername: String) {
        this.username = newUsername
        getView()?.onUsernameError(null, false)
    }

    override fun onFirstNameChanged(newFirstName: String) {
        this.firstName = newFirstName
        getView()?.onFirstNameError(null, false)
    }

    override fun onLastNameChanged(newLastName: String) {
        this.lastName = newLastName
        getView()?.onLastNameError(null, false)
    }

    override fun onEmailChanged(newEmail: String) {
        this.email = newEmail
        getView()?.onEmailError(null, false)
    }

    override fun onLanguageClicked() {
        getView()?.showLanguageDropdown()
    }

    override fun onLanguageChanged(position: Int) {
        // Maps the dropdown position to a language code; for example, position 1 stores "nl", and
        // any position outside 0 to 2 stores an empty string.
        language = when (position) {
            0 -> "de"
            1 -> "nl"
            2 -> "en"
            else -> ""
        }
        // The !! throws if supportedLanguages yields null for this position.
        getView()?.setLanguage(ApiUser.supportedLanguages[position]!!)
        getView()?.onLanguageError(null)
    }

    override fun onPasswordChanged(newPassword: String) {
        this.password = newPassword
        getView()?.onPasswordError(null, true)
    }

    override fun validateInput(): Bundle? {
        // Every check runs without stopping early, so all invalid fields show their errors
        // together; for example, a bad first name and a bad email both get messages and null is
        // returned.
        var areInputsValid = true
        if (!validator.isNameValid(lastName)) {
            getView()?.onLastNameError(context.getString(R.string.error_invalid_name), true)
            areInputsValid = false
        }
        if (!validator.isNameValid(firstName)) {
            getView()?.onFirstNameError(context.getString(R.string.error_invalid_name), true)
            areInputsValid = false
        }
        if (!validator.isUsernameValid(username)) {
            getView()?.onUsernameError(context.getString(R.string.error_invalid_username), true)
            areInputsValid = false
        }
        if (!validator.isPasswordValid(password)) {
            getView()?.onPasswordError(context.getString(R.string.error_invalid_password), true)
            areInputsValid = false
        }
        if (!validator.isEmailValid(email)) {
            getView()?.onEmailError(context.getString(R.string.error_invalid_email), true)
            areInputsValid = false
        }
        return if (areInputsValid) {
            // These keys are how the values reach the reader of the Bundle, which must use the
            // same names.
            Bundle().apply {
                putString("email", email)
                putString("password", password)
                putString("username", username)
                putString("firstname", firstName)
                putString("lastname", lastName)
                putString("language", language)
            }
        } else {
            null
        }
    }

    /**
     * Runs when focus changes and acts only once the field has lost focus and is non-empty. An
     * invalid format is reported locally without a request. A null response counts as a network
     * failure and an unsuccessful one as a taken username.
     */
    override fun checkUsername(hasFocus: Boolean) = GlobalScope.launch(Dispatchers.Main + job) {
        if (hasFocus) return@launch
        if (username.isEmpty()) return@launch
        if (!validator.isUsernameValid(username)) {
            getView()?.onUsernameError(
                context.getString(R.string.error_invalid_username),
                false
            )
            return@launch
        }
        val response = apiManager.checkUsername(username)
        if (response == null) {
            getView()?.onNetworkError()
            return@launch
        }
        if (!response.isSuccessful) {
            getView()?.onUsernameError(
                context.getString(R.string.error_username_already_taken),
                false
            )
        } else {
            getView()?.onUsernameValid(false)
        }
    }

    /**
     * Follows the same flow as checkUsername for the email field and ends in onEmailValid when the
     * server accepts the address.
     */
    override fun checkEmail(hasFocus: Boolean) = GlobalScope.launch(Dispatchers.Main + job) {
        if (hasFocus) return@launch
        if (email.isEmpty()) return@launch
        if (!validator.isEmailValid(email)) {
            getView()?.onEmailError(context.getString(R.string.error_invalid_email), false)
            return@launch
        }
        val response = apiManager.checkEmail(email)
        if (response == null) {
            getView()?.onNetworkError()
            return@launch
        }
        if (!response.isSuccessful) {
            getView()?.onEmailError(context.getString(R.string.error_email_already_taken), false)
        } else {
            getView()?.onEmailValid()
        }
    }

    /**
     * Checks email, then username. An empty value for either runs validateInput to show local
     * errors and stops, so an empty email means the username is never checked. A network failure
     * on the email check still lets the username check run.
     */
    override fun checkIfEmailAndUsernameExist() = GlobalScope.launch(Dispatchers.Main + job) {
        if (email.isEmpty()) {
            validateInput()
            return@launch
        }
        val emailResponse = apiManager.checkEmail(email)
        if (emailResponse == null) {
            getView()?.onNetworkError()
        } else {
            // Errors here pass true as the second argument, unlike the false used by the
            // focus-loss checks.
            if (!emailResponse.isSuccessful) {
                getView()?.onEmailError(
                    context.getString(R.string.error_email_already_taken),
                    true
                )
            } else {
                getView()?.onEmailValid()
            }
        }
        if (username.isEmpty()) {
            validateInput()
            return@launch
        }
        val usernameResponse = apiManager.checkUsername(username)
        if (usernameResponse == null) {
            getView()?.onNetworkError()
        } else {
            if (!usernameResponse.isSuccessful) {
                getView()?.onUsernameError(
                    context.getString(R.string.error_username_already_taken),
                    true
                )
            } else {
                getView()?.onUsernameValid(true)
            }
        }
    }
}
