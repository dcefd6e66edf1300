package com.welsalor.freeontour.network.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Endpoints served without the api/ prefix in front of the URL,
 * returning the extended polyline of a route.
 */
interface FotEndpointWithoutApi {
    /**
     * The body is read as a String, so the Retrofit instance serving this interface needs a
     * converter that yields String.
     */
    @GET("routes/{id}/polyline_extended")
    fun getExtendedPolylineById(
        @Path("id") id: Long
    ): Call<String>

    /**
     * A null routeSlug is rejected by Retrofit when the call is built.
     */
    @GET("routes/{username}/{route_slug}")
    fun getExtendedPolylineBySlug(
        @Path("username") username: String,
        @Path("route_slug") routeSlug: String?
    ): Call<String>
}
