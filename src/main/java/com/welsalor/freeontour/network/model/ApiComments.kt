/*
 * Wraps the comments array of a response body in a type extending AbsBaseApi.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.base.AbsBaseApi
import com.google.gson.annotations.SerializedName

data class ApiComments(
    @SerializedName("comments") val comments: List<ApiComment>
) : AbsBaseApi()
