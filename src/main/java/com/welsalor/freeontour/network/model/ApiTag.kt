/*
 * Gson tag models; ApiTags unwraps the tag list sent under the body's "data" key.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiTag(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("name") val name: String = ""
)

data class ApiTags(
    @SerializedName("data") val tags: List<ApiTag> = listOf()
)
