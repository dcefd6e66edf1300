/*
 * Delivers the result of an ApiWaypoints request to a suspended coroutine through the given
 * continuation. The continuation and the manager are supplied by the caller. Errors are broadcast
 * first, then metadata from an AbsBaseApi body is handled, and then the coroutine resumes with the
 * body or with null.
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

class PostWaypointsCallback(
    private val continuation: CancellableContinuation<Any?>,
    private val manager: AbsBaseApiManager,
    private val call: Call<*>,
    private val filter: String
) : Callback<ApiWaypoints> {
    override fun onResponse(call: Call<ApiWaypoints>?, response: Response<ApiWaypoints>?) {
        if (response == null) {
            manager.broadcastError(NetworkError.NO_INTERNET)
        } else if (!response.isSuccessful) {
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }

        // The key joins the body's class name with filter, for example "ApiWaypoints" plus "_map"
        // gives "ApiWaypoints_map"; a null body skips this step.
        if (response?.body() as? AbsBaseApi != null) {
            manager.handleApiMeta("${(response.body() as AbsBaseApi).javaClass.simpleName}$filter", response.body() as AbsBaseApi)
        }

        // A failed HTTP status still resumes, but because retrofit leaves body() null for non-2xx
        // responses, the caller receives null.
        manager.resume(continuation, response?.body())
    }

    /**
     * Whatever the Throwable, the failure is broadcast as NO_INTERNET and the continuation is
     * resumed with null.
     */
    override fun onFailure(call: Call<ApiWaypoints>?, t: Throwable?) {
        if (t != null) {
            log(t)
        }
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
