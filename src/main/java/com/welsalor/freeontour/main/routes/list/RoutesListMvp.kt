/*
 * Defines the contract between the routes list screen, its rows and its presenter. The presenter
 * fills each row through Item and drives the screen through View, while the screen forwards
 * refreshes, broadcast ids and row clicks to the presenter. Several presenter methods return a
 * Job, so their work runs as a coroutine that the caller can keep or cancel.
 */
package com.welsalor.freeontour.main.routes.list

import com.bumptech.glide.load.model.GlideUrl
import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseInfiniteAdapterPresenter
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.BaseViewHolder
import com.welsalor.freeontour.base.OnboardingCarousel
import com.welsalor.freeontour.utils.Progressable

import kotlinx.coroutines.Job

interface RoutesListMvp {

    /**
     * One list row. A photo can be set either from an Int id or from a GlideUrl, which may be
     * null.
     */
    interface Item {
        fun showFeaturedLabel(show: Boolean)
        fun showTranslatedLabel(show: Boolean)
        fun setHeaderText(amount: Int)
        fun hideHeader()
        fun hideDivider()
        fun setTitle(title: String?)
        fun setDescription(description: String?)
        fun setDetails(distance: Double?, days: String, waypointCount: String)
        fun setDate(date: String?)
        fun setLiked(count: String, id: Int)
        fun setFavorited(id: Int)
        fun setPhoto(id: Int)
        fun setPhoto(url: GlideUrl?)
        fun setAuthor(name: String?, url: String?)
        fun showAuthor(show: Boolean)
        fun showEditButton()
    }

    /**
     * isMine selects whether the screen also tracks add and delete broadcasts.
     */
    interface View : BaseNetworkView, Progressable, OnboardingCarousel {
        fun showEmptyView(show: Boolean)
        fun notifyDataSetChanged()
        fun openRoute(id: Long)
        fun notifyItemChanged(position: Int)
        fun broadcastItemChanged(id: Long)
        fun editRoute(id: Long)
        fun refreshData()
        val isMine: Boolean
    }

    /**
     * Also the data source for the infinite adapter's Item rows. The toggle and edit methods take
     * adapter positions; the others take route ids from broadcasts. updateRoute and addRoute
     * accept null ids, but deleteRouteById does not.
     */
    interface Presenter : BaseNetworkPresenter<View>, BaseInfiniteAdapterPresenter<Item, BaseViewHolder>, OnboardingCarousel,
            Authorisation {
        fun refreshData()
        fun onLikeToggle(position: Int): Job
        fun updateRoute(id: Long?): Job
        fun deleteRouteById(id: Long)
        fun onFavoriteToggle(position: Int): Job
        fun addRoute(id: Long?): Job
        fun onEditClickListener(position: Int): Job
    }

}
