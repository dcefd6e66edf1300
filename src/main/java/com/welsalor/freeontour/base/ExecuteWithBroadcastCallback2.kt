/*
 * Completes a suspended Retrofit call after broadcasting any network error. The continuation
 * resumes with the parsed body, or with null after a failure, and handleApiMeta runs first for
 * AbsBaseApi bodies.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ExecuteWithBroadcastCallback2(
        private val continuation: CancellableContinuation<Any?>,
        private val manager: AbsBaseApiManager,
        private val call: Call<Any>,
        private val filter: String?): Callback<Any> {
    /**
     * Any throwable is treated as no connectivity, and the caller still resumes, with null.
     */
    override fun onFailure(call: Call<Any>, t: Throwable?) {
        t?.log()
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>?) {
        if (response == null) {
            manager.broadcastError(NetworkError.NO_INTERNET)
        } else if (!response.isSuccessful) {
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }
        (response?.body() as? AbsBaseApi)?.let { manager.handleApiMeta(it.javaClass.simpleName + filter, it) }
        // The last step, so broadcasts and metadata handling happen before the caller continues.
        manager.resume(continuation, response?.body())
    }
}
