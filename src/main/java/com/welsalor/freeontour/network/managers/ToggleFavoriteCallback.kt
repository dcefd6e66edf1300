/*
 * Resumes a suspended coroutine with the untyped body of a favorite toggle request, after
 * broadcasting any error and handing AbsBaseApi metadata to the manager. The callback is typed
 * Any, so the body may be of any type, and only AbsBaseApi bodies reach handleApiMeta.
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

class ToggleFavoriteCallback(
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

        // An is-check is needed because the body is typed Any; any other type skips the metadata
        // step and is passed on unchanged.
        if (response?.body() is AbsBaseApi) {
            manager.handleApiMeta("${(response.body() as AbsBaseApi).javaClass.simpleName}$filter", response.body() as AbsBaseApi)
        }

        // A non-2xx response gives a null body in retrofit, so the caller receives null after the
        // NOT_SUCCESSFUL broadcast.
        manager.resume(continuation, response?.body())
    }

    /**
     * Every failure is reported as NO_INTERNET, and null is delivered so the suspended call
     * returns.
     */
    override fun onFailure(call: Call<Any>?, t: Throwable?) {
        if (t != null) {
            log(t)
        }
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
