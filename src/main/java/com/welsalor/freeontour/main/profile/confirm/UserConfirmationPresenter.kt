/*
 * Handles the confirmation screen's actions. Attaching asks the view to wire its buttons. A resend
 * calls the profile API in a coroutine on the main dispatcher and reports success or failure
 * through the view.
 */
package com.welsalor.freeontour.main.profile.confirm

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiProfileManager
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UserConfirmationPresenter(private val api: ApiProfileManager) : AbsBasePresenter<UserConfirmationMvp.View>(), UserConfirmationMvp.Presenter {

  /**
   * Parent job shared by every resend coroutine, so all of them sit under one handle.
   */
  private val job: CompletableJob = Job()

  override fun onAttach(view: UserConfirmationMvp.View) {
    super.onAttach(view)
    view.showOpenEmail()
  }

  override fun openMailClick() {
    view?.openMail()
  }

  override fun resendEmailClick() = GlobalScope.launch(Dispatchers.Main + job) {
    val response = api.resendEmailConfirmation()

    // A null response and an unsuccessful HTTP response both count as a failed send.
    if (response == null || !response.isSuccessful)
      view?.showSentUnsuccessfully()
    else
      view?.showSentSuccessfully()
  }

  override fun onClose() {
    view?.exit()
  }

  override fun onContinue(): Boolean {
    view?.exit()
    return true
  }
}
