/*
 * Gson models for search hits: a per-language text block, and a suggestion that holds one such
 * block for each of three languages.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * One language block of a search hit: a partner's texts, or a suggestion's value.
 */
data class ApiSearchTranslation(
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("value") val value: String? = null
)

data class ApiSearchSuggestion(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("de") private val translationsDe: ApiSearchTranslation? = null,
    @SerializedName("nl") private val translationsNl: ApiSearchTranslation? = null,
    @SerializedName("en") private val translationsEn: ApiSearchTranslation? = null
) {
    /**
     * Picks the block for "nl" or "de". Any other code, English or not, falls back to the English
     * block, which may itself be null.
     */
    fun getCurrentTranslation(language: String): ApiSearchTranslation? = when (language) {
        "nl" -> translationsNl
        "de" -> translationsDe
        else -> translationsEn
    }
}
