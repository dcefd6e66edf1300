/*
 * Presenter for the categories screen; onAttach only calls the base class, so it adds no behavior.
 */
package com.welsalor.freeontour.main.routes.waypoint.add.categories

import com.welsalor.freeontour.base.AbsBasePresenter

class CategoriesPresenter : AbsBasePresenter<CategoriesMvp.View>(), CategoriesMvp.Presenter {

    override fun onAttach(view: CategoriesMvp.View) {
        super.onAttach(view)
    }

}
