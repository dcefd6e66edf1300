/*
 * Contract for the legal screen: the presenter takes three button clicks, and the view opens the
 * URLs it passes back.
 */
package com.welsalor.freeontour.main.impressum

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface ImpressumActivityMvp {

    interface Presenter : BasePresenter<View> {
        fun onPrivacyCliked()
        fun onTermsCliked()
        fun onLegalCliked()
    }

    interface View : BaseView {
        fun openWebUrl(urlString: String)
    }
}
