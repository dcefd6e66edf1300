/*
 * Sets the contract between the card screen and its presenter: the presenter drives the display
 * through View's show methods, and the view forwards user actions back to Presenter.
 */
package com.welsalor.freeontour.main.profile.card.details

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import kotlinx.coroutines.Job

interface CardMvp {
    interface View : BaseView {
        fun showAddCard()
        fun showUnactivatedCard(logo: String?, name: String)
        fun showCard(logo: String?, number: String, name: String, expiry: String)
        fun onAddCard()
        fun onEditCard()
        fun broadcastMembercardRemoved()
        fun showError(message: String)
        fun showMenu()
    }
    interface Presenter : BasePresenter<View> {
        fun isTablet(): Boolean
        fun onAddCard()
        fun onEditCard()
        /**
         * Returns the started coroutine's Job, or null if none is started, so callers can cancel
         * or wait on the unlink.
         */
        fun onUnlinkCard(): Job?
        fun showUnlinkMenu()
    }
}
