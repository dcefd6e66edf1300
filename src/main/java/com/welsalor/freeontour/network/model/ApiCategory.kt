/*
 * Holds one category with its id, slug, an optional photo and separate English, German and Dutch
 * texts, and picks one of those texts by a language code.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * Note: the photo object doesn't always exist
 */
data class ApiCategory(@SerializedName("id")
                       val id: Long,
                       @SerializedName("slug")
                       val slug: String,
                       @SerializedName("photo")
                       val photo: ApiPhoto? = null,
                       @SerializedName("en")
                       val en: ApiCategorySearchLanguage?,
                       @SerializedName("de")
                       val de: ApiCategorySearchLanguage?,
                       @SerializedName("nl")
                       val nl: ApiCategorySearchLanguage?
) {

    /**
     * Returns null when the chosen language object is absent, without falling back to another
     * language.
     */
    fun getCurrentTranslation(language: String): ApiCategorySearchLanguage? {
        // Only the exact codes "de" and "nl" select their texts, so any other code, such as "fr"
        // or "DE", yields the English one.
        return when (language) {
            "de" -> de
            "nl" -> nl
            else -> en
        }
    }

}
