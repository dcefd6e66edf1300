/*
 * Feeds the result of a Retrofit ApiPartner request back into a suspended coroutine via the
 * manager. onResponse broadcasts NO_INTERNET for a null response or NOT_SUCCESSFUL for an
 * unsuccessful one, runs handleApiMeta for an AbsBaseApi body, and then resumes with the body.
 * onFailure logs any throwable, broadcasts NO_INTERNET and resumes with null.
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

class PartnerCallback1(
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
            manager.handleApiMeta(baseResponse.javaClass.simpleName + filter, baseResponse)
        manager.resume(continuation, response?.body())
    }

    /**
     * Every throwable, whatever its kind, is reported as NO_INTERNET. The caller cannot tell it
     * apart from a null response.
     */
    override fun onFailure(call: Call<ApiPartner>, t: Throwable?) {
        if (t != null) log(t)
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
