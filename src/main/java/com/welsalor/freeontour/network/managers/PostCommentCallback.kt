/*
 * Turns an asynchronous Retrofit request for an ApiComment into a result for a suspended
 * coroutine. Retrofit calls either onResponse or onFailure. Each path first reports any network
 * problem through the manager's broadcastError, then hands the stored continuation and a value to
 * manager.resume. A body that is an AbsBaseApi is also passed to handleApiMeta, under a key built
 * from its runtime class name and the filter string.
 */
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

class  PostCommentCallback(private val continuation: CancellableContinuation<Any?>,
                           private val manager: AbsBaseApiManager,
                           private val call: Call<*>,
                           private val filter: String) : Callback<ApiComment> {

    override fun onResponse(call: retrofit2.Call<ApiComment>, response: Response<ApiComment>?) {

        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        // On a reply that is not successful, Retrofit leaves body() null, so this step is skipped
        // and null is resumed.
        if (response?.body() as? AbsBaseApi != null) {
            val body = response.body() as AbsBaseApi
            val className = body.javaClass.simpleName

            manager.handleApiMeta(className + filter, body)
        }

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: retrofit2.Call<ApiComment>, t: Throwable?) {

        if (t != null) {
            log(t)
        }

        // A transport failure is reported the same way as a null response, so listeners see
        // NO_INTERNET for both.
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
