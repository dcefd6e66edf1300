/*
 * Resumes a suspended coroutine with the result of an ApiCampingFavorites request, first reporting
 * errors and API metadata to the manager.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiCampingFavorites
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * filter is appended to the body's simple class name to key its metadata, so an
 * ApiCampingFavorites body with filter "p2" uses "ApiCampingFavoritesp2"; a null body is skipped
 * by the is-check.
 */
class CampingFavoritesCallback(val continuation: CancellableContinuation<Any?>, val manager: AbsBaseApiManager, val call: Call<*>, val filter: String) : Callback<ApiCampingFavorites> {

    override fun onResponse(call: Call<ApiCampingFavorites>, response: Response<ApiCampingFavorites>?) {
        // Errors are only reported; without an early return the metadata step and the resume still
        // run.
        when {
            response == null -> manager.broadcastError(NetworkError.NO_INTERNET)
            !response.isSuccessful -> manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }
        (response?.body() as Any?).let { if (it is AbsBaseApi) manager.handleApiMeta(it::class.java.simpleName + filter, it) }
        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiCampingFavorites>, t: Throwable?) {
        t?.log()
        // Any thrown failure counts as no internet.
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }


}
