/*
 * Wraps Retrofit's enqueue calls as suspending functions: execute returns the whole Response and
 * executeWithBroadcast returns only the body. Both callbacks run in the same order. A missing or
 * unsuccessful response is reported through broadcastError, any AbsBaseApi body goes to
 * handleApiMeta, and then resume completes the continuation. A cancelled continuation gets no
 * error broadcast.
 */
package com.welsalor.freeontour.base

import android.content.Context
import com.welsalor.freeontour.extensions.broadcast
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * resume and broadcastError are called from the inline executeWithBroadcast, whose body is copied
 * into each caller, and from the AbsBaseApiManagerCallback classes, so they cannot be private.
 */
abstract class AbsBaseApiManager(private val context: Context) : Pagination(), BaseApiManager {

    /**
     * Executes the given API [call] and suspends until completion.
     */
    protected suspend fun <T> execute(call: Call<T>): Response<T>? = suspendCancellableCoroutine { continuation ->
        call.enqueue(object : Callback<T> {

            override fun onResponse(call: Call<T>, response: Response<T>?) {
                // Returning here skips the broadcast, handleApiMeta and resume for a cancelled
                // request.
                if (continuation.isCancelled) return
                if (response == null) {
                    broadcastError(NetworkError.NO_INTERNET)
                } else if (!response.isSuccessful) {
                    broadcastError(NetworkError.NOT_SUCCESSFUL)
                }
                // This is a plain let, not ?.let, so it also runs for a null body, and the
                // is-check then fails.
                response?.body().let {
                    if(it is AbsBaseApi) {
                        handleApiMeta(it.javaClass.simpleName, it)
                    }
                }
                // An unsuccessful response is still returned, so callers can read its status.
                resume(continuation, response)
            }

            override fun onFailure(call: Call<T>?, t: Throwable?) {
                t?.log()
                // Every failure except cancellation is broadcast as NO_INTERNET, whatever the throwable.
                if (!continuation.isCancelled) broadcastError(NetworkError.NO_INTERNET)
                resume(continuation, null)
            }

        })
    }

    /**
     * Resumes the given continuation with [result] unless it has already been resumed or cancelled.
     */
    @OptIn(InternalCoroutinesApi::class)
    fun <T> resume(continuation: CancellableContinuation<in T>, result: T) {
        // tryResume gives a token only while the continuation is active, so a late callback after
        // cancellation or completion is ignored rather than throwing.
        continuation.tryResume(result)?.let {
            continuation.completeResume(it)
        }
    }

    /**
     * Executes the given API [call], handles its meta under a key suffixed with [filter], and suspends until completion.
     */
    protected suspend inline fun <reified T> executeWithBroadcast(call: Call<T>, filter : String = ""): T? = suspendCancellableCoroutine { continuation ->
        call.enqueue(object : Callback<T> {

            override fun onResponse(call: Call<T>, response: Response<T>?) {
                if (continuation.isCancelled) return
                if (response == null) {
                    broadcastError(NetworkError.NO_INTERNET)
                } else if (!response.isSuccessful) {
                    broadcastError(NetworkError.NOT_SUCCESSFUL)
                }
                response?.body().let {
                    if(it is AbsBaseApi) {
                        // The filter keeps keys apart for one body class; for example, class
                        // TourList with filter "Page2" gives "TourListPage2".
                        handleApiMeta(it.javaClass.simpleName + filter, it)
                    }
                }
                // Retrofit gives a null body for an error status, so a null result covers failure,
                // a null response and an unsuccessful status alike.
                resume(continuation, response?.body())
            }

            override fun onFailure(call: Call<T>?, t: Throwable?) {
                t?.log()
                if (!continuation.isCancelled) broadcastError(NetworkError.NO_INTERNET)
                resume(continuation, null)
            }

        })

    }

    /**
     * Broadcasts the given [error].
     */
    fun broadcastError(error : NetworkError) {
        // The NetworkError travels as the bundle_network_error extra of an action_network_error
        // broadcast.
        context.broadcast("action_network_error") {
            putExtra("bundle_network_error", error)
        }
    }

}
