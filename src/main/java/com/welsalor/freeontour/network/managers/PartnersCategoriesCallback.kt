/*
 * Bridges a Retrofit call for ApiPartnersCategories to a suspended coroutine through the manager.
 * Failures are broadcast as NO_INTERNET or NOT_SUCCESSFUL before the continuation resumes. A body
 * that is an AbsBaseApi is handed to handleApiMeta under a key built from its class name and
 * filter. Both callbacks end with manager.resume, which gets null on any failure.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiPartnersCategories
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PartnersCategoriesCallback(
    val continuation: CancellableContinuation<ApiPartnersCategories?>,
    val manager: AbsBaseApiManager,
    val call: Call<ApiPartnersCategories>,
    val filter: String
) : Callback<ApiPartnersCategories> {
    override fun onResponse(
        call: Call<ApiPartnersCategories>,
        response: Response<ApiPartnersCategories>?
    ) {
        if (response == null)
            manager.broadcastError(NetworkError.NO_INTERNET)
        else if (!response.isSuccessful)
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        val baseResponse: Any? = response?.body()
        if (baseResponse is AbsBaseApi)
            manager.handleApiMeta(baseResponse.javaClass.simpleName + filter, baseResponse)
        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiPartnersCategories>, t: Throwable?) {
        // log receives the throwable only when one is given. The broadcast and resume happen
        // either way.
        if (t != null) log(t)
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }
}
