/*
 * Reveals the sheet's delete entry when init gets true for the own-route flag; on false, or with
 * no attached view, it does nothing.
 */
package com.welsalor.freeontour.main.routes.details.more_bottom_sheet

import com.welsalor.freeontour.base.AbsBasePresenter

class MoreMenuBottomSheetPresenter : AbsBasePresenter<MoreMenuBottomSheetMvp.View>(), MoreMenuBottomSheetMvp.Presenter {
    override fun init(isOwnRoute: Boolean) {
        if (isOwnRoute) {
            getView()?.setDeleteVisible()
        }
    }
}
