/*
 * Defines the MVP contract between the registration profile screen and its presenter. The View
 * methods are the rendering callbacks the presenter calls, and the Presenter methods are the input
 * events the fragment forwards. The check methods return a nullable coroutine Job, and the
 * fragment ignores it.
 */
package com.welsalor.freeontour.onboarding.register.profile

import android.os.Bundle
import android.widget.EditText
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface RegisterProfileMvp {
    interface View : BaseView, Progressable {
        fun onNetworkError()

        fun showLanguageDropdown()
        fun setLanguage(language: String)

        fun dismissPopups()

        fun onUsernameError(message: String?, requestFocus: Boolean)
        fun onFirstNameError(message: String?, requestFocus: Boolean)
        fun onLastNameError(message: String?, requestFocus: Boolean)
        fun onEmailError(message: String?, requestFocus: Boolean)
        fun onPasswordError(message: String?, requestFocus: Boolean)
        fun onLanguageError(message: String?)

        fun onEmailValid()
        /**
         * true means the check came from Continue. Only then may the view move on to the next
         * step.
         */
        fun onUsernameValid(clickedContinue: Boolean)

        fun setLanguageOnStart()

        fun showCheckIcon(editText: EditText?)
        fun hideCheckIcon(editText: EditText?)
    }

    interface Presenter : BasePresenter<View> {
        /**
         * hasFocus is the raw focus state from the field's focus listener.
         */
        fun checkEmail(hasFocus: Boolean): Job?
        fun checkUsername(hasFocus: Boolean): Job?

        fun checkIfEmailAndUsernameExist(): Job?

        fun onUsernameChanged(newUsername: String)
        fun onFirstNameChanged(newFirstName: String)
        fun onLastNameChanged(newLastName: String)
        fun onEmailChanged(newEmail: String)
        fun onPasswordChanged(newPassword: String)
        fun onLanguageClicked()
        fun onLanguageChanged(position: Int)

        /**
         * Returns the arguments for the next step. A null or empty result keeps the user on this
         * screen.
         */
        fun validateInput(): Bundle?
    }
}
