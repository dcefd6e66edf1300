/*
 * Defines the contract between the place-search view and its presenter: the view supplies the mode
 * and shows results, and the presenter handles queries.
 */
package com.welsalor.freeontour.main.places.search

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface PlaceSearchMvp {

    interface View : BaseView {
        val isCamping: Boolean
        fun showSearchFragment(isCamping: Boolean)
        fun setQueryHint(id: Int)
        fun broadcastQuery(query: String)
    }

    interface Presenter : BasePresenter<View> {
        fun onQuerySubmit(query: String?)
        fun onSearchClose()
    }
}
