/*
 * Declares the camping reviews contract. The presenter drives a View that shows loading states,
 * the rating breakdown and the rate screen, and it fills list rows through Item. The view supplies
 * the pitch id and forwards clicks and newly received ratings.
 */
package com.welsalor.freeontour.main.places.details.reviews

import com.welsalor.freeontour.base.BaseAdapterPresenter
import com.welsalor.freeontour.base.BaseNetworkPresenter
import com.welsalor.freeontour.base.BaseNetworkView
import com.welsalor.freeontour.network.model.ApiCampingRating

interface CampingReviewsMvp {

    interface View : BaseNetworkView {

        fun showRatingLoading(show: Boolean)
        fun showLoadMoreLoading(show: Boolean)

        fun isLoadMoreEnabled(): Boolean
        fun disableLoadMore()

        fun showEmptyRatingsView(show: Boolean)

        fun notifyDataSetChanged()

        fun setRatingOverall(rate: Float)
        fun setRatingLocation(rate: Float)
        fun setRatingLeisure(rate: Float)
        fun setRatingChildFriendly(rate: Float)
        fun setRatingYouthFriendly(rate: Float)
        fun setRatingSeniorFriendly(rate: Float)
        fun setRatingQuiet(rate: Float)
        fun setRatingSanitary(rate: Float)
        fun setRatingInfrastructure(rate: Float)
        fun setRatingRestaurant(rate: Float)
        fun setRatingPrice(rate: Float)

        fun openReviewScreen(campingId: Long)

        fun showLoading()
    }

    /**
     * Also acts as the adapter's data source over Item rows; the fragment passes it straight to
     * the adapter.
     */
    interface Presenter : BaseNetworkPresenter<View>, BaseAdapterPresenter<Item> {

        fun setCampingId(campingId: Long)

        fun onLoadMoreClick()

        fun onReviewClick()

        fun addNewRating(rating: ApiCampingRating?)
    }

    /**
     * Every setter accepts null, including the rating.
     */
    interface Item {
        fun setName(name: String?)
        fun setMemberFromDate(from: String?)
        fun setPhoto(url: String?)
        fun setRating(rate: Float?)
        fun setReviewText(text: String?)
    }
}
