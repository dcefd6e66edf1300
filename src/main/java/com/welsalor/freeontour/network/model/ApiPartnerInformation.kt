/*
 * Gson-mapped partner discount data that carries one text block per language;
 * getCurrentTranslation picks the block that matches a language code.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiPartnerInformation(
    val id: Long = 0,
    @SerializedName("pitch_discount") val pitchDiscount: Int?,
    @SerializedName("person_discount") val personDiscount: Int?,
    @SerializedName("date_period") val datePeriod: String?,
    val percentage: Int?,
    val season: String?,
    val de: ApiPartnerInformationLanguage,
    val nl: ApiPartnerInformationLanguage,
    val en: ApiPartnerInformationLanguage
) {
    /**
     * Any code other than "nl" or "de" falls back to English, so "fr" returns en and a result is
     * always produced.
     */
    fun getCurrentTranslation(language: String): ApiPartnerInformationLanguage {
        return when (language) {
            "nl" -> nl
            "de" -> de
            else -> en
        }
    }
}
