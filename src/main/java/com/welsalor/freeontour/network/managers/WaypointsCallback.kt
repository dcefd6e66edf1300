/*
 * Connects a Retrofit request for ApiWaypoints to a suspended coroutine. onResponse broadcasts
 * NO_INTERNET for a null reply or NOT_SUCCESSFUL for a failed one. It then hands any AbsBaseApi
 * body to handleApiMeta and resumes with the body. onFailure logs the error, broadcasts
 * NO_INTERNET and resumes with null.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiWaypoints
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class  WaypointsCallback(private val continuation: CancellableContinuation<Any?>,
                         private val manager: AbsBaseApiManager,
                         private val call: Call<*>,
                         private val filter: String) : Callback<ApiWaypoints> {

    override fun onResponse(call: retrofit2.Call<ApiWaypoints>, response: Response<ApiWaypoints>?) {

        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        if (response?.body() as? AbsBaseApi != null) {
            val body = response.body() as AbsBaseApi
            val className = body.javaClass.simpleName

            // The key is the runtime class simple name with the filter appended, for example
            // "ApiWaypoints" and "1" give "ApiWaypoints1".
            manager.handleApiMeta(className + filter, body)
        }

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: retrofit2.Call<ApiWaypoints>, t: Throwable?) {

        if (t != null) {
            log(t)
        }

        manager.broadcastError(NetworkError.NO_INTERNET)
        // Resuming after the broadcast means listeners are told of the error before the suspended
        // caller runs again.
        manager.resume(continuation, null)
    }
}
