/*
 * Resumes a suspended coroutine with the raw String body of a polyline request looked up by slug,
 * first reporting network errors to the manager.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExtendedPolylineBySlugCallback(val continuation: CancellableContinuation<Any?>, val manager: AbsBaseApiManager, val call: Call<*>, val filter: String) : Callback<String> {

    override fun onResponse(call: Call<String>, response: Response<String>?) {
        // Errors are only reported; with no early return the coroutine is still resumed, and an
        // unsuccessful response gives a null body.
        when {
            response == null -> manager.broadcastError(NetworkError.NO_INTERNET)
            !response.isSuccessful -> manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }
        (response?.body() as Any?).let { if (it is AbsBaseApi) manager.handleApiMeta(it::class.java.simpleName + filter, it) }
        // The continuation receives the String itself or null, so callers must handle both.
        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<String>, t: Throwable?) {
        t?.log()
        // Any thrown failure counts as no internet, and the caller gets null.
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }


}
