/*
 * Resumes a suspended coroutine with the raw Retrofit Response rather than its body, so the caller
 * checks the status itself. Failures are logged and resume with null, and no error is broadcast.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.extensions.log
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ExecuteCallback(
        private val continuation: CancellableContinuation<Any?>,
        private val manager: AbsBaseApiManager,
        private val call: Call<Any>): Callback<Any> {
    override fun onFailure(call: Call<Any>, t: Throwable?) {
        t?.log()
        manager.resume(continuation, null)
    }

    override fun onResponse(call: Call<Any>, response: Response<Any>?) {
        manager.resume(continuation, response)
    }
}
