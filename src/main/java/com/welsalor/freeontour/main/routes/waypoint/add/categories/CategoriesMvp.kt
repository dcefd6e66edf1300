/*
 * Contract that pairs the categories view with its presenter; neither interface adds members to
 * its base.
 */
package com.welsalor.freeontour.main.routes.waypoint.add.categories

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface CategoriesMvp {

    interface View : BaseView {

    }

    interface Presenter: BasePresenter<View> {

    }

}
