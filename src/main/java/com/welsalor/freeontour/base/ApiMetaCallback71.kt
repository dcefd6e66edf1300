/*
 * Turns a Retrofit callback into a coroutine result: each outcome is reported to the manager, then
 * the suspended caller resumes with the response body or null.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ApiMetaCallback71 (
        private val continuation: CancellableContinuation<Any?>,
        private val manager: AbsBaseApiManager,
        private val call: Call<Any>,
        private val filter: String): Callback<Any> {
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
        // Comes after any broadcast. An unsuccessful Retrofit response carries no body, so the
        // caller gets null.
        manager.resume(continuation, response?.body())
    }
}
