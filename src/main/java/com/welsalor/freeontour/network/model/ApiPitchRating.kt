/*
 * Models one user's rating of a pitch. Gson reads it from snake_case JSON keys, and it can be
 * passed between Android components as a Parcelable. It carries the review text, stay dates, four
 * category scores, a language code and the author.
 */
package com.welsalor.freeontour.network.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

import java.util.Date

@Parcelize
data class ApiPitchRating(
    val id: Long = 0,
    @SerializedName("pitch_id") val pitchId: Long = 0,
    @SerializedName("user_id") val userId: Long = 0,

    val review: String = "",

    @SerializedName("stay_date") val stayDate: String? = "",
    @SerializedName("stay_date_friendly") val stayDateFriendly: String? = "",

    @SerializedName("rating_general") val ratingGeneral: Float? = 0.0f,
    @SerializedName("rating_ground") val ratingGround: Float? = 0.0f,
    @SerializedName("rating_facilities") val ratingFacilities: Float? = 0.0f,
    @SerializedName("rating_recreation") val ratingRecreation: Float? = 0.0f,

    @SerializedName("language_code") val languageCode: String? = null,

    val username: String = "",
    val user: ApiUser? = null,

    @SerializedName("created_at") val createdAt: Date,
) : Parcelable
