/*
 * Declares the contract for a pitch reviews screen, split into three roles. The view shows the
 * pitch's rating values, the loaders, the empty state and the review list. The presenter drives
 * the view, acts as the list adapter's data source over per-row Item views, and reports whether
 * the user is signed in. Each Item receives one review's fields when its row is bound.
 */
package com.welsalor.freeontour.main.places.details.reviews

import com.welsalor.freeontour.base.Authorisation
import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.base.OnboardingCarousel
import com.welsalor.freeontour.network.model.ApiPitchRating

interface PitchReviewsMvp {
    interface View : BaseNetworkView, OnboardingCarousel {

        /**
         * The presenter reads this when counting rows, so the extra load-more row exists only
         * while this returns true.
         */
        fun isLoadMoreEnabled(): Boolean

        fun notifyDataSetChanged()

        fun showLoadMoreLoading(shouldShow: Boolean)

        fun disableLoadMore()

        fun showRatingLoading(shouldShow: Boolean)

        fun showLoading()

        fun openReviewScreen(campingId: Long)

        fun setRatingOverall(rating: Float)

        fun setPitchRatingUnderground(rating: Float)

        fun setPitchRatingFacility(rating: Float)

        fun setPitchRatingLeisure(rating: Float)

        fun showEmptyRatingsView(shouldShow: Boolean)

        fun enablePlacingReviewIfAuthorised()
    }

    interface Presenter : BaseNetworkPresenter<View>, BaseAdapterPresenter<PitchReviewsMvp.Item>, Authorisation {
        fun onLoadMoreClick()
        fun onReviewClick()
        /**
         * The presenter stores this id as the pitch id. It loads that pitch's ratings and reviews,
         * and passes the id back to openReviewScreen.
         */
        fun setCampingId(campingId: Long)
        /**
         * A null rating is ignored. A non-null one is inserted as the first row.
         */
        fun addNewRating(rating: ApiPitchRating?)
    }

    interface Item {
        fun setName(text: String?)
        fun setMemberFromDate(text: String?)
        fun setRating(rating: Float?)
        fun setReviewText(text: String?)
        fun setPhoto(url: String?)
    }
}
