/*
 * Turns the retrofit result of an ApiRoute update into the value of a suspended coroutine. It uses
 * the supplied continuation and AbsBaseApiManager. Whether the request succeeds or fails, errors
 * are reported first, metadata from an AbsBaseApi body is handled next, and the continuation is
 * resumed last with the body or null.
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

class UpdateRouteCallback(
    private val continuation: CancellableContinuation<Any?>,
    private val manager: AbsBaseApiManager,
    private val call: Call<*>,
    private val filter: String
) : Callback<ApiRoute> {
    override fun onResponse(call: Call<ApiRoute>?, response: Response<ApiRoute>?) {
        if (response == null) {
            manager.broadcastError(NetworkError.NO_INTERNET)
        } else if (!response.isSuccessful) {
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }

        // For an ApiRoute body and filter "_7", the metadata key is "ApiRoute_7"; a null body
        // skips the call.
        if (response?.body() as? AbsBaseApi != null) {
            manager.handleApiMeta("${(response.body() as AbsBaseApi).javaClass.simpleName}$filter", (response.body() as AbsBaseApi?)!!)
        }

        // Runs even when NOT_SUCCESSFUL was broadcast; retrofit's body() is then null, so the
        // caller gets null.
        manager.resume(continuation, response?.body())
    }

    /**
     * Each failure is reported as NO_INTERNET, and null is delivered so the waiting caller does
     * not hang.
     */
    override fun onFailure(call: Call<ApiRoute>?, t: Throwable?) {
        if (t != null) {
            log(t)
        }
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
