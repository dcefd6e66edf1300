package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * Body of the OAuth token call; only the access token is read.
 */
data class ApiToken(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("token_type") val tokenType: String? = null,
    @SerializedName("expires_in") val expiresIn: Long = 0
)
