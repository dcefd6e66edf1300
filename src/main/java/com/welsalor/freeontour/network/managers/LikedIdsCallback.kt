/*
 * Resumes a suspended coroutine with the result of a Retrofit request for ApiObjectLikedIds.
 * onResponse reports a missing or unsuccessful response via broadcastError, passes an AbsBaseApi
 * body to handleApiMeta, and then resumes. onFailure logs, reports NO_INTERNET and resumes with
 * null. Both paths end in exactly one manager.resume call with the held continuation.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiObjectLikedIds
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LikedIdsCallback(
    val continuation: CancellableContinuation<ApiObjectLikedIds?>,
    val manager: AbsBaseApiManager,
    val call: Call<ApiObjectLikedIds>,
    val filter: String
) : Callback<ApiObjectLikedIds> {
    override fun onResponse(call: Call<ApiObjectLikedIds>, response: Response<ApiObjectLikedIds>?) {
        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        val baseResponse: Any? = response?.body()
        if (baseResponse is AbsBaseApi)
            // The key joins the body's runtime class name with filter, so filter "_7" on an
            // ApiObjectLikedIds body gives "ApiObjectLikedIds_7".
            manager.handleApiMeta(baseResponse.javaClass.simpleName + filter, baseResponse)

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiObjectLikedIds>, t: Throwable?) {
        if (t != null) log(t)
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
