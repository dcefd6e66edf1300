/*
 * Declares the suspendable account calls: password login, sign-up, username and email availability
 * checks, and a personal access token request; each returns a Retrofit Response that may be null.
 */
package com.welsalor.freeontour.network.managers

import com.welsalor.freeontour.network.model.ApiReservationToken
import com.welsalor.freeontour.network.model.ApiToken
import com.welsalor.freeontour.network.model.ApiUser
import retrofit2.Response

interface ApiAuthenticationManager {

    suspend fun login(email: String, password: String): Response<ApiToken>?
    suspend fun register(username: String, firstname: String, lastname: String, email: String, password: String, language: String, brandId: Int, model: String, type: String, fotNewsAccepted: Boolean, brandNewsAccepted: Boolean, partnerNewsAccepted: Boolean, termsAccepted: Boolean, privacyAccepted: Boolean, personalisationAccepted: Boolean): Response<ApiUser>?
    suspend fun checkUsername(username: String): Response<Any>?
    suspend fun checkEmail(email: String): Response<Any>?
    suspend fun getPersonalAccessToken(scopes: List<String>): Response<ApiReservationToken>?
}
