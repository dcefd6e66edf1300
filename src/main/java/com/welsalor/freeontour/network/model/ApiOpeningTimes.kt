/*
 * Maps the JSON keys from, to, winter_from and winter_to onto summer and winter opening-hour
 * bounds, each a nullable String.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

class ApiOpeningTimes (
        @SerializedName("from") val openingHoursSummerBegin: String?,
        @SerializedName("to") val openingHoursSummerEnd: String?,
        @SerializedName("winter_from") val openingHoursWinterBegin: String?,
        @SerializedName("winter_to") val openingHoursWinterEnd: String?
    )
