/*
 * Implements the account calls by building request parameters and passing each Retrofit call to
 * execute from AbsBaseApiManager, whose result is returned as the Response. Login goes to the
 * OAuth client, sign-up and the availability checks go to the main API, and token requests go to
 * the OAuth API client.
 */
package com.welsalor.freeontour.network.managers

import android.content.Context
import com.welsalor.freeontour.base.AbsBaseApiManager
import com.welsalor.freeontour.network.api.FotApi
import com.welsalor.freeontour.network.api.FotApiOauth
import com.welsalor.freeontour.network.api.FotOauth
import com.welsalor.freeontour.network.model.ApiReservationToken
import com.welsalor.freeontour.network.model.ApiToken
import com.welsalor.freeontour.network.model.ApiUser
import com.welsalor.freeontour.network.model.Scope
import retrofit2.Response

/**
 * Takes three separate API clients; which one each call uses is fixed in the methods below.
 */
class ApiAuthenticationManagerImpl(context: Context,
                                   private val api: FotApi,
                                   private val oAuth: FotOauth,
                                   private val apiOauth: FotApiOauth)
    : AbsBaseApiManager(context), ApiAuthenticationManager {

    override suspend fun login(email: String, password: String): Response<ApiToken>? {
        // The email is sent under the "username" key, with a fixed client_id of "2" and the
        // password grant type from CLIENT_GRANT_TYPE.
        return execute(oAuth.login(mapOf(
                "username" to email,
                "password" to password,
                "client_id" to "2",
                "client_secret" to "YOUR_CLIENT_SECRET",
                "grant_type" to CLIENT_GRANT_TYPE
        )))
    }

    override suspend fun register(username: String,
                                  firstname: String,
                                  lastname: String,
                                  email: String,
                                  password: String,
                                  language: String,
                                  brandId: Int,
                                  model: String,
                                  type: String,
                                  fotNewsAccepted: Boolean,
                                  brandNewsAccepted: Boolean,
                                  partnerNewsAccepted: Boolean,
                                  termsAccepted: Boolean,
                                  privacyAccepted: Boolean,
                                  personalisationAccepted: Boolean): Response<ApiUser>? {
        // The one password fills both password and password_confirmation, and brandId goes as a
        // string, so 12 becomes "12".
        val params: MutableMap<String, Any> = mutableMapOf(
                "username" to username,
                "firstname" to firstname,
                "lastname" to lastname,
                "email" to email,
                "password" to password,
                "password_confirmation" to password,
                "language" to language,
                "brand_id" to brandId.toString(),
                "model" to model,
                "vehicle_type" to type,
                "newsletter" to when (fotNewsAccepted) {
                    // The newsletter flag follows fotNewsAccepted, while do_not_track below is the
                    // inverse of personalisationAccepted, so declining personalisation sends "1".
                    true -> "1"
                    else -> "0"
                },
                "do_not_track" to if (!personalisationAccepted) "1" else "0"
        )
        return execute(api.register(params))
    }

    override suspend fun checkUsername(username: String): Response<Any>? {
        return execute(api.checkUsername(username))
    }

    override suspend fun checkEmail(email: String): Response<Any>? {
        return execute(api.checkEmail(email))
    }

    override suspend fun getPersonalAccessToken(scopes: List<String>): Response<ApiReservationToken>? {
        // Scopes are joined with "|", so ["read", "write"] is sent as Scope("read|write").
        return execute(apiOauth.getPersonalAccessToken(Scope(scopes.joinToString(separator = "|"))))
    }
}
