/*
 * Gson model holding a pitch's description and address, both defaulting to empty strings when
 * absent.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiSearchPitchLanguage(
    @SerializedName("description")
    val description: String = "",
    @SerializedName("address")
    val address: String = ""
)
