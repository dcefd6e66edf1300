/*
 * Completes a coroutine that waits on a Retrofit ApiPartners request. Retrofit invokes one of
 * onResponse or onFailure. Each reports errors via broadcastError and ends with manager.resume on
 * the stored continuation. Bodies that are AbsBaseApi also pass through handleApiMeta before the
 * caller gets them.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiPartners
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PartnersCallback(
    val continuation: CancellableContinuation<ApiPartners?>,
    val manager: AbsBaseApiManager,
    val call: Call<ApiPartners>,
    val filter: String
) : Callback<ApiPartners> {
    override fun onResponse(call: Call<ApiPartners>, response: Response<ApiPartners>?) {
        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            // An unsuccessful response does not return early. It still reaches resume, where
            // Retrofit's body() is null, so the caller gets null.
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        val baseResponse = response?.body()
        if (baseResponse is AbsBaseApi)
            manager.handleApiMeta(baseResponse.javaClass.simpleName + filter, baseResponse)
        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiPartners>, t: Throwable?) {
        if (t != null) log(t)
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
