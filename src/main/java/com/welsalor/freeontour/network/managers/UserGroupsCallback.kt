/*
 * Hands the outcome of a Retrofit ApiCategories request for user groups to a suspended coroutine
 * through the manager. A missing or unsuccessful reply causes a broadcast error. An AbsBaseApi
 * body is given to handleApiMeta with a class-name-plus-filter key. Both callbacks end by resuming
 * the continuation with the body or null.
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

class  UserGroupsCallback(private val continuation: CancellableContinuation<Any?>,
                          private val manager: AbsBaseApiManager,
                          private val call: Call<*>,
                          private val filter: String) : Callback<ApiCategories> {

    override fun onResponse(call: retrofit2.Call<ApiCategories>, response: Response<ApiCategories>?) {

        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        if (response?.body() as? AbsBaseApi != null) {
            val body = response.body() as AbsBaseApi
            val className = body.javaClass.simpleName

            // The filter keeps meta from differently filtered requests for the same body class
            // under separate keys.
            manager.handleApiMeta(className + filter, body)
        }

        // This resume runs in every onResponse branch, including after an error broadcast.
        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: retrofit2.Call<ApiCategories>, t: Throwable?) {

        if (t != null) {
            log(t)
        }

        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
