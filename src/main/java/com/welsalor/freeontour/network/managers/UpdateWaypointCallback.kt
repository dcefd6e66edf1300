/*
 * Completes a suspended coroutine with the ApiWaypoint returned by an update request. The caller
 * provides the continuation and the AbsBaseApiManager. Each outcome broadcasts any network error,
 * passes AbsBaseApi metadata to the manager, and then resumes with the body or null.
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

class UpdateWaypointCallback(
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

        // The key is the body's runtime class name followed by filter, so "ApiWaypoint" with
        // filter "_3" gives "ApiWaypoint_3"; a null body is skipped.
        if (response?.body() as? AbsBaseApi != null) {
            manager.handleApiMeta("${(response.body() as AbsBaseApi).javaClass.simpleName}$filter", (response.body() as AbsBaseApi?)!!)
        }

        // A non-2xx status leaves retrofit's body() null, so after the error broadcast the caller
        // resumes with null.
        manager.resume(continuation, response?.body())
    }

    /**
     * The failure is broadcast as NO_INTERNET whatever the Throwable, and the continuation resumes
     * with null.
     */
    override fun onFailure(call: Call<ApiWaypoint>?, t: Throwable?) {
        if (t != null) {
            log(t)
        }
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
