package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiComment
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Turns a Retrofit callback into the result of a suspended coroutine. Each callback method calls
 * manager.resume once, so the coroutine is always resumed.
 */
class PostCommentCallback(
    private val continuation: CancellableContinuation<*>,
    private val manager: AbsBaseApiManager,
    private val call: Call<*>,
    private val filter: String
) : Callback<ApiComment> {
    override fun onResponse(call: Call<ApiComment>?, response: Response<ApiComment>?) {
        // A null response is reported as no connection. A non-2xx response is reported but still
        // falls through, and it resumes with the body, which Retrofit leaves null.
        if (response == null) {
            manager.broadcastError(NetworkError.NO_INTERNET)
        } else if (!response.isSuccessful) {
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }

        if (response?.body() is AbsBaseApi) {
            // The meta key is the runtime class name plus filter. For example, filter "42" gives
            // "ApiComment42".
            manager.handleApiMeta("${(response.body() as AbsBaseApi).javaClass.simpleName}$filter", (response.body() as AbsBaseApi?)!!)
        }

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiComment>?, t: Throwable?) {
        if (t != null) {
            log(t)
        }
        // Every failure is reported as NO_INTERNET, whatever the throwable type.
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
