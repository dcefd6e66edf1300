/*
 * Handles partner search input: each non-null query is logged as a search event and then handed
 * back to the view to be broadcast, and closing the search makes the view exit.
 */
package com.welsalor.freeontour.main.partners.search

import android.os.Bundle
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.firebase.FirebaseLogging

class PartnerSearchPresenter(private val firebaseLogging: FirebaseLogging):
        AbsBasePresenter<PartnerSearchMvp.View>(),
        PartnerSearchMvp.Presenter {

    override fun onQuerySubmit(query: String?) {
        if (query != null) {
            val bundle = Bundle()
            bundle.putString("query", query)
            firebaseLogging.logEvent("search", "partners", bundle)
            view?.broadcastQuery(query)
        }
    }

    override fun onSearchClose() {
        view?.exit()
    }
}
