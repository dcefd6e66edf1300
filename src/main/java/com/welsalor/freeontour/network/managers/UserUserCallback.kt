/*
 * Maps a Retrofit ApiUser callback onto a CancellableContinuation managed by AbsBaseApiManager.
 * Problems are broadcast as NetworkError values. An AbsBaseApi body has its meta handled under its
 * class name plus the filter. The continuation is then resumed through manager.resume with the
 * body, or with null when none arrived.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class  UserUserCallback(private val continuation: CancellableContinuation<Any?>,
                        private val manager: AbsBaseApiManager,
                        private val call: Call<*>,
                        private val filter: String) : Callback<ApiUser> {

    override fun onResponse(call: retrofit2.Call<ApiUser>, response: Response<ApiUser>?) {

        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            // An unsuccessful reply still reaches the resume below, with a null body, after this
            // broadcast.
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)

        if (response?.body() as? AbsBaseApi != null) {
            val body = response.body() as AbsBaseApi
            val className = body.javaClass.simpleName

            manager.handleApiMeta(className + filter, body)
        }

        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: retrofit2.Call<ApiUser>, t: Throwable?) {

        if (t != null) {
            log(t)
        }

        // The Throwable is only logged. The broadcast carries just NO_INTERNET, so listeners get
        // no detail about the cause.
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
