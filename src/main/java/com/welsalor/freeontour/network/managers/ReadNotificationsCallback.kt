/*
 * Completes a suspended coroutine with the ApiNotificationUnreadMessage returned by a request. It
 * reports network problems to the AbsBaseApiManager and passes any AbsBaseApi body's metadata to
 * it. The continuation is resumed only after those steps, so the manager has already seen errors
 * and metadata when the caller continues.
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

class ReadNotificationsCallback(
    private val continuation: CancellableContinuation<Any?>,
    private val manager: AbsBaseApiManager,
    private val call: Call<*>,
    private val filter: String
) : Callback<ApiNotificationUnreadMessage> {
    override fun onResponse(call: Call<ApiNotificationUnreadMessage>?, response: Response<ApiNotificationUnreadMessage>?) {
        if (response == null) {
            manager.broadcastError(NetworkError.NO_INTERNET)
        } else if (!response.isSuccessful) {
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }

        // The key is the runtime simple class name plus filter, such as
        // "ApiNotificationUnreadMessage" plus "_x" giving "ApiNotificationUnreadMessage_x";
        // skipped on a null body.
        if (response?.body() as? AbsBaseApi != null) {
            manager.handleApiMeta("${(response.body() as AbsBaseApi).javaClass.simpleName}$filter", response.body() as AbsBaseApi)
        }

        // Resumes in every outcome of onResponse; for an unsuccessful status retrofit's body() is
        // null, so the result is null.
        manager.resume(continuation, response?.body())
    }

    /**
     * All failures, whatever their cause, are broadcast as NO_INTERNET before the caller is
     * resumed with null.
     */
    override fun onFailure(call: Call<ApiNotificationUnreadMessage>?, t: Throwable?) {
        if (t != null) {
            log(t)
        }
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
