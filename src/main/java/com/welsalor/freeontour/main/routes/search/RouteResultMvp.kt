/*
 * Contract for the route search screen. The view shows progress, the empty state and route
 * details, and refreshes the list. The presenter runs searches as coroutine Jobs and, through its
 * adapter and pagination parents, drives the rows. Each row implements Item so the presenter can
 * fill it.
 */
package com.welsalor.freeontour.main.routes.search

import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.pagination.Paginate
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface RouteResultMvp {

    interface View : BaseView, Progressable {
        fun notifyDataSetChanged()
        fun showDetails(id: Long)
        fun showEmptyView(show: Boolean)
    }

    interface Presenter : BasePresenter<View>, BaseAdapterPresenter<Item>, Paginate.Presenter {
        /**
         * Returns the launched Job so the caller can cancel or await it.
         */
        fun searchRoutes(query: String?, mine: Boolean): Job
    }

    interface Item {
        fun setPhoto(url: GlideUrl?)
        fun setTitle(title: String?)
        /**
         * A null count hides the count label in the adapter's row.
         */
        fun setResultCount(count: String?)
        fun setDetails(distance: String, days: String, author: String?)
    }
}
