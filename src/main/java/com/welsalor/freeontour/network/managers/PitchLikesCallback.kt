/*
 * Returns the outcome of a Retrofit ApiPitchLikes request to a suspended coroutine through
 * manager.resume. The manager hears of errors first via broadcastError and receives an AbsBaseApi
 * body through handleApiMeta, so both happen before the caller resumes. Every path through either
 * callback method ends with exactly one resume call.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiPitchLikes
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PitchLikesCallback(
    val continuation: CancellableContinuation<ApiPitchLikes?>,
    val manager: AbsBaseApiManager,
    val call: Call<ApiPitchLikes>,
    val filter: String
) : Callback<ApiPitchLikes> {
    override fun onResponse(call: Call<ApiPitchLikes>, response: Response<ApiPitchLikes>?) {
        // The branches exclude each other: a null response reports only NO_INTERNET, never
        // NOT_SUCCESSFUL as well.
        if (response == null) {
            manager.broadcastError(NetworkError.NO_INTERNET)
        } else if (!response.isSuccessful) {
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }

        val baseResponse: Any? = response?.body()
        if (baseResponse is AbsBaseApi) {
            manager.handleApiMeta(baseResponse.javaClass.simpleName + filter, baseResponse)
        }
        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiPitchLikes>, t: Throwable?) {
        if (t != null) log(t)
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
