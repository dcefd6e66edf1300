/*
 * Takes a Retrofit callback and ends a suspended call with it. The manager broadcasts network
 * errors and handles AbsBaseApi metadata before the continuation resumes with the body or null.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ApiMetaCallback9(
        private val continuation: CancellableContinuation<Any?>,
        private val manager: AbsBaseApiManager,
        private val call: Call<Any>,
        private val filter: String): Callback<Any> {
    /**
     * Reports any throwable as NO_INTERNET and resumes with null, so the caller never waits
     * forever.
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
        // Error responses have no body, so they resume with null.
        manager.resume(continuation, response?.body())
    }
}
