/*
 * Wraps the routes read from the JSON routes key in a type extending AbsBaseApi.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.base.AbsBaseApi
import com.google.gson.annotations.SerializedName

data class ApiRoutes(
        @SerializedName("routes")
        val routes: List<ApiRoute>
) : AbsBaseApi()
