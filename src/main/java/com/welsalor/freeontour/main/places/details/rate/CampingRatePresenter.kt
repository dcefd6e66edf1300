/*
 * Posts a camping rating through the API and turns the result into view callbacks. setCampingId
 * must come first, since campingId starts at 0 and is sent unchanged. Each postRatings call runs
 * one coroutine on the main dispatcher under job. That coroutine handles four outcomes: no
 * response, a rejected request, an empty body or success. Error bodies with status 422 are parsed
 * with Gson into per-field messages. The presenter also keeps the details toggle state.
 */
package com.welsalor.freeontour.main.places.details.rate

import com.welsalor.freeontour.base.AbsBasePresenter
import com.welsalor.freeontour.network.managers.ApiPlacesManager
import com.welsalor.freeontour.network.model.ValidationError
import com.google.gson.Gson
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class CampingRatePresenter(private val api: ApiPlacesManager,
                           private val gson: Gson) : AbsBasePresenter<CampingRateMvp.View>(), CampingRateMvp.Presenter {

  /**
   * Parent of every postRatings coroutine, so all of them can be cancelled together through this
   * one handle.
   */
  private val job = Job()
  private var campingId: Long = 0
  private var detailsEnabled = false

  override fun setCampingId(campingId: Long) {
    this.campingId = campingId
  }

  override fun postRatings(review: String,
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
                           ratePricequality: Float) {
    GlobalScope.launch(Dispatchers.Main + job) {
      val response = api.postCampingRatings(
          campingId,
          stayDate,
          rateOverall,
          rateCatering,
          rateLocation,
          rateSanitary,
          rateCalmness,
          rateLeisure,
          rateKidFriendly,
          rateKidFriendly6,
          rateKidFriendly18,
          rateYouthfriendly,
          rateSeniorFriendly,
          rateInfrastructure,
          ratePricequality,
          review
      )

      // Branches are tested in order, so by the body check the response is known to be non-null
      // and successful, which is why body() is forced with !! in the last branch.
      when {
        response == null -> {
          view?.onNetworkError()
        }
        !response.isSuccessful -> {
          // Only a 422 that carries a body is parsed for field messages; any other failure code
          // gets just the generic onRateError.
          if (response.code() == 422 && response.errorBody() != null) {
            handleValidationErrors(parseErrorBody(response.errorBody()!!))
          }
          view?.onRateError()
        }
        response.body() == null -> {
          view?.onNetworkError()
        }
        else -> {
          view?.updateNewRating(response.body()!!)
          view?.exit()
        }
      }
    }
  }

  /**
   * Reads the error body as JSON into ValidationError; any exception while parsing leaves the
   * result null, which handleValidationErrors treats as no field errors.
   */
  private fun parseErrorBody(errorBody: ResponseBody): ValidationError? {
    var data: ValidationError? = null
    try {
      data = gson.fromJson(errorBody.charStream(), ValidationError::class.java)
    } catch (e: Exception) {
    }
    return data
  }

  private fun handleValidationErrors(validationError: ValidationError?) {
    if (validationError != null)
      // Only the first message of each field is forwarded, as an empty string when that entry is
      // null; keys other than the three listed are ignored.
      validationError.errors?.run {
        for ((key, value) in this)
          when (key) {
            "rating_avg_overall" -> view?.onRateOverallError(value[0] ?: "")
            "stay_date" -> view?.onStayDateError(value[0] ?: "")
            "review" -> view?.onReviewError(value[0] ?: "")
          }
      }
  }

  override fun onSelectDateClick() {
    view?.showDatePicker()
  }

  override fun onDetailsToggleClick() {
    // Flips the stored state and sends the new value, so the first click passes true.
    detailsEnabled = !detailsEnabled
    view?.toggleDetails(detailsEnabled)
  }
}
