/*
 * Contract for the intro screen: an empty view and a presenter that stores the first-boot flag.
 */
package com.welsalor.freeontour.first_boot

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface FirstBootCarouselMvp {
    interface View: BaseView {

    }

    interface Presenter: BasePresenter<View> {
        fun setFirstBoot(isFirstBoot: Boolean)
    }
}
