/*
 * Turns this app's profile-related FotApi calls into suspend functions that return either a parsed
 * body or a raw Retrofit Response. Seven of the eleven methods enqueue their Call inside
 * suspendCancellableCoroutine and resume exactly once, from onResponse or from onFailure. Both
 * paths go through the inherited broadcastError and handleApiMeta, so each caller sees a nullable
 * result while errors are reported elsewhere. The other four methods pass their Call to the
 * inherited execute and return whatever it yields, leaving status checks to the caller.
 */
package com.welsalor.freeontour.network.managers

import android.content.Context
import com.welsalor.freeontour.base.AbsBaseApi
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.extensions.log
import com.welsalor.freeontour.network.api.FotApi
import com.welsalor.freeontour.network.model.ApiBrands
import com.welsalor.freeontour.network.model.ApiKeys
import com.welsalor.freeontour.network.model.ApiMembercard
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.utils.NetworkError
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.resume

/**
 * The context is passed to the base manager and is also kept here so refreshToken can read the
 * app's own package version.
 */
class ApiProfileManagerImpl(
        private val context: Context,
        private val api: FotApi
) : AbsBaseApiManager(context),
        ApiProfileManager {
    /**
     * Callers get null whether the request failed in transport, came back non-2xx or parsed to an
     * empty body, so a null result alone does not tell them why.
     */
    override suspend fun getBrands(): ApiBrands? =
        suspendCancellableCoroutine<ApiBrands?> { continuation ->
            api.getBrands().enqueue(object : Callback<ApiBrands> {
                override fun onResponse(
                        call: Call<ApiBrands>,
                        response: Response<ApiBrands>?
                ) {
                    // A null response is treated like a transport failure (NO_INTERNET). A
                    // response outside 200..299 is reported as NOT_SUCCESSFUL but still falls
                    // through, so the continuation below is always resumed.
                    if (response == null) broadcastError(NetworkError.NO_INTERNET)
                    else if (!response.isSuccessful) broadcastError(NetworkError.NOT_SUCCESSFUL)

                    (response?.body() as? AbsBaseApi)?.apply {
                        // Runs only when the body is an AbsBaseApi. The tag is the runtime class's
                        // simple name, so it can name a subclass of ApiBrands rather than the
                        // declared type.
                        handleApiMeta(this::class.java.simpleName, this)
                    }
                    // Retrofit's body() is null for unsuccessful responses. A 404, for example,
                    // broadcasts NOT_SUCCESSFUL, skips handleApiMeta and resumes with null.
                    continuation.resume(response?.body())
                }

                override fun onFailure(
                        call: Call<ApiBrands>,
                        t: Throwable?
                ) {
                    // The throwable is logged only when present. The error is broadcast in every
                    // case, and resuming with null keeps the suspended caller from waiting
                    // forever.
                    t?.log()
                    broadcastError(NetworkError.NO_INTERNET)
                    continuation.resume(null)
                }
            })
        }

    /**
     * It sends the same request as getBrands, but the status, headers and error body are left to
     * the caller, and none of the callback handling above runs here.
     */
    override suspend fun getBrandsWithResponse(
    ): Response<ApiBrands>? = execute(api.getBrands())

    /**
     * Same callback handling as getBrands: NO_INTERNET for a null response or failure,
     * NOT_SUCCESSFUL for non-2xx, and null as the result in those cases.
     */
    override suspend fun getMembercard(): ApiMembercard? =
        suspendCancellableCoroutine<ApiMembercard?> { continuation ->
            api.getMemberCard().enqueue(object : Callback<ApiMembercard> {
                override fun onResponse(
                        call: Call<ApiMembercard>,
                        response: Response<ApiMembercard>?
                ) {

                    // A null response counts as NO_INTERNET and a non-2xx response as
                    // NOT_SUCCESSFUL; the continuation is resumed either way.
                    if (response == null) broadcastError(NetworkError.NO_INTERNET)
                    else if (!response.isSuccessful) broadcastError(NetworkError.NOT_SUCCESSFUL)

                    (response?.body() as? AbsBaseApi)?.apply {
                        handleApiMeta(this::class.java.simpleName, this)
                    }
                    continuation.resume(response?.body())
                }

                override fun onFailure(
                        call: Call<ApiMembercard>,
                        t: Throwable?
                ) {
                    t?.log()
                    broadcastError(NetworkError.NO_INTERNET)
                    continuation.resume(null)
                }
            })
        }

    /**
     * Same callback handling as getBrands, applied to the current user.
     */
    override suspend fun getUser(): ApiUser? =
        suspendCancellableCoroutine<ApiUser?> { continuation ->
            api.getUser().enqueue(object : Callback<ApiUser> {
                override fun onResponse(
                        call: Call<ApiUser>,
                        response: Response<ApiUser>?
                ) {
                    if (response == null) broadcastError(NetworkError.NO_INTERNET)
                    else if (!response.isSuccessful) broadcastError(NetworkError.NOT_SUCCESSFUL)

                    (response?.body() as? AbsBaseApi)?.apply {
                        handleApiMeta(this::class.java.simpleName, this)
                    }
                    continuation.resume(response?.body())
                }

                override fun onFailure(
                        call: Call<ApiUser>,
                        t: Throwable?
                ) {
                    t?.log()
                    broadcastError(NetworkError.NO_INTERNET)
                    continuation.resume(null)
                }
            })
        }

    /**
     * Same callback handling as getBrands; a failed fetch resumes with null rather than throwing.
     */
    override suspend fun getAlgoliaKeys(): ApiKeys? =
        suspendCancellableCoroutine<ApiKeys?> { continuation ->
            api.getAlgoliaKeys().enqueue(object : Callback<ApiKeys> {
                override fun onResponse(
                        call: Call<ApiKeys>,
                        response: Response<ApiKeys>?
                ) {
                    if (response == null) broadcastError(NetworkError.NO_INTERNET)
                    else if (!response.isSuccessful) broadcastError(NetworkError.NOT_SUCCESSFUL)

                    (response?.body() as? AbsBaseApi)?.apply {
                        handleApiMeta(this::class.java.simpleName, this)
                    }
                    continuation.resume(response?.body())
                }

                override fun onFailure(
                        call: Call<ApiKeys>,
                        t: Throwable?
                ) {
                    t?.log()
                    broadcastError(NetworkError.NO_INTERNET)
                    continuation.resume(null)
                }
            })
        }

    /**
     * Returns the raw Response, typed Any, so success has to be judged from its status.
     */
    override suspend fun resendEmailConfirmation(): Response<Any>? = execute(
        api.resendEmailConfirmation()
    )

    override suspend fun updateProfile(
            brandId: Int,
            model: String
    ): ApiUser? {
        // Values mix Int and String, so the map is typed Map<String, Any>.
        val map = mutableMapOf(
                "brand_id" to brandId,
                "model" to model
        )
        // The Call is only built here; no request goes out until enqueue runs inside the
        // suspension block.
        val call = api.updateUser(map)

        // Resumes with the updated user from the response body, or null on a transport or HTTP
        // failure.
        return suspendCancellableCoroutine<ApiUser?> { continuation ->
            call.enqueue(object : Callback<ApiUser> {
                override fun onResponse(call: Call<ApiUser>, response: Response<ApiUser>?) {
                    if (response == null) broadcastError(NetworkError.NO_INTERNET)
                    else if (!response.isSuccessful) broadcastError(NetworkError.NOT_SUCCESSFUL)

                    (response?.body() as? AbsBaseApi)?.apply {
                        handleApiMeta(this::class.java.simpleName, this)
                    }
                    continuation.resume(response?.body())
                }

                override fun onFailure(call: Call<ApiUser>, t: Throwable?) {
                    t?.log()
                    broadcastError(NetworkError.NO_INTERNET)
                    continuation.resume(null)
                }
            })
        }
    }

    /**
     * All seven fields are sent in one request to the same updateUser endpoint as the other
     * overloads, so this overload always submits the full set of fields.
     */
    override suspend fun updateProfile(
            firstName: String,
            lastName: String,
            hideLastName: Boolean,
            email: String,
            language: String,
            newsletter: Boolean,
            frequency: String
    ): ApiUser? {
        // Booleans sit beside Strings here, so the map is inferred as Map<String, Any>. The
        // frequency argument is sent under the article_digest_interval key.
        val map = mutableMapOf(
                "firstname" to firstName,
                "lastname" to lastName,
                "email" to email,
                "language" to language,
                "newsletter" to newsletter,
                "article_digest_interval" to frequency,
                "hide_last_name" to hideLastName
        )
        val call = api.updateUser(map)

        return suspendCancellableCoroutine<ApiUser?> { continuation ->
            call.enqueue(object : Callback<ApiUser> {
                override fun onResponse(call: Call<ApiUser>, response: Response<ApiUser>?) {
                    if (response == null) broadcastError(NetworkError.NO_INTERNET)
                    else if (!response.isSuccessful) broadcastError(NetworkError.NOT_SUCCESSFUL)

                    (response?.body() as? AbsBaseApi)?.apply {
                        handleApiMeta(this::class.java.simpleName, this)
                    }
                    continuation.resume(response?.body())
                }

                override fun onFailure(call: Call<ApiUser>, t: Throwable?) {
                    t?.log()
                    broadcastError(NetworkError.NO_INTERNET)
                    continuation.resume(null)
                }
            })
        }
    }

    /**
     * Sends only the two password fields through updateUser and returns the resulting user, or
     * null on failure.
     */
    override suspend fun updateProfile(
            password: String,
            confirmPassword: String
    ): ApiUser? {
        // Both values are Strings, so this map is inferred as Map<String, String>.
        val map = mutableMapOf(
                "password" to password,
                "password_confirmation" to confirmPassword
        )
        val call = api.updateUser(map)

        return suspendCancellableCoroutine<ApiUser?> { continuation ->
            call.enqueue(object : Callback<ApiUser> {
                override fun onResponse(call: Call<ApiUser>, response: Response<ApiUser>?) {
                    if (response == null) broadcastError(NetworkError.NO_INTERNET)
                    else if (!response.isSuccessful) broadcastError(NetworkError.NOT_SUCCESSFUL)

                    (response?.body() as? AbsBaseApi)?.apply {
                        handleApiMeta(this::class.java.simpleName, this)
                    }
                    continuation.resume(response?.body())
                }

                override fun onFailure(call: Call<ApiUser>, t: Throwable?) {
                    t?.log()
                    broadcastError(NetworkError.NO_INTERNET)
                    continuation.resume(null)
                }
            })
        }
    }

    /**
     * Builds the device registration payload and returns the raw Response from execute, without
     * the callback handling used by the body-returning methods.
     */
    override suspend fun refreshToken(
            token: String,
            deviceId: String
    ): Response<Any>? {
        // The explicit <String, Any> type argument fixes the map's value type no matter what the
        // four values would infer to. app_version comes from getPackageInfo with flags 0 for this
        // app's own package.
        val map = mutableMapOf<String, Any>(
                "os" to "android",
                "token" to token,
                "device_id" to deviceId,
                "app_version" to context.packageManager.getPackageInfo(context.packageName, 0).versionName
        )
        return execute(api.refreshToken(map))
    }

    /**
     * Returns the raw Response; the email is sent unchanged.
     */
    override suspend fun resetPassword(
            email: String
    ): Response<Any>? {
        // A single-entry map, inferred as Map<String, String>.
        val map = mutableMapOf(
                "email" to email
        )
        // No callback or meta handling runs here; the result is whatever execute returns for this
        // Call.
        return execute(api.resetPassword(map))
    }
}
