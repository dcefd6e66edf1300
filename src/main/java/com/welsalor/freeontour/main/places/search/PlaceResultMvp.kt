/*
 * Defines the contract for the search results screen. View is what the presenter drives, and Item
 * is the per-row surface that the adapter's ViewHolder implements. Presenter combines lifecycle,
 * adapter-feeding and pagination roles with searching and the camping flag.
 */
package com.welsalor.freeontour.main.places.search

import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.pagination.Paginate
import com.welsalor.freeontour.utils.Progressable
import kotlinx.coroutines.Job

interface PlaceResultMvp {

    interface View : Progressable, BaseView {
        fun notifyDataSetChanged()
        fun openDetailsActivity(id: Long, isCamping: Boolean)
        fun showEmptyView(show: Boolean)
    }

    interface Item {
        /**
         * Used by title rows; the other setters fill place rows.
         */
        fun setTitleText(text: String?)
        fun setPhoto(url: String?)
        fun setTitle(title: String?)
        fun setLocation(location: String?)
        fun setStars(count: Float)
    }

    interface Presenter : BasePresenter<View>, BaseAdapterPresenter<Item>, Paginate.Presenter {
        /**
         * Returns the coroutine Job started for the search, so callers can hold or cancel it.
         */
        fun searchPlace(query: String?): Job
        fun setIsCamping(isCamping: Boolean)
    }
}
