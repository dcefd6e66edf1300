/*
 * Screen that hosts the route search results list, with an injected presenter owning the data and
 * paging. On view creation it reads the mine flag and sets up the list with the adapter and a
 * load-more hook. It then listens for action_search_route broadcasts, attaches itself to the
 * presenter and runs an initial empty-query search. Each broadcast query is searched with the same
 * mine flag. The receiver is unregistered when the view is destroyed.
 */
package com.welsalor.freeontour.main.routes.search

import android.content.Intent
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
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import kotlinx.android.synthetic.main.fragment_result.*
import org.koin.android.ext.android.inject

class RouteResultFragment() : BaseFragment(), RouteResultMvp.View {

    override val presenter: RouteResultMvp.Presenter by inject()

    /**
     * Passed to every search. It comes from the bundle_mine argument and is false when there are
     * no arguments.
     */
    private var mine: Boolean = false

    /**
     * A broadcast without the query extra passes a null query through to the presenter.
     */
    private val queryReceiver = broadcastReceiver { _, data -> presenter.searchRoutes(data?.getStringExtra("bundle_search_query"), mine) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be read before the receiver is registered and the first search runs, since both use
        // it.
        mine = arguments?.getBoolean("bundle_mine") ?: false
        recycler_items.layoutManager = LinearLayoutManager(context)
        recycler_items.adapter = RouteResultAdapter(presenter)
        // The first lambda decides whether another page is wanted, and the second fetches it.
        recycler_items.onLoadMore({ presenter.shouldLoadNextPage() }, { presenter.loadNextPage() })
        context?.register(queryReceiver, "action_search_route")
        // Attaching before the first search gives the presenter a view to report progress and
        // results to.
        presenter.onAttach(this)
        presenter.searchRoutes("", mine)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregister(queryReceiver)
    }

    override fun exit() {
        activity?.finish()
    }

    override fun showProgress(show: Boolean) {
        // The ?. calls skip the update when the view lookup yields null, for example after
        // onDestroyView.
        progress?.show(show)
    }

    override fun showEmptyView(show: Boolean) {
        empty_items?.show(show)
    }

    override fun notifyDataSetChanged() {
        recycler_items?.adapter?.notifyDataSetChanged()
    }

    override fun showDetails(id: Long) {
        val intent = Intent(activity, RouteDetailsActivity::class.java).apply { putExtra("bundle_route_id", id) }
        // A negative request code means no result is delivered back to this fragment.
        startActivityForResult(intent, -1)
    }
}
