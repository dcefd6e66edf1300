/*
 * Holds an access token with its type and expiry, mapped from snake_case JSON keys.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiReservationToken(
		@SerializedName("token_type") val tokenType : String,
		@SerializedName("expires_in") val expiresIn : Long,
		@SerializedName("personal_access_token") val token : String)
