/*
 * Bridges a Retrofit ApiRoutes response to a suspended coroutine. Failures and unsuccessful
 * replies are announced through broadcastError. A body that is an AbsBaseApi is recorded with
 * handleApiMeta under its class name plus the filter. The continuation is then resumed with the
 * body, or with null on failure.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiRoutes
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class  RoutesCallback(  private val continuation: CancellableContinuation<Any?>,
                               private val manager: AbsBaseApiManager,
                               private val call: Call<*>,
                               private val filter: String) : Callback<ApiRoutes> {

    override fun onResponse(call: retrofit2.Call<ApiRoutes>, response: Response<ApiRoutes>?) {

        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        // An is check is false for null, so this matches the as?-and-null test the sibling
        // callbacks use.
        if (response?.body() is AbsBaseApi) {
            val body = response.body() as AbsBaseApi
            val className = body.javaClass.simpleName

            manager.handleApiMeta(className + filter, body)
        }

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: retrofit2.Call<ApiRoutes>, t: Throwable?) {

        if (t != null) {
            log(t)
        }

        manager.broadcastError(NetworkError.NO_INTERNET)
        // Null is resumed after the error broadcast, so the caller continues without a result.
        manager.resume(continuation, null)
    }
}
