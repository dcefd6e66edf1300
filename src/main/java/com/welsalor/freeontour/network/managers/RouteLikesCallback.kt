/*
 * Feeds the result of a Retrofit ApiRouteLikes call back into a suspended coroutine through the
 * manager. A successful reply has its AbsBaseApi body passed to handleApiMeta before the body is
 * resumed. A null or failed reply raises a NetworkError broadcast, and the continuation is resumed
 * with whatever body exists.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiRouteLikes
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class  RouteLikesCallback(private val continuation: CancellableContinuation<Any?>,
                          private val manager: AbsBaseApiManager,
                          private val call: Call<*>,
                          private val filter: String) : Callback<ApiRouteLikes> {

    override fun onResponse(call: retrofit2.Call<ApiRouteLikes>, response: Response<ApiRouteLikes>?) {

        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        if (response?.body() as? AbsBaseApi != null) {
            val body = response.body() as AbsBaseApi
            val className = body.javaClass.simpleName

            // The runtime class name is used, so a subclass body would produce a different key
            // than the declared type.
            manager.handleApiMeta(className + filter, body)
        }

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: retrofit2.Call<ApiRouteLikes>, t: Throwable?) {

        // The Throwable is nullable. Only a non-null one is logged, but the broadcast and the null
        // resume happen either way.
        if (t != null) {
            log(t)
        }

        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
