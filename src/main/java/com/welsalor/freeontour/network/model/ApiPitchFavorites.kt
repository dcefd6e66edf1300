/*
 * Gson model pairing a list of favorite pitches with the response's meta block.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiPitchFavorites(
    @SerializedName("favorites") val favorites: List<ApiPitch>,
    @SerializedName("meta") val meta: ApiMeta
)
