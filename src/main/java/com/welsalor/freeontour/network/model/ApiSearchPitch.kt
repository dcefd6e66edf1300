/*
 * Holds one pitch from a search response, with fields filled from JSON keys through Gson's
 * SerializedName mapping. It also keeps like and favorite state that can be changed locally. Each
 * toggle first updates the local flags and counts, then reports the new state to ApiManager,
 * tagged with the type "Pitch" and this id. Per-language text sits in three private blocks, and
 * getCurrentTranslation picks one of them.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.network.managers.ApiManager
import com.google.gson.annotations.SerializedName

/**
 * Only the two counts and the two flags are var, so the toggle methods can change them in place on
 * the same instance.
 */
data class ApiSearchPitch(
    val id                  : Long = 0,
    val distance            : Int? = 0,
    val name                : String? = "",
    val postalcode          : String? = "",
    val street              : String? = "",
    val city                : String? = "",
    val country             : ApiCountry?,
    val address             : String? = "",
    val phone               : String? = "",
    val fax                 : String? = "",
    val email               : String? = "",
    val website             : String? = "",
    @SerializedName("website_outlink")
    val websiteOutlink      : String? = "",
    @SerializedName("geo_lat")
    val geoLat              : Double = 0.0,
    @SerializedName("geo_long")
    val geoLong             : Double = 0.0,
    @SerializedName("number_pitches")
    val numberPitches       : String? = "",
    @SerializedName("nl")
    private val nl          : ApiSearchPitchLanguage? = null,
    @SerializedName("de")
    private val de          : ApiSearchPitchLanguage? = null,
    @SerializedName("en")
    private val en          : ApiSearchPitchLanguage? = null,
    val directions          : String? = "",
    @SerializedName("relative_url")
    val relativeUrl         : String? = "",
    val amenities           : ApiPitchAmenities?,
    val type                : String? = "",
    @SerializedName("cost_text")
    val costText            : String? = "",
    val description         : String? = "",

    val info                : String? = "",

    val photo               : String? = "",
    val photos              : List<ApiPhoto>? = null,

    @SerializedName("rating_general")
    val ratingGeneral: Float = 0f,
    @SerializedName("rating_ground")
    val ratingGround: Float = 0f,
    @SerializedName("rating_facilities")
    val ratingFacilities: Float = 0f,
    @SerializedName("rating_animation")
    val ratingAmination: Float = 0f,
    val slug: String? = "",


    @SerializedName("favorite_count")
    var favoriteCount: Int = 0,
    @SerializedName("like_count")
    var likeCount: Int = 0,
    var favorited: Boolean = false,
    var liked: Boolean = false

) : Likeable {

    // The flag and count change before the suspending call, so the request carries the flag's new
    // value.
    override suspend fun toggleLike(api: ApiManager, shareToken: String?) {
        liked = !liked
        likeCount = if (liked) likeCount + 1 else likeCount - 1

        api.toggleLike(
            "Pitch",
            id,
            liked,
            shareToken)
    }

    // A favorite also counts as a like. For example, with favoriteCount 3, likeCount 5 and liked
    // false, favoriting gives favoriteCount 4, liked true and likeCount 6.
    override suspend fun toggleFavorite(api: ApiManager, shareToken: String?) {
        favorited = !favorited
        favoriteCount = if (favorited) favoriteCount + 1 else favoriteCount - 1

        if (favorited && !liked) {
            liked = true
            ++likeCount
        }
        // Unfavoriting removes the like as well. Only the favorite request is sent, not a like
        // request.
        if (!favorited && liked) {
            liked = false
            --likeCount
        }

        api.toggleFavorite(
            "Pitch",
            id,
            favorited,
            shareToken)
    }

    // The result is null when the chosen language block was missing from the JSON. Any code other
    // than nl or de gets the en block.
    fun getCurrentTranslation(language: String) = when(language) {
        "nl" -> nl
        "de" -> de
        "en" -> en
        else -> en // Set English as the default
    }
}
