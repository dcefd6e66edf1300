/*
 * Closes the screen: onClose asks the attached view to exit, and does nothing while no view is
 * attached.
 */
package com.welsalor.freeontour.main.profile.details.reservations

import com.welsalor.freeontour.base.AbsBasePresenter

class WebViewPresenter : AbsBasePresenter<WebViewMvp.View>(), WebViewMvp.Presenter {

    override fun onClose() {
        view?.exit()
    }
}
