/*
 * Contract for the card confirmation dialog. The presenter chooses between the open-mail prompt
 * and the confirmed message, and routes both actions back to the view.
 */
package com.welsalor.freeontour.main.profile.card.confirm

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface ConfirmationMvp {

    interface View : BaseView {
        fun showOpenEmail()

        fun showConfirmed(brand: String?)

        fun openMail()
    }

    interface Presenter : BasePresenter<View> {

        fun openMailClick()

        fun onClose()

    }
}
