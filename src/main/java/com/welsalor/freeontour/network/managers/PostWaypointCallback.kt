/*
 * Turns the retrofit result of an ApiWaypoint request into the value of a suspended coroutine. The
 * caller's continuation and the AbsBaseApiManager are passed in, and whichever of onResponse or
 * onFailure retrofit invokes reports errors through the manager and then resumes the continuation
 * once.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostWaypointCallback(
    private val continuation: CancellableContinuation<Any?>,
    private val manager: AbsBaseApiManager,
    private val call: Call<*>,
    private val filter: String
) : Callback<ApiWaypoint> {
    override fun onResponse(call: Call<ApiWaypoint>?, response: Response<ApiWaypoint>?) {
        if (response == null) {
            manager.broadcastError(NetworkError.NO_INTERNET)
        } else if (!response.isSuccessful) {
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }

        // The metadata key is the body's runtime class name followed by filter, so filter "_1" on
        // an ApiWaypoint body gives "ApiWaypoint_1"; skipped when the body is null.
        if (response?.body() as? AbsBaseApi != null) {
            manager.handleApiMeta("${(response.body() as AbsBaseApi).javaClass.simpleName}$filter", (response.body() as AbsBaseApi?)!!)
        }

        // Runs after the error broadcast and the metadata step; for a non-2xx response retrofit's
        // body() is null, so the caller gets null.
        manager.resume(continuation, response?.body())
    }

    /**
     * Every Throwable is reported as NO_INTERNET, and the caller is resumed with null so it never
     * stays suspended.
     */
    override fun onFailure(call: Call<ApiWaypoint>?, t: Throwable?) {
        if (t != null) {
            log(t)
        }
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
