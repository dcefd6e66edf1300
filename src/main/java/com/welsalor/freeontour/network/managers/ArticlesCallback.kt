/*
 * Resumes a suspended coroutine with the result of an ApiArticles request, first reporting errors
 * and API metadata to the manager.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.model.ApiArticles
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ArticlesCallback(val continuation: CancellableContinuation<Any?>, val manager: AbsBaseApiManager, val call: Call<*>, val filter: String) : Callback<ApiArticles> {

    override fun onResponse(call: Call<ApiArticles>, response: Response<ApiArticles>?) {
        // Errors are only reported here; there is no early return, so the body step below still
        // runs, and an unsuccessful response resumes with its null body.
        when {
            response == null -> manager.broadcastError(NetworkError.NO_INTERNET)
            !response.isSuccessful -> manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }
        // A null body fails the is-check; an ApiArticles body with filter "p2" has its metadata
        // keyed "ApiArticlesp2".
        response?.body().let { if (it is AbsBaseApi) manager.handleApiMeta(it::class.java.simpleName + filter, it) }
        manager.resume(continuation, response?.body())
    }

    override fun onFailure(call: Call<ApiArticles>, t: Throwable?) {
        t?.log()
        // Every thrown failure is reported as no internet, whatever its cause.
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }


}
