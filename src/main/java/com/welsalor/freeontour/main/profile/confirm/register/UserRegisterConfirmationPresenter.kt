/*
 * The presenter makes the view bind its buttons when it attaches and forwards the open-mail click.
 * It resends the confirmation email in a coroutine on the main dispatcher and reports success or
 * failure back to the view. Both close and continue end by asking the view to exit.
 */
package com.welsalor.freeontour.main.profile.confirm.register

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiProfileManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UserRegisterConfirmationPresenter(
        private val api: ApiProfileManager
) : AbsBasePresenter<UserRegisterConfirmationMvp.View>(), UserRegisterConfirmationMvp.Presenter {

    /**
     * This is the parent of every resend coroutine, so cancelling it cancels any request still
     * running.
     */
    private val job = Job()

    override fun onAttach(view: UserRegisterConfirmationMvp.View) {
        super.onAttach(view)

        view.showOpenEmail()
    }

    override fun openMailClick() {
        view?.openMail()
    }

    override fun resendEmailClick(): Job = GlobalScope.launch(Dispatchers.Main + job) {
        val response = api.resendEmailConfirmation()

        // A null response counts as a failure, the same as an unsuccessful HTTP status.
        if (response != null && response.isSuccessful) {
            view?.showSentSuccessfully()
        } else {
            view?.showSentUnsuccessfully()
        }
    }

    override fun onClose() {
        view?.exit()
    }

    override fun onContinue(): Boolean {
        view?.exit()
        return true
    }
}
