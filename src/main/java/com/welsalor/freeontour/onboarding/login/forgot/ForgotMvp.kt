/*
 * Defines the contract for the forgot-password screen: the view reports edits, reset clicks and
 * close requests, and the presenter answers with errors, progress, messages and exit.
 */
package com.welsalor.freeontour.onboarding.login.forgot

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface ForgotMvp {
    interface Presenter : BasePresenter<View> {
        fun onEmailChanged(newEmail: String)
        fun onResetClicked(): Job
        fun onClose()
    }

    interface View : BaseView, Progressable {
        fun setEmailError(message: String?)
        fun showMessage(message: String)
    }
}
