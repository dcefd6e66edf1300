/*
 * Shows a paged list of routes in a RecyclerView and passes user actions and broadcast events to
 * an injected presenter, which answers through the RoutesListMvp.View methods below. onViewCreated
 * builds the adapter around the presenter, wires infinite loading and swipe-to-refresh, registers
 * broadcast receivers, and attaches the view to the presenter last. onDestroyView unregisters the
 * same receivers. Broadcasts carrying a route id keep list instances in step: broadcastItemChanged
 * announces a change, and each instance registered for that action asks its own presenter to
 * update the route. The add and delete receivers are registered only when the isMine argument is
 * true.
 */
package com.welsalor.freeontour.main.routes.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.extensions.fixPadding
import com.welsalor.freeontour.extensions.makeLayoutManager
import com.welsalor.freeontour.extensions.maybeNotifyItemChanged
import com.welsalor.freeontour.extensions.setupInfiniteLoading
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.unauthorised.CarouselActivity

import kotlinx.android.synthetic.main.fragment_routes_list.*

import org.koin.android.ext.android.inject

class RoutesListFragment : BaseNetworkFragment(), RoutesListMvp.View {

    /**
     * Actions name broadcasts that pass between list instances, and the bundle keys name the
     * extras they and the details screen share; only the update and refresh actions are internal,
     * so other code in the module can send them.
     */
    companion object {
        internal const val ACTION_UPDATE_ROUTE = "action_update_route"
        private const val ACTION_DELETE_ROUTE_MINE = "action_delete_route_mine"
        private const val ACTION_ADD_ROUTE_MINE = "action_add_route_mine"
        internal const val ACTION_REFRESH_ROUTES = "action_refresh_routes"
        private const val BUNDLE_MINE = "bundle_mine"
        private const val BUNDLE_ROUTE_ID = "bundle_route_id"
        private const val BUNDLE_ROUTE_TRIGGER_EDIT = "bundle_route_trigger_edit"
    }

    /**
     * Resolved through Koin on first access, so the adapter and receivers all see one presenter
     * instance.
     */
    override val presenter: RoutesListMvp.Presenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(
            R.layout.fragment_routes_list,
            container,
            false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = requireView().findViewById<RecyclerView>(R.id.recycler_routes)

        val layoutManager = recycler.makeLayoutManager()
        val adapter = RoutesListAdapter(presenter, context)

        // The presenter is handed both to the adapter as its data source and to the
        // infinite-loading setup.
        recycler.setupInfiniteLoading(layoutManager, adapter, presenter)
        recycler.fixPadding()

        swipe_refresh_routes?.setOnRefreshListener {
            presenter.refreshData()
            // The pull-to-refresh spinner is cleared as soon as the refresh is requested, without
            // waiting for the presenter to finish.
            swipe_refresh_routes.isRefreshing = false
        }

        context?.register(editReceiver, ACTION_UPDATE_ROUTE)

        // These isMine checks must match the ones in onDestroyView, so that every receiver
        // registered here is unregistered there and none is unregistered without being registered.
        if (isMine)
            context?.register(deleteReceiver, ACTION_DELETE_ROUTE_MINE)

        if (isMine)
            context?.register(addReceiver, ACTION_ADD_ROUTE_MINE)

        context?.register(updateReceiver, ACTION_REFRESH_ROUTES)
        // Attaching comes after the adapter and receivers are set up, so presenter callbacks find
        // the view ready.
        presenter.onAttach(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        context?.unregister(editReceiver)
        if (isMine) context?.unregister(deleteReceiver)
        if (isMine) context?.unregister(addReceiver)
        context?.unregister(updateReceiver)
    }

    override fun showProgress(show: Boolean) {
        progress?.let { progress -> progress.show(show) }
    }

    /**
     * Read from the arguments on each access; it is false when there are no arguments or the key
     * is absent.
     */
    override val isMine: Boolean
        get() = arguments?.getBoolean(BUNDLE_MINE) ?: false

    override fun showEmptyView(show: Boolean) {
        empty_routes?.let { view -> view.show(show) }
    }

    override fun notifyDataSetChanged() {
        recycler_routes?.adapter?.notifyDataSetChanged()
    }

    override fun onSwipeRefresh() {
        presenter.refreshData()
    }

    /**
     * The details screen receives the route id under BUNDLE_ROUTE_ID.
     */
    override fun openRoute(id: Long) {
        val intent = Intent(activity, RouteDetailsActivity::class.java)
        intent.putExtra(BUNDLE_ROUTE_ID, id)
        startActivityForResult(intent, Activity.RESULT_OK)
    }

    override fun notifyItemChanged(position: Int) {
        recycler_routes?.maybeNotifyItemChanged(position)
    }

    /**
     * Each instance registered for ACTION_UPDATE_ROUTE passes this id to presenter.updateRoute
     * through its editReceiver.
     */
    override fun broadcastItemChanged(id: Long) {
        context?.broadcast(ACTION_UPDATE_ROUTE) {
            putExtra(BUNDLE_ROUTE_ID, id)
        }
    }

    /**
     * Same as openRoute, plus a flag asking the details screen to open in edit mode.
     */
    override fun editRoute(id: Long) {
        val intent = Intent(activity, RouteDetailsActivity::class.java)
        intent.putExtra(BUNDLE_ROUTE_ID, id)
        intent.putExtra(BUNDLE_ROUTE_TRIGGER_EDIT, true)
        startActivityForResult(intent, Activity.RESULT_OK)
    }

    override fun refreshData() {
        presenter.refreshData()
    }

    override fun showOnboardingCarousel() {
        startActivity(Intent(context, CarouselActivity::class.java))
    }

    /**
     * A missing extra gives 0L. A null intent gives a null id, which updateRoute accepts.
     */
    private val editReceiver = broadcastReceiver { _, intent ->
        presenter.updateRoute(intent?.getLongExtra(BUNDLE_ROUTE_ID, 0L))
    }

    private val deleteReceiver = broadcastReceiver { _, intent ->
        presenter.deleteRouteById(intent?.getLongExtra(BUNDLE_ROUTE_ID, 0L)!!)
    }

    /**
     * As in editReceiver, the id may be 0L or null, and addRoute accepts both.
     */
    private val addReceiver = broadcastReceiver { _, intent ->
        presenter.addRoute(intent?.getLongExtra(BUNDLE_ROUTE_ID, 0L))
    }

    /**
     * Carries no id and reloads the whole list.
     */
    private val updateReceiver = broadcastReceiver { _, _ ->
        presenter.refreshData()
    }

}
