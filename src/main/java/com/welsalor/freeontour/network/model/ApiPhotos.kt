/*
 * Gson wrapper for a photo list that defaults to an empty list.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiPhotos(
    @SerializedName("photos")
    val photos: List<ApiPhoto> = listOf()
)
