/*
 * MVP contract for the more-menu bottom sheet: the presenter's init takes the own-route flag, and
 * the view can reveal its delete entry.
 */
package com.welsalor.freeontour.main.routes.details.more_bottom_sheet

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface MoreMenuBottomSheetMvp {
    interface View : BaseView {
        fun setDeleteVisible()
    }

    interface Presenter : BasePresenter<View> {
        fun init(isOwnRoute: Boolean)
    }
}
