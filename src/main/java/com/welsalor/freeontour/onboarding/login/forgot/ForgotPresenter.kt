/*
 * Keeps the latest email and, on reset, validates it, calls the API on the main dispatcher and
 * maps the result to a toast or a field error. Every reset coroutine is a child of one Job that
 * onDetach cancels, so a pending reset stops touching the view after detach.
 */
package com.welsalor.freeontour.onboarding.login.forgot

import android.content.Context
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiProfileManager
import com.welsalor.freeontour.utils.TextValidator
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ForgotPresenter(
    private val api: ApiProfileManager,
    private val validator: TextValidator,
    private val context: Context
) : AbsBasePresenter<ForgotMvp.View>(), ForgotMvp.Presenter {

    private var email: String = ""
    /**
     * This job is never recreated, so after onDetach cancels it, any later launch with it as
     * parent starts already cancelled.
     */
    private val job: CompletableJob = Job()

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    override fun onEmailChanged(newEmail: String) {
        email = newEmail
        view?.setEmailError(null)
    }

    override fun onResetClicked(): Job = GlobalScope.launch(Dispatchers.Main + job) {
        if (!validateEmail()) return@launch

        view?.showProgress(true)
        // A null response is treated as no connection below.
        val response = api.resetPassword(email)
        view?.showProgress(false)

        val success = context.getString(R.string.message_password_reset)
        // A null response gives the no-internet toast. A successful one gives the success toast
        // and then exit. Any other response gives an empty string, which becomes the
        // email-does-not-exist field error.
        val message = when {
            response == null -> context.getString(R.string.error_no_internet)
            response.isSuccessful -> success
            else -> ""
        }

        if (message.isEmpty()) view?.setEmailError(context.getString(R.string.error_email_does_not_exist))
        else view?.showMessage(message)

        // The message is compared with the success text, so only a successful reset closes the
        // dialog.
        if (message == success) view?.exit()
    }

    override fun onClose() {
        view?.exit()
    }

    private fun validateEmail(): Boolean {
        val isEmailValid = validator.isEmailValid(email)
        // A null error clears the field's message when the email is valid.
        val emailError = if (isEmailValid) null else context.getString(R.string.error_invalid_email)
        view?.setEmailError(emailError)
        return isEmailValid
    }
}
