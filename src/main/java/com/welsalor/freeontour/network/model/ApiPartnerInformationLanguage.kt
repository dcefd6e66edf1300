/*
 * Gson-mapped discount label and info text for one language, and both may be null.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiPartnerInformationLanguage(
    @SerializedName("discount_label") val discountLabel: String?,
    @SerializedName("discount_info") val discountInfo: String?
)
