/*
 * Posts a Scope body to request a personal access token, converting the reply into
 * ApiReservationToken when the Call runs.
 */
package com.welsalor.freeontour.network.api

import com.welsalor.freeontour.network.model.ApiReservationToken
import com.welsalor.freeontour.network.model.Scope
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The FOT OAuth API
 */
interface FotApiOauth {
    @POST("personal-access-token") fun getPersonalAccessToken(@Body scope: Scope): Call<ApiReservationToken>
}
