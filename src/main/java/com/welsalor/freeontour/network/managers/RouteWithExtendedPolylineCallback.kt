/*
 * Completes a coroutine waiting on a Retrofit ApiRoute request made for a route with an extended
 * polyline. Network problems are broadcast through the manager first. An AbsBaseApi body is then
 * handed to handleApiMeta, keyed by class name and filter. Every callback branch ends in
 * manager.resume, so the suspended caller gets the body or null.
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

class  RouteWithExtendedPolylineCallback(private val continuation: CancellableContinuation<Any?>,
                                         private val manager: AbsBaseApiManager,
                                         private val call: Call<*>,
                                         private val filter: String) : Callback<ApiRoute> {

    override fun onResponse(call: retrofit2.Call<ApiRoute>, response: Response<ApiRoute>?) {

        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        // as? yields null both when body() is null and when it is not an AbsBaseApi, so either
        // case skips meta handling.
        if (response?.body() as? AbsBaseApi != null) {
            val body = response.body() as AbsBaseApi
            val className = body.javaClass.simpleName

            manager.handleApiMeta(className + filter, body)
        }

        // Resume comes after handleApiMeta, so the meta is recorded before the caller continues.
        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: retrofit2.Call<ApiRoute>, t: Throwable?) {

        if (t != null) {
            log(t)
        }

        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
