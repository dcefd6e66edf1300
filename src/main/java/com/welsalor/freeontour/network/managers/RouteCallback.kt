/*
 * Hands the result of a Retrofit ApiRoute request back to a coroutine suspended on continuation.
 * Error kinds are broadcast through the manager, and an AbsBaseApi body is passed to
 * handleApiMeta. The continuation is always resumed last, with the body or with null.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiRoute
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RouteCallback(
    val continuation: CancellableContinuation<ApiRoute?>,
    val manager: AbsBaseApiManager,
    val call: Call<ApiRoute>,
    val filter: String
) : Callback<ApiRoute> {
    override fun onResponse(call: Call<ApiRoute>, response: Response<ApiRoute>?) {
        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        val baseResponse: Any? = response?.body()
        if (baseResponse is AbsBaseApi)
            manager.handleApiMeta(baseResponse.javaClass.simpleName + filter, baseResponse)
        manager.resume(continuation, response?.body())
    }

    /**
     * Covers cases where Retrofit gets no response at all. All of them are reported as
     * NO_INTERNET, and the caller receives null.
     */
    override fun onFailure(call: Call<ApiRoute>, t: Throwable?) {
        if (t != null) log(t)
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
