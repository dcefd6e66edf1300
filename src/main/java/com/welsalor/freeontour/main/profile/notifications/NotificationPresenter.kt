/*
 * Loads the user's notifications from the API and binds them to a list view through the MVP
 * presenter callbacks. Attach, refresh, load-more and an incoming notification each start a
 * coroutine on the main dispatcher under one shared Job, which onDetach cancels. Each load puts
 * the fetched list into data, then the view updates its empty state, refreshes and stops
 * refreshing. Item count, type and binding all index into that same data list.
 */
package com.welsalor.freeontour.main.profile.notifications

import android.content.Context
import android.os.Bundle

import com.welsalor.freeontour.base.AbsBaseNetworkPresenter
import com.welsalor.freeontour.base.BaseViewHolder
import com.welsalor.freeontour.firebase.FirebaseLogging
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.model.ApiNotification
import com.welsalor.freeontour.network.model.ApiNotifications
import com.welsalor.freeontour.utils.DeepLinkUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class NotificationPresenter(private val api: ApiManager,
                            private val context: Context,
                            private val firebaseLogging: FirebaseLogging)
    : AbsBaseNetworkPresenter<NotificationMvp.View>(), NotificationMvp.Presenter {

    /**
     * Parent of every load coroutine started here, so cancelling it in onDetach stops any load
     * still running.
     */
    private val job = Job()

    private var data: List<ApiNotification> = mutableListOf()

    override fun onBindLoadMoreItem(presenterView: BaseViewHolder, position: Int) {
        super.onBindLoadMoreItem(presenterView, position)
    }

    override fun onAttach(view: NotificationMvp.View) {
        super.onAttach(view)
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData(true)
        }
    }

    override fun onLoadMore() {
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData(false)
        }
    }

    override fun hasMoreToLoad(): Boolean {
        return api.hasMoreToLoad(ApiNotifications::class.java.simpleName)
    }

    override fun onDetach() {
        super.onDetach()
        job.cancel()
    }

    /**
     * Replaces data with the fetched list even for load-more; forceRefresh is false only when
     * called from onLoadMore.
     */
    private suspend fun loadData(forceRefresh: Boolean) {
        showProgress(true)
        data = loadFromNetwork(forceRefresh)
        showProgress(false)
        notifyDataSetChanged()
    }

    private suspend fun loadFromNetwork(forceRefresh: Boolean): List<ApiNotification> {
        // A null response becomes an empty list, so the view then shows its empty state.
        return api.getNotifications(forceRefresh)?.notifications ?: emptyList()
    }

    private fun notifyDataSetChanged() {
        getView()?.showEmptyView(data.isEmpty())
        getView()?.notifyDataSetChanged()
        getView()?.stopRefreshing()
    }

    override fun onGetItemId(position: Int): Long {
        return 0
    }

    override fun onBindItem(presenterView: NotificationMvp.Item, position: Int) {
        val notification = data[position]
        presenterView.setAuthor(notification.from, notification.fromUserAvatar)
        presenterView.setSubText(notification.title)
        presenterView.setContent(notification.body)
        presenterView.setType(getCategory(notification.category ?: ""))
    }

    override fun onGetItemCount(): Int {
        return data.size
    }

    /**
     * Favorite and like notifications get item type 3; every other category gets type 2.
     */
    override fun onGetItemType(position: Int): Int {
        return when (getCategory(data[position].category ?: "")) {
            "FavoriteNotification" -> 3
            "LikeNotification" -> 3
            else -> 2
        }
    }

    override fun onItemClick(position: Int, itemType: Int) {
        val clickedNotification = data[position]
        firebaseLogging.logEvent("profile", "click_activity", Bundle())
        // The click event is logged before this check, so it is recorded even when no view is
        // attached.
        getView() ?: return

        // A null url ends the click without routing.
        DeepLinkUtil(context, api).route(clickedNotification.url ?: return, getView()!!.mainView)
    }

    /**
     * Keeps the text after the last backslash, e.g. "A\\B\\LikeNotification" gives
     * "LikeNotification"; a string without a backslash, empty included, comes back unchanged.
     */
    private fun getCategory(categoryString: String): String {
        // gets the last argument, this is the type of class
        val res = categoryString.split("\\")
        return res[res.size - 1]
    }

    override fun onNotificationReceived() {
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData(true)
        }
    }

    override fun refreshData() {
        GlobalScope.launch(Dispatchers.Main + job) {
            loadData(true)
        }
    }
}
