/*
 * Holds per-field validation messages for a member card. Gson fills it from snake_case JSON keys,
 * which SerializedName maps onto the camelCase properties.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * Each list holds the messages reported for one input. A nullable list stays null when its key is
 * absent from the JSON.
 */
data class MembercardValidationError(
    @SerializedName("address")
    val address: List<String>?,
    @SerializedName("address_number")
    val addressNumber: List<String>?,
    @SerializedName("brand_id")
    val brandId: List<String>?,
    @SerializedName("city")
    val city: List<String>?,
    @SerializedName("country_id")
    val countryId: List<String>?,
    @SerializedName("date_of_birth")
    val dateOfBirth: List<String>?,
    @SerializedName("email")
    val email: List<String>?,
    @SerializedName("firstname")
    val firstName: List<String>?,
    @SerializedName("gender")
    val gender: List<String>?,
    @SerializedName("lastname")
    val lastName: List<String>?,
    @SerializedName("phonecountry")
    val phoneCountry: List<String>?,
    @SerializedName("phonenumber")
    val phoneNumber: List<String>?,
    @SerializedName("postalcode")
    val postalCode: List<String>
)
