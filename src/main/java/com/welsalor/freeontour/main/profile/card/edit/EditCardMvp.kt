/*
 * Defines the card edit screen's contract. The presenter handles close, menu and unlink events,
 * and the view shows the card, progress, the menu and errors and broadcasts removal. onUnlink
 * returns a coroutine Job so the caller can track or cancel the work.
 */
package com.welsalor.freeontour.main.profile.card.edit

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface EditCardMvp {

    interface Presenter : BasePresenter<View> {
        fun onClose()
        fun onMenuClick()
        fun onUnlink(): Job
    }

    interface View : BaseView, Progressable {
        fun showUnactivatedCard(logo: String?, name: String)
        fun showCard(logo: String?, number: String, name: String, expiry: String)
        fun showMenu()
        fun broadcastMembercardRemoved()
        fun showError(message: String)
    }
}
