/*
 * Turns the outcome of a Retrofit call for ApiNotificationUnreadMessage into the value of a
 * suspended coroutine. Errors are announced through the manager's broadcastError before the
 * continuation is resumed, so listeners hear of a failure before the caller sees null. A body that
 * is an AbsBaseApi is first handed to handleApiMeta.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiNotificationUnreadMessage
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationUnreadCountCallback(
    val continuation: CancellableContinuation<ApiNotificationUnreadMessage?>,
    val manager: AbsBaseApiManager,
    val call: Call<ApiNotificationUnreadMessage>,
    val filter: String
) : Callback<ApiNotificationUnreadMessage> {
    override fun onResponse(
        call: Call<ApiNotificationUnreadMessage>,
        response: Response<ApiNotificationUnreadMessage>?
    ) {
        // A null response counts as NO_INTERNET and a non-2xx one as NOT_SUCCESSFUL. In the
        // non-2xx case Retrofit's body() is null, so the caller receives null.
        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        val baseResponse: Any? = response?.body()
        if (baseResponse is AbsBaseApi)
            manager.handleApiMeta(baseResponse.javaClass.simpleName + filter, baseResponse)

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiNotificationUnreadMessage>, t: Throwable?) {
        if (t != null) log(t)
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
