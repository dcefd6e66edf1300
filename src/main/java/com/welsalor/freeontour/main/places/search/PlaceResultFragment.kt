/*
 * Hosts the search results list and connects it to the injected presenter. On view creation it
 * reads the camping flag from the arguments. It then gives the RecyclerView an adapter and
 * load-more callbacks backed by the presenter, passes the flag on, attaches itself and starts a
 * search. While resumed it registers queryReceiver for "action_search_place", and each broadcast
 * re-runs the search with the query from its intent. The presenter drives the screen back through
 * list refresh, the progress and empty-state toggles, and navigation to the details screen.
 */
package com.welsalor.freeontour.main.places.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.onLoadMore
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import android.content.Intent
import kotlinx.android.synthetic.main.fragment_places_search.*
import org.koin.android.ext.android.inject

class PlaceResultFragment : BaseFragment(), PlaceResultMvp.View{
    override val presenter by inject<PlaceResultMvp.Presenter>()

    private var isCamping: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_places_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stays false when there are no arguments or the key is absent.
        arguments?.let { isCamping = it.getBoolean("bundle_is_camping", false) }

        recycler_places_search.layoutManager = LinearLayoutManager(context)
        recycler_places_search.adapter = PlaceResultAdapter(presenter)
        recycler_places_search.onLoadMore(presenter::shouldLoadNextPage, presenter::loadNextPage)

        // The flag is passed before onAttach and the first searchPlace call, so that search
        // already has it.
        presenter.setIsCamping(isCamping)
        presenter.onAttach(this)
        presenter.searchPlace("")
    }

    override fun notifyDataSetChanged() {
        // The `?.` chain skips the refresh when the fragment has no view or the list has no
        // adapter.
        recycler_places_search?.adapter?.notifyDataSetChanged()
    }

    override fun exit() {
        activity?.finish()
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so queries broadcast while the fragment is
        // paused are not received.
        context?.register(queryReceiver, "action_search_place")
    }

    override fun onPause() {
        super.onPause()
        context?.unregister(queryReceiver)
    }

    override fun showProgress(show: Boolean) {
        progress?.show(show)
    }

    override fun showEmptyView(show: Boolean) {
        empty_places_search?.show(show)
    }

    override fun openDetailsActivity(id: Long, isCamping: Boolean) {
        val intent = Intent(activity, CampingDetailsActivity::class.java)
        intent.putExtra("bundle_camping_pitch_id", id)
        intent.putExtra("bundle_is_camping", isCamping)
        // A negative request code means no result is delivered back to onActivityResult.
        startActivityForResult(intent, -1)
    }

    /**
     * A null intent or a missing extra passes a null query, which searchPlace accepts.
     */
    private val queryReceiver = broadcastReceiver { _, intent ->
        presenter.searchPlace(intent?.getStringExtra("bundle_search_query"))
    }

}
