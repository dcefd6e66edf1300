/*
 * Converts Retrofit's success and failure callbacks into one coroutine resumption. Errors are
 * broadcast as NetworkError values, and AbsBaseApi bodies pass through handleApiMeta before the
 * body or null is returned.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ApiMetaCallback77(
        private val continuation: CancellableContinuation<Any?>,
        private val manager: AbsBaseApiManager,
        private val call: Call<Any>,
        private val filter: String): Callback<Any> {
    /**
     * The failure is logged, then reported as NO_INTERNET, then the caller resumes with null.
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
        // Null response, error status and empty body all resume the caller with null.
        manager.resume(continuation, response?.body())
    }
}
