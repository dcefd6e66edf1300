/*
 * Links a Retrofit request for an ApiRoute to a waiting coroutine continuation. onResponse and
 * onFailure report problems through broadcastError before calling manager.resume. The meta step
 * runs only when a body is present. The value resumed is the parsed body, or null when there is
 * none.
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

class  RouteBySlugCallback(private val continuation: CancellableContinuation<Any?>,
                           private val manager: AbsBaseApiManager,
                           private val call: Call<*>,
                           private val filter: String) : Callback<ApiRoute> {

    override fun onResponse(call: retrofit2.Call<ApiRoute>, response: Response<ApiRoute>?) {

        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        if (response?.body() as? AbsBaseApi != null) {
            val body = response.body() as AbsBaseApi
            val className = body.javaClass.simpleName

            // The key is the class name with the filter appended and no separator, for example
            // "ApiRoute" with filter "abc" gives "ApiRouteabc".
            manager.handleApiMeta(className + filter, body)
        }

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: retrofit2.Call<ApiRoute>, t: Throwable?) {

        if (t != null) {
            log(t)
        }

        manager.broadcastError(NetworkError.NO_INTERNET)
        // Resuming with null here lets the suspended caller continue even when no reply arrived.
        manager.resume(continuation, null)
    }
}
