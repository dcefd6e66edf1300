/*
 * Completes a suspended call from Retrofit's callback thread. Failures and bad responses broadcast
 * a NetworkError, and AbsBaseApi bodies go to handleApiMeta before the continuation resumes.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ApiMetaCallback73(
        private val continuation: CancellableContinuation<Any?>,
        private val manager: AbsBaseApiManager,
        private val call: Call<Any>,
        private val filter: String): Callback<Any> {
    /**
     * Any throwable counts as NO_INTERNET; the caller still resumes, with null.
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
        // A null response or a missing body resumes the caller with null.
        manager.resume(continuation, response?.body())
    }
}
