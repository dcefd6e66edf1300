/*
 * Gson model for the likes key: a list of liked pitches.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiPitchLikes(
        @SerializedName("likes") val likes: List<ApiPitch>
)
