/*
 * Connects a Retrofit ApiRoute request to a suspended coroutine held as continuation. onResponse
 * broadcasts an error for a null or unsuccessful response, passes an AbsBaseApi body to
 * handleApiMeta, and then resumes with the body. onFailure logs, broadcasts NO_INTERNET and
 * resumes with null.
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

class RouteByHashCallback(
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
        // body() is null for a null or unsuccessful response, so the caller must treat a null
        // ApiRoute as failure. The broadcast has already told listeners why.
        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiRoute>, t: Throwable?) {
        if (t != null) log(t)
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
