/*
 * Completes a coroutine suspended on a Retrofit request for ApiNotifications. Every path, success
 * or failure, resumes the continuation through manager.resume exactly once, with the body or with
 * null. Error kinds go out through broadcastError first, and meta handling runs only when the body
 * is an AbsBaseApi.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiNotifications
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationsCallback(
    val continuation: CancellableContinuation<ApiNotifications?>,
    val manager: AbsBaseApiManager,
    val call: Call<ApiNotifications>,
    val filter: String
) : Callback<ApiNotifications> {
    override fun onResponse(call: Call<ApiNotifications>, response: Response<ApiNotifications>?) {
        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        // body() is read again for resume, so handleApiMeta runs before the caller gets the same
        // body. A null body skips meta handling.
        val baseResponse = response?.body()
        if (baseResponse is AbsBaseApi)
            manager.handleApiMeta(baseResponse.javaClass.simpleName + filter, baseResponse)

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiNotifications>, t: Throwable?) {
        if (t != null) log(t)
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
