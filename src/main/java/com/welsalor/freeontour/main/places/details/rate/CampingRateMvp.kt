/*
 * Contract between the camping rating screen and its presenter. The view only forwards clicks and
 * form data to Presenter, and the presenter drives the screen through the View callbacks. The
 * activity calls setCampingId before onAttach.
 */
package com.welsalor.freeontour.main.places.details.rate

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.model.ApiCampingRating
import java.util.Date

interface CampingRateMvp {
    interface View : BaseView {
        fun showDatePicker()

        fun toggleDetails(shown: Boolean)

        /**
         * The error callbacks default to an empty message, which the activity treats as a signal
         * to show its built-in text.
         */
        fun onRateOverallError(message: String = "")

        fun onReviewError(message: String = "")

        fun onStayDateError(message: String = "")

        fun onRateError()

        fun onNetworkError()

        fun updateNewRating(rating: ApiCampingRating)
    }

    interface Presenter : BasePresenter<View> {
        fun onSelectDateClick()

        fun onDetailsToggleClick()

        fun setCampingId(campingId: Long)

        /**
         * The ratings are raw RatingBar floats, and a bar that is unset or absent arrives as 0.
         */
        fun postRatings(
            review: String,
            stayDate: Date,
            rateOverall: Float,
            rateLocation: Float,
            rateSanitary: Float,
            rateCatering: Float,
            rateCalmness: Float,
            rateLeisure: Float,
            rateKidFriendly: Float,
            rateKidFriendly6: Float,
            rateKidFriendly18: Float,
            rateYouthfriendly: Float,
            rateSeniorFriendly: Float,
            rateInfrastructure: Float,
            ratePricequality: Float
        )
    }
}
