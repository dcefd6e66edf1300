/*
 * Declares the contract between a login view and its presenter: the presenter receives field
 * edits, focus-driven validation and button taps, and answers through the view's error,
 * button-state and navigation callbacks.
 */
package com.welsalor.freeontour.unauthorised

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import kotlinx.coroutines.Job

interface CarouselMvp {

    interface View : BaseView {
        fun setEmailError(message: String?)

        fun setPasswordError(message: String?)

        fun enableLoginButton(enabled: Boolean)

        fun showPasswordReset()

        fun openRegisterScreen()

        fun onLoginSuccess(confirmed: Boolean)
        fun onLoginError()
        fun onNetworkError()
    }

    interface Presenter : BasePresenter<View> {

        /**
         * hasFocus tells the presenter whether the field gained or lost focus.
         */
        fun validateEmail(hasFocus: Boolean)

        fun validatePassword(hasFocus: Boolean)

        fun onEmailChanged(newEmail: String?)

        fun onPasswordChanged(newPassword: String?)

        fun onForgotPasswordClicked()

        fun onRegisterClicked()

        /**
         * Returns the coroutine Job it starts, so the caller can cancel or join the login attempt.
         */
        fun onLoginClicked(androidId: String): Job
    }

}
