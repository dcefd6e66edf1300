/*
 * Gson author model; every field has a default: an empty display name, null username and null
 * photo.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiAuthor(
        @SerializedName("displayname") val displayName: String = "",
        @SerializedName("username") val username : String? = null,
        @SerializedName("photo") val photo: ApiPhoto? = null
)
