/*
 * Declares the login call, which posts a String map body and converts the reply into ApiToken.
 */
package com.welsalor.freeontour.network.api

import com.welsalor.freeontour.network.model.ApiToken
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The FOT OAuth API
 */
interface FotOauth {
    @POST("token") fun login(@Body params: Map<String, String>): Call<ApiToken>
}
