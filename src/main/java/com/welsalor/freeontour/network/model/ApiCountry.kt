/*
 * Describes one country; Gson maps the snake-case ISO and phone prefix keys, and either may be
 * null.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiCountry(
    val id: Long = 0,
    val name: String = "",
    @SerializedName("iso_3166_2") val iso31662: String? = "",
    @SerializedName("phone_country_prefix") val phoneCountryPrefix: String? = ""
)
