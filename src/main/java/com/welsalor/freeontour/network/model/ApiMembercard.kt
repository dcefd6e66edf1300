/*
 * Membercard record parsed by Gson. Because every property has a default, Kotlin generates a
 * no-arg constructor, and fields absent from the JSON keep those defaults.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ApiMembercard (
    val id: Long = 0,
    @SerializedName("activation_code")
    val activationCode: String? = null,
    @SerializedName("brand_id")
    val brandId: Int? = null,
    val cardnumber: Long = 0,
    val activated: Boolean = false,
    @SerializedName("activated_at")
    val activatedAt: String = "",
    @SerializedName("linked_at")
    val linkedAt: String = "",
    val points: Double = 0.0,
    val value: Double = 0.0,
    @SerializedName("valid_until")
    val validUntil: Date = Date()
) {
    /**
     * Builds a new formatter on each call with the device locale and prints validUntil as
     * two-digit month and year. For example, a date in March gives "03-" followed by the year's
     * last two digits.
     */
    fun validUntilReadable(): String {
        val format = SimpleDateFormat("MM-yy", Locale.getDefault())
        return format.format(validUntil)
    }
}
