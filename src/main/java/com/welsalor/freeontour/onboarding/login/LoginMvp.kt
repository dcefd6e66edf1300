/*
 * Declares the contract between the login screen and its presenter. The View receives field
 * errors, login button state, progress and navigation callbacks. The Presenter receives text
 * edits, focus changes and button clicks from the View.
 */
package com.welsalor.freeontour.onboarding.login

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface LoginMvp {
    interface View : BaseView, Progressable {

        fun onNetworkError()

        fun onLoginError()

        /**
         * shouldConfirmFirst is true when the logged-in account still needs confirmation.
         */
        fun onLoginSuccess(shouldConfirmFirst: Boolean)

        fun setEmailError(errorMessage: String?)

        fun setPasswordError(errorMessage: String?)

        fun enableLoginButton(enable: Boolean)

        fun showPasswordReset()

        fun openRegisterScreen()

        fun showVersionInfo(version: String)
    }

    interface Presenter : BasePresenter<View> {

        fun onEmailChanged(newEmail: String)

        fun onPasswordChanged(newPassword: String)

        fun validateEmail(hasFocus: Boolean)

        fun validatePassword(hasFocus: Boolean)

        /**
         * Returns the launched Job so the caller can wait for or cancel the login attempt.
         */
        fun onLoginClicked(androidId: String): Job

        fun onForgotPasswordClicked()

        fun onRegisterClicked()
    }
}
