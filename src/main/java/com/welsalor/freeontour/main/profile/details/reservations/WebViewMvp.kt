/*
 * Contract between the web page screen and its presenter: the view adds nothing to BaseView, and
 * onClose is the only action the presenter adds.
 */
package com.welsalor.freeontour.main.profile.details.reservations

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface WebViewMvp {

    interface View : BaseView

    interface Presenter : BasePresenter<View> {

        fun onClose()
    }
}
