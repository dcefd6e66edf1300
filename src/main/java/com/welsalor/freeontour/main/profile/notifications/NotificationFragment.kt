/*
 * Hosts the notification list screen by wiring an infinite-loading RecyclerView to the injected
 * presenter and implementing the view contract the presenter calls back into. A broadcast receiver
 * forwards new-notification broadcasts to the presenter, and refresh() passes refresh requests on
 * to it. The receiver is registered in onViewCreated and unregistered in onDestroyView, which ties
 * it to the view's lifetime. The view callbacks look their views up on each call and do nothing
 * once the view is gone.
 */
package com.welsalor.freeontour.main.profile.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welsalor.freeontour.R
import com.welsalor.freeontour.base.BaseNetworkFragment
import com.welsalor.freeontour.base.RefreshInterface
import com.welsalor.freeontour.extensions.broadcastReceiver
import com.welsalor.freeontour.extensions.register
import com.welsalor.freeontour.extensions.setupInfiniteLoading
import com.welsalor.freeontour.extensions.show
import com.welsalor.freeontour.extensions.unregister
import com.welsalor.freeontour.main.MainMvp
import com.welsalor.freeontour.views.TextViewCompat

import org.koin.android.ext.android.inject

class NotificationFragment : BaseNetworkFragment(), NotificationMvp.View, RefreshInterface {

    /**
     * Koin resolves this lazily on first access, and the delegate caches it, so the adapter, the
     * infinite-loading setup and onAttach all share one instance.
     */
    override val presenter: NotificationMvp.Presenter by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_notification, container, false)

    /**
     * The cast runs on each access, so the host activity must implement MainMvp.View or this
     * throws.
     */
    override val mainView get() = activity as MainMvp.View

    /**
     * Both lambda arguments are ignored, so any broadcast delivered to this receiver triggers the
     * presenter.
     */
    private val receiver = broadcastReceiver { _, _ ->
        presenter.onNotificationReceived()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableSwipeRefresh()
        // The same presenter serves as the adapter's presenter and as the infinite-loading
        // callback, and the adapter gets the possibly null context that its setType checks.
        view.findViewById<RecyclerView>(R.id.recycler_notifications)
                .setupInfiniteLoading(LinearLayoutManager(context), NotificationAdapter(presenter, context), presenter)
        view.findViewById<RecyclerView>(R.id.recycler_notifications)
                .addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        context?.register(receiver, "action_new_notification")
        // The presenter is attached last, after the list and receiver are in place, so its
        // callbacks find a configured adapter.
        presenter.onAttach(this)
    }

    override fun refresh() {
        presenter.refreshData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so a recreated view registers exactly one
        // receiver again.
        context?.unregister(receiver)
    }

    override fun notifyDataSetChanged() {
        // Safe calls make this a no-op once the view or its adapter is gone.
        view?.findViewById<RecyclerView>(R.id.recycler_notifications)?.adapter?.notifyDataSetChanged()
    }

    override fun exit() {
        activity?.finish()
    }

    override fun showProgress(show: Boolean) {
        view?.findViewById<ProgressBar>(R.id.progress)?.show(show)
    }

    override fun showEmptyView(show: Boolean) {
        view?.findViewById<TextViewCompat>(R.id.empty_notifications)?.show(show)
    }
}
