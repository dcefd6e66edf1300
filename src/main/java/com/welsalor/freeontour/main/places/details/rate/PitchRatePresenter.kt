/*
 * Posts a pitch review and its ratings through the places API in a coroutine on the main
 * dispatcher, then sorts the outcome into view callbacks. setCampingId must run before
 * postRatings, because the posted id otherwise stays 0. A null response or a successful response
 * with no body counts as a network error. A failed response reports onRateError, and a 422 with a
 * body first routes its field messages. Success hands the new rating to the view and closes it.
 */
package com.welsalor.freeontour.main.places.details.rate

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.model.ValidationError
import com.google.gson.Gson

import java.util.Date

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

class PitchRatePresenter(
        private val api: ApiPlacesManager,
        private val gson: Gson
) : AbsBasePresenter<PitchRateMvp.View>(),
        PitchRateMvp.Presenter {

    private var detailsEnabled = false
    private var pitchId: Long = 0

    /**
     * Each coroutine from postRatings runs as a child of this job, so cancelling the job stops any
     * post still running.
     */
    private val job: CompletableJob = Job()

    override fun setCampingId(campingId: Long) {
        this.pitchId = campingId
    }

    override fun postRatings(review: String, stayDate: Date, rateOverall: Float, rateGround: Float, rateFacilities: Float, rateRecreation: Float) {
        GlobalScope.launch(Dispatchers.Main + job) {

            val response = api.postPitchRatings(pitchId, stayDate, rateOverall, rateGround, rateFacilities, rateRecreation, review)

            if (response == null) {
                view?.onNetworkError()
                return@launch
            }

            if (!response.isSuccessful) {
                // Only a 422 is parsed into field errors. A 500, for example, skips parsing and
                // reports only onRateError.
                if (response.code() == 422 && response.errorBody() != null) {
                    val validationError = parseErrorBody(response.errorBody()!!)
                    handleValidationErrors(validationError)
                }
                view?.onRateError()
                return@launch
            }

            if (response.body() == null) {
                view?.onNetworkError()
                return@launch
            }

            view?.updateNewRating(response.body()!!)
            view?.exit()
        }
    }

    /**
     * Any exception from Gson becomes null, so a malformed error body still ends in the general
     * onRateError.
     */
    private fun parseErrorBody(errorBody: ResponseBody): ValidationError? {
        try {
            return gson.fromJson(errorBody.charStream(), ValidationError::class.java)
        } catch (e: Exception) { }
        return null
    }

    /**
     * Only the first message under each of the three known keys reaches the view, with a null
     * message sent as empty text. Any other key is ignored.
     */
    private fun handleValidationErrors(validationError: ValidationError?) {
        validationError
                ?.errors
                ?.forEach { error ->
                    when(error.key) {
                        "review" -> view?.onReviewError(error.value[0] ?: "")
                        "stay_date" -> view?.onStayDateError(error.value[0] ?: "")
                        "rating_general" -> view?.onRateOverallError(error.value[0] ?: "")
                    }
                }
    }

    override fun onSelectDateClick() {
        view?.showDatePicker()
    }

    override fun onDetailsToggleClick() {
        // The flag starts false, so the first click passes true to toggleDetails and the second
        // passes false.
        detailsEnabled = !detailsEnabled
        view?.toggleDetails(detailsEnabled)
    }
}
