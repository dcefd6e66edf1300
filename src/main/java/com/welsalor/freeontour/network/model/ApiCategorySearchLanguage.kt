/*
 * Holds one language's texts for a category, each read from the JSON key named in its annotation.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * All five fields are nullable, so any of them may be null when its key is missing.
 */
data class ApiCategorySearchLanguage(
        @field:SerializedName("title")
        val title: String?,
        @field:SerializedName("slug")
        val slug: String?,
        @field:SerializedName("tagline")
        val tagLine: String?,
        @field:SerializedName("description")
        val description: String?,
        @field:SerializedName("relative_url")
        val relative_url: String?
) {

}
