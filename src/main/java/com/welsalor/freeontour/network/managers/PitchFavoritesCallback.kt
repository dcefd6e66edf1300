/*
 * Resumes a coroutine waiting on a Retrofit request for ApiPitchFavorites with the parsed body, or
 * with null. Before resuming, onResponse broadcasts NO_INTERNET for a null response or
 * NOT_SUCCESSFUL for an unsuccessful one, and forwards an AbsBaseApi body to handleApiMeta.
 * onFailure logs the throwable if present, broadcasts NO_INTERNET and resumes with null.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiPitchFavorites
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PitchFavoritesCallback(
    val continuation: CancellableContinuation<ApiPitchFavorites?>,
    val manager: AbsBaseApiManager,
    val call: Call<ApiPitchFavorites>,
    val filter: String
) : Callback<ApiPitchFavorites> {
    override fun onResponse(
        call: Call<ApiPitchFavorites>,
        response: Response<ApiPitchFavorites>?
    ) {
        if (response == null) {
            manager.broadcastError(NetworkError.NO_INTERNET)
        } else if (!response.isSuccessful) {
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }

        val baseResponse: Any? = response?.body()
        if (baseResponse is AbsBaseApi) {
            // With filter "p" and an ApiPitchFavorites body the key is "ApiPitchFavoritesp". Each
            // different filter gives a distinct key string for the same type.
            manager.handleApiMeta(baseResponse.javaClass.simpleName + filter, baseResponse)
        }
        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiPitchFavorites>, t: Throwable?) {
        if (t != null) log(t)
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
