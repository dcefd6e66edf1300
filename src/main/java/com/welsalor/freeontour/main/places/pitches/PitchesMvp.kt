/*
 * Sets out the contract between the pitch list screen and its presenter. The View takes display,
 * notification and navigation calls, and the Presenter drives loading and paging over Item rows
 * plus a load-more row. The Presenter also handles the per-pitch favorite, like and update
 * actions, and each row is bound through Item.
 */
package com.welsalor.freeontour.main.places.pitches

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseInfiniteAdapterPresenter
import com.welsalor.freeontour.base.BaseLoadMoreItem
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.OnboardingCarousel
import com.welsalor.freeontour.network.model.ApiSearchPitch
import kotlinx.coroutines.Job

interface PitchesMvp {

    interface View : BaseNetworkView, OnboardingCarousel {

        fun showEmptyView(show: Boolean)

        fun showProgress(show: Boolean)

        fun notifyDataSetChanged()

        fun notifyItemChanged(position: Int)

        fun openPitchDetails(pitch: ApiSearchPitch)

        fun broadcastItemChanged(id: Long)

    }

    interface Presenter : BaseNetworkPresenter<View>, BaseInfiniteAdapterPresenter<Item, BaseLoadMoreItem>, OnboardingCarousel, Authorisation {

        /**
         * This returns the launched coroutine Job, so the caller can track or cancel the toggle.
         */
        fun onFavoriteToggle(position: Int): Job

        fun onLikeToggle(position: Int, unfavorited: Boolean): Job

        /**
         * The id is nullable because the fragment's receiver passes null when the broadcast intent
         * is null.
         */
        fun updatePitch(id: Long?): Job

        fun updateData()

    }

    interface Item {

        fun setHeaderText(amount: Int)

        fun setTitle(title: String?)

        fun setLocation(location: String?)

        fun setStars(count: Float)

        fun setPhoto(id: Int)

        /**
         * This overloads setPhoto(Int), so a row can take its photo either as an Int id or as a
         * URL string.
         */
        fun setPhoto(url: String?)

        fun setLiked(count: String?, id: Int)

        fun setFavorited(id: Int)

        fun setDescription(description: String?)
    }

}
