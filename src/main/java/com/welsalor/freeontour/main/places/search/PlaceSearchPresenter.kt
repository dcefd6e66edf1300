/*
 * Presenter for place search. On attach it reads the mode once, embeds results and picks the hint.
 * Each non-null query is logged as a "search" event, labelled campings or pitches, and then
 * broadcast through the view.
 */
package com.welsalor.freeontour.main.places.search

import android.os.Bundle
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.firebase.FirebaseLogging

class PlaceSearchPresenter(
    private val firebaseLogging: FirebaseLogging
) : AbsBasePresenter<PlaceSearchMvp.View>(), PlaceSearchMvp.Presenter {
    override fun onAttach(view: PlaceSearchMvp.View) {
        super.onAttach(view)
        with (view) {
            val isCamping = isCamping
            showSearchFragment(isCamping)
            setQueryHint(if (isCamping) R.string.hint_search_campings else R.string.hint_search_pitches)
        }
    }

    override fun onQuerySubmit(query: String?) {
        // A null query is dropped without logging or broadcasting.
        query?.let {
            val bundle = Bundle().apply {
                putString("query", query)
            }
            firebaseLogging.logEvent(
                "search",
                if (view?.isCamping == true) "campings" else "pitches",
                bundle
            )
            view?.broadcastQuery(query)
        }
    }

    override fun onSearchClose() {
        view?.exit()
    }
}
