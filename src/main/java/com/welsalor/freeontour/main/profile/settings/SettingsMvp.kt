/*
 * Defines the contract between the settings screen and its presenter. The view only renders field
 * values, validation errors, dropdowns, prompts and progress, while the presenter receives every
 * field edit, toggle and click and decides what the view shows next. Dropdowns are paired: a click
 * method such as onLanguageClicked sits beside a show method such as showLanguageDropdown, and the
 * chosen row comes back as a position. Sign-out is split into onSignOutClicked and
 * onSignOutConfirm, with showSignOutPrompt on the view side between them.
 */
package com.welsalor.freeontour.main.profile.settings

import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface SettingsMvp {
    interface View : BaseNetworkView, Progressable {
        fun setFirstName(firstName: String?)
        fun setLastName(lastName: String?)
        fun setEmail(email: String?)
        fun setHideLastName(checked: Boolean)
        fun setNewsletter(checked: Boolean)
        fun setFrequency(frequency: String)
        fun setLanguage(language: String?)

        fun showConfirmationMessage(show: Boolean)
        fun dismissPopups()
        fun notifyProfileUpdated()
        fun restartApp()
        fun showVersionInfo(versionInfo: String)
        fun showMessage(message: String)

        fun showLanguageDropdown()
        fun showFrequencyDropdown()
        fun onFirstNameError(message: String?)
        fun onLastNameError(message: String?)
        fun onEmailError(message: String?)
        /**
         * Unlike the name and email error setters, the password error setters take a non-null
         * message.
         */
        fun onPasswordError(message: String)
        fun onConfirmPasswordError(message: String)
        fun showSignOutPrompt()
    }

    interface Presenter : BaseNetworkPresenter<View> {
        fun isTablet(): Boolean
        fun hasSavedDevice(): Boolean
        fun getSavedNavigationDevice(): String?
        fun onSave(): Job
        fun removeSavedNavigationDevice()
        fun onNewsToggled(checked: Boolean)
        fun onHideLastNameChanged(checked: Boolean)

        fun onFirstNameChanged(newFirstName: String)
        fun onLastNameChanged(newLastName: String)
        fun onPasswordChanged(newPassword: String)
        fun onPasswordConfirmChanged(newPasswordConfirm: String)
        fun onEmailChanged(newEmail: String)

        fun onFrequencyClicked()
        /**
         * position is an index into the row list shown by showFrequencyDropdown, not the frequency
         * text itself.
         */
        fun onFrequencyChanged(position: Int)

        fun onLanguageClicked()
        fun onLanguageChanged(position: Int)
        fun onSignOutClicked()
        fun onSignOutConfirm()
    }
}
