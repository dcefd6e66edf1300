/*
 * Defines the contract between the registration preferences screen and its presenter. The
 * presenter receives every switch change and the register request, and reports outcomes back
 * through the View callbacks: success, network error, register error, validation error, a URL to
 * open, or login after registration.
 */
package com.welsalor.freeontour.onboarding.register.preferences

import android.content.Context
import android.os.Bundle
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface RegisterPreferencesMvp {

    interface View : BaseView, Progressable {

        fun onRegisterSuccess()

        fun onNetworkError()

        fun onRegisterError()

        fun onRegisterValidationError()

        fun openUrl(url: String)

        fun onLoginAfterRegisterSuccess(userConfirmed: Boolean)
    }

    interface Presenter : BasePresenter<View> {

        fun onFotNewsletterToggled(accepted: Boolean)

        fun onBrandNewsletterToggled(accepted: Boolean)

        fun onPartnerNewsletterToggled(accepted: Boolean)

        fun onAcceptConditions(accepted: Boolean)

        fun onAcceptPrivacy(accepted: Boolean)

        fun onAcceptPersonalisation(accepted: Boolean)

        /**
         * Returns the coroutine `Job` that performs the registration, so a caller can track or
         * cancel it.
         */
        fun onRegisterClicked(bundle: Bundle, androidId: String, context: Context): Job
    }
}
