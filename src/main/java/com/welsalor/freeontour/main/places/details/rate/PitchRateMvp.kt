/*
 * Defines the contract between the pitch-rating screen and its presenter. The presenter handles
 * date picking, the details toggle and posting ratings for the pitch id it was given. The view
 * gets back per-field validation messages, a general or network failure, or the saved rating.
 */
package com.welsalor.freeontour.main.places.details.rate

import com.welsalor.freeontour.base.BasePresenter
import com.welsalor.freeontour.base.BaseView
import com.welsalor.freeontour.network.model.ApiPitchRating

import java.util.Date

interface PitchRateMvp {

    interface View : BaseView {
        fun showDatePicker()
        fun toggleDetails(enabled: Boolean)
        /**
         * The three per-field error callbacks default to an empty message, so they can be called
         * without any server text.
         */
        fun onStayDateError(message: String = "")
        fun onReviewError(message: String = "")
        fun onRateOverallError(message: String = "")
        fun onRateError()
        fun onNetworkError()
        fun updateNewRating(rating: ApiPitchRating)
    }

    interface Presenter : BasePresenter<View> {
        fun onSelectDateClick()
        fun onDetailsToggleClick()
        fun postRatings(review: String, stayDate: Date, rateOverall: Float, rateGround: Float, rateFacilities: Float, rateRecreation: Float)
        fun setCampingId(campingId: Long)
    }

}
