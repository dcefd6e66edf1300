/*
 * Contract for route search: the presenter takes queries and close requests, and the view shows
 * the results fragment and broadcasts queries.
 */
package com.welsalor.freeontour.main.routes.search

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView

interface RouteSearchMvp {

    interface View : BaseView {
        fun showSearchFragment()
        fun broadcastQuery(query: String)
    }

    interface Presenter : BasePresenter<View> {
        fun onQuerySubmit(query: String?)
        fun onSearchClose()
    }
}
