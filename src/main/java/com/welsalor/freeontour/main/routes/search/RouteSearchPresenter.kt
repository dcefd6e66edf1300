/*
 * Drives the route search screen: attaching at once shows the results fragment, and each non-null
 * query is logged as a search event and then broadcast through the view.
 */
package com.welsalor.freeontour.main.routes.search

import android.os.Bundle

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.firebase.FirebaseLogging

class RouteSearchPresenter(
    private val firebaseLogging: FirebaseLogging
) : AbsBasePresenter<RouteSearchMvp.View>(), RouteSearchMvp.Presenter {

    override fun onAttach(view: RouteSearchMvp.View) {
        super.onAttach(view)
        view.showSearchFragment()
    }

    override fun onQuerySubmit(query: String?) {
        // Null queries are dropped without logging.
        query?.let {
            firebaseLogging.logEvent("search", "routes", Bundle().apply { putString("query", query) })
            view?.broadcastQuery(query)
        }
    }

    override fun onSearchClose() {
        view?.exit()
    }
}
