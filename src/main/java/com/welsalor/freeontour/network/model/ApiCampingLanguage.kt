/*
 * Holds one camping's texts in a single language, as read by Gson from a JSON object.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * Country, address and description declare empty-string defaults, while the season, partner and
 * discount texts map from snake_case keys and may be null.
 */
data class ApiCampingLanguage(
        val country: String = "",
        val address: String = "",
        val description: String = "",

        @SerializedName("lowseason_description")
        val lowseasonDescription: String?,

        @SerializedName("highseason_description")
        val highseasonDescription: String?,

        @SerializedName("partner_description")
        val partnerDescription: String?,

        @SerializedName("discount_info")
        val discountInfo: String?

)
