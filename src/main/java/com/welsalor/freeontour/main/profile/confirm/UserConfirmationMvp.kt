/*
 * Pairs the confirmation screen's display calls with the user actions its presenter handles; the
 * resend action returns the launched coroutine's Job.
 */
package com.welsalor.freeontour.main.profile.confirm

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import kotlinx.coroutines.Job

interface UserConfirmationMvp {

  interface View : BaseView {

    fun openMail()
    fun showOpenEmail()
    fun showSentUnsuccessfully()
    fun showSentSuccessfully()
  }

  interface Presenter : BasePresenter<View> {

    fun openMailClick()
    fun resendEmailClick(): Job
    fun onContinue(): Boolean
    fun onClose()
  }
}
