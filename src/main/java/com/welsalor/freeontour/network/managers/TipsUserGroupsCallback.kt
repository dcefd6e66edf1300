/*
 * Resolves a coroutine waiting on a Retrofit ApiCategories request for tips user groups. Each
 * callback reports problems through broadcastError and then resumes the continuation through the
 * manager. When the reply carries an AbsBaseApi body, its meta is handed to handleApiMeta first,
 * under the class name joined to the filter.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiCategories
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class  TipsUserGroupsCallback(private val continuation: CancellableContinuation<Any?>,
                              private val manager: AbsBaseApiManager,
                              private val call: Call<*>,
                              private val filter: String) : Callback<ApiCategories> {

    override fun onResponse(call: retrofit2.Call<ApiCategories>, response: Response<ApiCategories>?) {

        if (response == null)
            // A null Response is treated as having no connection, not as an unsuccessful reply.
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        if (response?.body() as? AbsBaseApi != null) {
            val body = response.body() as AbsBaseApi
            val className = body.javaClass.simpleName

            manager.handleApiMeta(className + filter, body)
        }

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: retrofit2.Call<ApiCategories>, t: Throwable?) {

        if (t != null) {
            log(t)
        }

        // Failure resumes null, so the caller sees the same value it would get from a body-less
        // response.
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
