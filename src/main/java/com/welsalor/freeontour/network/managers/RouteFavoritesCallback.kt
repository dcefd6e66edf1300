/*
 * Adapts a Retrofit Callback for ApiRouteFavorites to a CancellableContinuation owned by the
 * manager. Errors go out through broadcastError. An AbsBaseApi body is registered with
 * handleApiMeta under its class name plus the filter. Both callbacks finish by calling
 * manager.resume, with the body or null.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiRouteFavorites
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class  RouteFavoritesCallback(private val continuation: CancellableContinuation<Any?>,
                              private val manager: AbsBaseApiManager,
                              private val call: Call<*>,
                              private val filter: String) : Callback<ApiRouteFavorites> {

    override fun onResponse(call: retrofit2.Call<ApiRouteFavorites>, response: Response<ApiRouteFavorites>?) {

        // Neither error branch returns early, so the meta check and the resume below still run
        // after an error is broadcast.
        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        if (response?.body() as? AbsBaseApi != null) {
            val body = response.body() as AbsBaseApi
            val className = body.javaClass.simpleName

            manager.handleApiMeta(className + filter, body)
        }

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: retrofit2.Call<ApiRouteFavorites>, t: Throwable?) {

        if (t != null) {
            log(t)
        }

        manager.broadcastError(NetworkError.NO_INTERNET)
        // Null is resumed after the broadcast, so the caller gets no body on failure.
        manager.resume(continuation, null)
    }
}
