/*
 * Maps a partner search result from JSON, binding snake_case keys to camelCase properties through
 * SerializedName. It covers address, coordinates, discount terms, visibility and timestamps. The
 * German, Dutch and English text blocks stay private and are reached only through the language
 * lookup.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * Only logo, partnerUrl and the three translation blocks are declared nullable; discount values
 * and the created and updated timestamps arrive as plain strings.
 */
data class ApiSearchPartner(
    @SerializedName("id")
    val id: Long,
    @SerializedName("external_id")
    val externalId: Int,

    @SerializedName("category_id")
    val categoryId: Int,
    @SerializedName("code")
    val code: String,
    @SerializedName("logo")
    val logo: String?,
    @SerializedName("street")
    val street: String,

    @SerializedName("housenumber")
    val housenumber: String,
    @SerializedName("postalcode")
    val postalcode: String,
    @SerializedName("city")
    val city: String,
    @SerializedName("address")
    val address: String,

    @SerializedName("geo_lat")
    val geoLat: Double,
    @SerializedName("geo_long")
    val geoLong: Double,

    @SerializedName("discount")
    val discount: String,
    @SerializedName("discount_minimum")
    val discountMinimum: String,
    @SerializedName("discount_exception")
    val discountException: String,

    @SerializedName("group")
    val group: Int,
    @SerializedName("website")
    val website: String,
    @SerializedName("online")
    val online: Boolean,

    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,

    @SerializedName("partner_url")
    val partnerUrl: String?,

    @SerializedName("visible")
    val visible: Boolean,

    @SerializedName("de")
    private val translationsDe: ApiSearchTranslation?,

    @SerializedName("nl")
    private val translationsNl: ApiSearchTranslation?,

    @SerializedName("en")
    private val translationsEn: ApiSearchTranslation?,
) {
    // Picks the block by two-letter code: "nl" and "de" return their own fields, while "en" and
    // any other code, such as "fr", return English, or null if that block is missing.
    fun getCurrentTranslation(language: String): ApiSearchTranslation? = when(language) {
        "nl" -> translationsNl
        "de" -> translationsDe
        "en" -> translationsEn
        else -> translationsEn
    }
}
