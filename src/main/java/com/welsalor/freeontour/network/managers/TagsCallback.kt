/*
 * Converts a Retrofit callback for ApiTags into the resumption of a coroutine continuation held by
 * the manager. Error states are broadcast as NetworkError values before anything else. The parsed
 * body is then, if it is an AbsBaseApi, passed to handleApiMeta. Each path finishes with
 * manager.resume.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiTags
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class  TagsCallback(private val continuation: CancellableContinuation<Any?>,
                    private val manager: AbsBaseApiManager,
                    private val call: Call<*>,
                    private val filter: String) : Callback<ApiTags> {

    override fun onResponse(call: Call<ApiTags>, response: Response<ApiTags>?) {

        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        // The cast on the next line cannot fail, because this check has just proved the body is a
        // non-null AbsBaseApi.
        if (response?.body() as? AbsBaseApi != null) {
            val body = response.body() as AbsBaseApi
            val className = body.javaClass.simpleName

            // For example, body class "ApiTags" with filter "x" produces the key "ApiTagsx".
            manager.handleApiMeta(className + filter, body)
        }

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiTags>, t: Throwable?) {

        if (t != null) {
            log(t)
        }

        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
