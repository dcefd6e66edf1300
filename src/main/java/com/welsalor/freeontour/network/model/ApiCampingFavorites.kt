/*
 * Wraps favorite ApiCamping entries and their ApiMeta under JSON keys favorites and meta.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiCampingFavorites (
    @SerializedName("favorites")
    val favorites: List<ApiCamping>,
    @SerializedName("meta")
    val meta: ApiMeta
)
