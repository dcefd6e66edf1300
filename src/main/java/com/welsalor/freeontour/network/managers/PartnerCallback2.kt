/*
 * Adapts Retrofit's Callback for ApiPartner to a CancellableContinuation held by this object. Each
 * outcome first reports an error through the manager's broadcastError where one applies. It then
 * resumes the continuation through manager.resume, so the waiting coroutine always continues, with
 * the ApiPartner body or with null.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiPartner
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PartnerCallback2(
    val continuation: CancellableContinuation<ApiPartner?>,
    val manager: AbsBaseApiManager,
    val call: Call<ApiPartner>,
    val filter: String
) : Callback<ApiPartner> {
    override fun onResponse(call: Call<ApiPartner>, response: Response<ApiPartner>?) {
        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        val baseResponse: Any? = response?.body()
        if (baseResponse is AbsBaseApi)
            // The key is the class name plus filter, so an ApiPartner body with filter "A" gives
            // "ApiPartnerA".
            manager.handleApiMeta(baseResponse.javaClass.simpleName + filter, baseResponse)
        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiPartner>, t: Throwable?) {
        if (t != null) log(t)
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
