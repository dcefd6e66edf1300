/*
 * Holds one camping pitch search result as parsed by Gson: id, name, photos, coordinates and
 * address, plus per-language text blocks that are chosen at read time.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiSearchCampingPitch(
    val id: Long = 0,
    val name: String? = "",
    val photos: List<ApiPhoto>? = null,
    @SerializedName("geo_long")
    val geoLong: Double = 0.0,
    @SerializedName("geo_lat")
    val geoLat: Double = 0.0,
    val address: String? = "",
    @SerializedName("nl")
    private val nl: ApiSearchPitchLanguage? = null,
    @SerializedName("de")
    private val de: ApiSearchPitchLanguage? = null,
    @SerializedName("en")
    private val en: ApiSearchPitchLanguage? = null,
) {
    /**
     * Only "nl" and "de" get their own block; "en" and any other code fall back to English, and
     * the result is null if that block is absent.
     */
    fun getCurrentTranslation(language: String): ApiSearchPitchLanguage? = when(language) {
        "nl" -> nl
        "de" -> de
        "en" -> en
        else -> en
    }
}
