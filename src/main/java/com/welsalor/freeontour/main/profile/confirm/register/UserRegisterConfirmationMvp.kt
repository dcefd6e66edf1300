/*
 * The view–presenter contract for the registration confirmation screen. The view offers mail and
 * toast actions and the presenter reacts to clicks. resendEmailClick returns its launched
 * coroutine.
 */
package com.welsalor.freeontour.main.profile.confirm.register

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

import kotlinx.coroutines.Job

interface UserRegisterConfirmationMvp {
    interface View : BaseView {
        fun showOpenEmail()

        fun openMail()

        fun showSentUnsuccessfully()

        fun showSentSuccessfully()
    }

    interface Presenter : BasePresenter<View> {
        fun openMailClick()
        fun resendEmailClick(): Job

        /**
         * The returned Boolean serves as the toolbar menu click result.
         */
        fun onContinue(): Boolean
        fun onClose()
    }
}
