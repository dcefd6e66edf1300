/*
 * Defines the contract between the notification screen, its presenter and each list row. The
 * presenter drives the View for progress, the empty state and list refreshes, and fills rows
 * through Item, which the adapter's view holder implements.
 */
package com.welsalor.freeontour.main.profile.notifications

import com.welsalor.freeontour.base.BaseInfiniteAdapterPresenter
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.BaseViewHolder
import com.welsalor.freeontour.main.MainMvp
import com.welsalor.freeontour.utils.Progressable

interface NotificationMvp {
    interface View : BaseNetworkView, Progressable {
        val mainView: MainMvp.View
        fun notifyDataSetChanged()
        fun showEmptyView(show: Boolean)
    }

    interface Presenter : BaseNetworkPresenter<View>, BaseInfiniteAdapterPresenter<Item, BaseViewHolder> {
        /**
         * This only delegates to the inherited default, so load-more rows behave exactly as in the
         * base presenter.
         */
        override fun onBindLoadMoreItem(presenterView: BaseViewHolder, position: Int) {
            super.onBindLoadMoreItem(presenterView, position)
        }
        /**
         * Called from the fragment's refresh().
         */
        fun refreshData()
        /**
         * Called by the fragment's broadcast receiver whenever a notification broadcast arrives.
         */
        fun onNotificationReceived()
    }

    interface Item {
        fun setAuthor(displayName: String?, url: String?)
        fun setSubText(subText: String?)
        fun setContent(content: String?)
        fun setType(type: String?)
    }
}
