/*
 * Bridges a Retrofit callback to a coroutine and broadcasts failures. A missing response or a
 * thrown error counts as NO_INTERNET, and an error status counts as NOT_SUCCESSFUL. Bodies that
 * are AbsBaseApi go to handleApiMeta before the body or null is returned.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ExecuteWithBroadcastCallback1(
    private val continuation: CancellableContinuation<Any?>,
    private val manager: AbsBaseApiManager,
    private val call: Call<Any>,
    private val filter: String?
): Callback<Any> {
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
        // Non-successful responses resume with null because they have no body.
        manager.resume(continuation, response?.body())
    }
}
