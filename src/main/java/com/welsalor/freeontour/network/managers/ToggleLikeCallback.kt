/*
 * Resumes a suspended coroutine with the untyped body of a like toggle request. The order is:
 * broadcast any error, handle the metadata of an AbsBaseApi body, then resume. Because the
 * callback is typed Any, other body types pass straight through to the caller.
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

class ToggleLikeCallback(
    private val continuation: CancellableContinuation<Any?>,
    private val manager: AbsBaseApiManager,
    private val call: Call<*>,
    private val filter: String
) : Callback<Any> {

    override fun onResponse(call: Call<Any>?, response: Response<Any>?) {
        if (response == null) {
            manager.broadcastError(NetworkError.NO_INTERNET)
        } else if (!response.isSuccessful) {
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }

        // The key is the body's runtime class name plus filter; a body that is not AbsBaseApi,
        // including null, skips this step.
        if (response?.body() is AbsBaseApi) {
            manager.handleApiMeta("${(response.body() as AbsBaseApi).javaClass.simpleName}$filter", response.body() as AbsBaseApi)
        }

        // After a NOT_SUCCESSFUL broadcast, retrofit's body() is null, so the coroutine resumes
        // with null.
        manager.resume(continuation, response?.body())
    }

    /**
     * Any Throwable is broadcast as NO_INTERNET, and the continuation gets null.
     */
    override fun onFailure(call: Call<Any>?, t: Throwable?) {
        if (t != null) {
            log(t)
        }
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
