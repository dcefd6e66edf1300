/*
 * Defines the contract between the camping list screen, its presenter and each list row. The
 * presenter drives the screen through View's methods and fills each row through Item. Presenter
 * builds on the network and infinite-adapter base contracts, typed over Item rows and
 * BaseLoadMoreItem, and adds favorite, like and single-camping updates that return coroutine Jobs.
 */
package com.welsalor.freeontour.main.places.camping

import com.welsalor.freeontour.base.BaseInfiniteAdapterPresenter
import com.welsalor.freeontour.base.BaseLoadMoreItem
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.Language
import com.welsalor.freeontour.network.model.ApiSearchCamping
import kotlinx.coroutines.Job

interface CampingPlacesMvp {

    interface View : BaseNetworkView, Language {
        fun notifyDataSetChanged()
        fun showEmptyView(show: Boolean)
        fun openCampingDetails(camping: ApiSearchCamping)
        fun notifyItemChanged(position: Int)
        fun showProgress(show: Boolean)
        fun broadcastItemChanged(id: Long)
    }

    interface Presenter : BaseNetworkPresenter<View>, BaseInfiniteAdapterPresenter<Item, BaseLoadMoreItem> {
        /**
         * Toggles address rows by adapter position, which the view later refreshes through
         * notifyItemChanged.
         */
        fun onFavoriteToggle(position: Int): Job
        fun onLikeToggle(position: Int, unfavorited: Boolean): Job
        /**
         * The id is nullable because the fragment's receiver passes null when the intent is null.
         */
        fun updateCamping(id: Long?): Job
        fun updateData()
    }

    interface Item {
        fun setFavorited(favoritedRes: Int)
        fun setLiked(likeCount: String?, likedRes: Int)
        /**
         * Two overloads: one takes an integer id, the other a nullable URL string.
         */
        fun setPhoto(id: Int)
        fun setPhoto(url: String?)
        fun setBadgeText(partner: Boolean)
        fun setIsPartner(isPartner: Boolean)
        fun setTitle(title: String?)
        fun setHeaderText(amount: Int)
        fun setDescription(description: String?)
        fun setLocation(location: String?)
        fun setStars(rating: Float)
    }
}
