/*
 * Hosts the partner search list and serves as the presenter's view. It builds the RecyclerView
 * with an adapter that reads everything from the presenter, wires paging, attaches the presenter
 * and starts a first search with an empty query. Later queries arrive as broadcasts carrying
 * bundle_search_query. The presenter then drives the screen back through this view's methods for
 * progress, empty state, list refresh, errors and opening a partner in PartnerActivity.
 */
package com.welsalor.freeontour.main.partners.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseFragment
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.onLoadMore
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.snack
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.partners.details.PartnerActivity
import com.welsalor.freeontour.views.TextViewCompat

import org.koin.android.ext.android.inject

class PartnerResultFragment : BaseFragment(), PartnerResultMvp.View {

    override val presenter: PartnerResultMvp.Presenter by inject()

    /**
     * A null intent or a missing extra passes null to searchPartner.
     */
    private val queryReceiver = broadcastReceiver { _, data ->
        presenter.searchPartner(data?.getStringExtra("bundle_search_query"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_places_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with(view.findViewById<RecyclerView>(R.id.recycler_places_search)) {
            layoutManager = LinearLayoutManager(this@PartnerResultFragment.context)
            adapter = PartnerResultAdapter(presenter)

            // Passes the presenter's paging check and its next-page loader to the onLoadMore
            // extension.
            onLoadMore(
                { presenter.shouldLoadNextPage() },
                { presenter.loadNextPage() }
            )

            addItemDecoration(DividerItemDecoration(this@PartnerResultFragment.context, DividerItemDecoration.VERTICAL))
        }

        // The adapter is set before onAttach, so any list refresh the presenter triggers on attach
        // finds an adapter to notify.
        presenter.onAttach(this)

        view.findViewById<Toolbar>(R.id.toolbar)?.run {
            // Makes the toolbar's search view visible on this screen.
            findViewById<SearchView>(R.id.action_search)?.show(true)
        }

        presenter.searchPartner("")
    }

    override fun notifyDataSetChanged() {
        // Looks the list up through view on every call, so once the view is destroyed this call
        // does nothing.
        view?.findViewById<RecyclerView>(R.id.recycler_places_search)?.adapter?.notifyDataSetChanged()
    }

    override fun exit() {
        // Finishes the whole host activity, not just this fragment.
        activity?.finish()
    }

    override fun onResume() {
        super.onResume()
        // Search queries are only received between onResume and onPause. Broadcasts sent outside
        // that window are lost.
        context?.register(queryReceiver, "action_search_partner")
    }

    override fun onPause() {
        super.onPause()
        // Matches the register call in onResume, so no query reaches the presenter while the
        // fragment is paused.
        context?.unregister(queryReceiver)
    }

    override fun showProgress(show: Boolean) {
        view?.findViewById<ProgressBar>(R.id.progress)?.show(show)
    }

    override fun showEmptyView(show: Boolean) {
        view?.findViewById<TextViewCompat>(R.id.empty_places_search)?.show(show)
    }

    /**
     * Opens partner details, passing the id and the online flag as extras named bundle_partner_id
     * and bundle_partner_online.
     */
    override fun showPartnerDetails(partnerId: Long, partnerOnline: Boolean) {
        Intent(activity, PartnerActivity::class.java)
            .apply {
                putExtra("bundle_partner_id", partnerId)
                putExtra("bundle_partner_online", partnerOnline)
            }
            .let { startActivityForResult(it, -1) }
    }

    override fun showSnackError(errorMessage: String) {
        activity?.let {
            it.snack(errorMessage)
        }
    }
}
