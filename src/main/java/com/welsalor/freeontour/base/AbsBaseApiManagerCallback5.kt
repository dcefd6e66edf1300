/*
 * Retrofit callback that finishes a suspended request for an AbsBaseApiManager. A null response
 * broadcasts NO_INTERNET and an unsuccessful one broadcasts NOT_SUCCESSFUL. An AbsBaseApi body
 * goes to handleApiMeta, keyed by its class name plus filter, and then the body (null on an error
 * status) resumes the continuation through manager.resume.
 */
package com.welsalor.freeontour.base

import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AbsBaseApiManagerCallback5(private val continuation: CancellableContinuation<Any?>, private val manager : AbsBaseApiManager, private val call: Call<Any?>, private val filter : String) : Callback<Any?> {

    override fun onResponse(call: Call<Any?>, response: Response<Any?>?) {
        if (response == null) {
            manager.broadcastError(NetworkError.NO_INTERNET)
        } else if (!response.isSuccessful) {
            manager.broadcastError(NetworkError.NOT_SUCCESSFUL)
        }
        response?.body().let {
            if(it is AbsBaseApi) {
                manager.handleApiMeta(it.javaClass.simpleName + filter, it)
            }
        }
        manager.resume(continuation, response?.body())

    }

    /**
     * Logs the throwable, broadcasts NO_INTERNET with no cancellation check, and resumes with
     * null.
     */
    override fun onFailure(call: Call<Any?>?, t: Throwable?) {
        t?.log()
        manager.broadcastError(NetworkError.NO_INTERNET)
        manager.resume(continuation, null)
    }

}
