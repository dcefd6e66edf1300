/*
 * Holds one camping entry from a search response, with JSON keys mapped by Gson SerializedName and
 * a default for most fields. It also carries the like and favorite behavior from Likeable. Each
 * toggle first flips the local flag and adjusts its counter, then sends the new state to
 * ApiManager under the type "Camping" and this entry's id. Translated text is chosen from three
 * optional language blocks, with English as the fallback.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.network.managers.ApiManager
import com.google.gson.annotations.SerializedName

/**
 * The nl, de and en blocks are private, so they can only be read through getCurrentTranslation.
 * liked, favorited, likeCount and favoriteCount are var because the toggle methods change them in
 * place on this instance.
 */
data class ApiSearchCamping(
    val country: ApiCountry?,
    @SerializedName("count_space_tourism") val countSpaceTourism: Int = 0,
    val photos: List<String>? = listOf(),
    @SerializedName("rating_avg_infrastructure") val ratingAvgInfrastructure: Float = 0f,
    @SerializedName("rating_avg_kidfriendly_6") val ratingAvgKidfriendly6: Float = 0f,
    val province: String = "",
    val id: Long = 0,
    val fax: String = "",
    val price1: String? = "",
    val price2: String? = "",
    @SerializedName("lowseason_description") val lowseasonDescription: String? = "",
    @SerializedName("lowseason_discount") val lowseasonDiscount: String? = "",
    @SerializedName("highseason_description") val highseasonDescription: String? = "",
    @SerializedName("highseason_discount") val highseasonDiscount: String? = "",
    @SerializedName("partner_since") val partnerSince: String = "",
    @SerializedName("rating_count") val ratingCount: Int = 0,
    @SerializedName("count_space_tourism_separated") val countSpaceTourismSeparated: Int = 0,
    @SerializedName("relative_url") val relativeUrl: String = "",
    val housenumber: String = "",
    val phone: String = "",
    val name: String? = "",
    @SerializedName("short_description") val shortDescription: String? = "",
    val amenities: ApiCampingAmenities?,
    val distance: Int? = 0,
    val city: String = "",
    val description: String = "",
    @SerializedName("nl") private val nl: ApiSearchPitchLanguage? = null,
    @SerializedName("de") private val de: ApiSearchPitchLanguage? = null,
    @SerializedName("en") private val en: ApiSearchPitchLanguage? = null,
    @SerializedName("washing_cabins_count") val washingCabinsCount: Int = 0,
    @SerializedName("rating_avg_pricequality_ratio") val ratingAvgPricequalityRatio: Float = 0f,
    @SerializedName("partner_description") val partnerDescription: String = "",
    val street: String = "",
    val postalcode: String = "",
    @SerializedName("rating_avg_overall") val ratingAvgOverall: Float = 0f,
    @SerializedName("rating_avg_youthfriendly") val ratingAvgYouthfriendly: Float = 0f,
    @SerializedName("favorite_count") var favoriteCount: Int = 0,
    @SerializedName("like_count") var likeCount: Int = 0,
    val email: String = "",
    @SerializedName("rating_avg_kidfriendly_18") val ratingAvgKidfriendly18: Float = 0f,
    var favorited: Boolean = false,
    var liked: Boolean = false,
    val elevation: Int = 0,
    @SerializedName("rating_avg_kidfriendly") val ratingAvgKidfriendly: Float = 0f,
    val website: String = "",
    @SerializedName("website_outlink") val websiteOutlink: String = "",
    val address: String? = "",
    @SerializedName("rating_avg_catering") val ratingAvgCatering: Float = 0f,
    @SerializedName("rating_avg_seniorfriendly") val ratingAvgSeniorfriendly: Float = 0f,
    @SerializedName("geo_long") val geoLong: Double = 0.0,
    @SerializedName("geo_lat") val geoLat: Double = 0.0,
    @SerializedName("rating_avg_sanitary") val ratingAvgSanitary: Float = 0f,
    @SerializedName("rating_avg_calmness") val ratingAvgCalmness: Float = 0f,
    val partner: Boolean = false,
    @SerializedName("rating_avg_location") val ratingAvgLocation: Float = 0f,
    @SerializedName("count_space_cars") val countSpaceCars: Int = 0,
    @SerializedName("rating_avg_leisure") val ratingAvgLeisure: Float = 0f,
    @SerializedName("opening_hours_summer_begin") val openingHoursSummerBegin: String? = "",
    @SerializedName("opening_hours_summer_end") val openingHoursSummerEnd: String? = "",
    @SerializedName("opening_hours_winter_begin") val openingHoursWinterBegin: String? = "",
    @SerializedName("opening_hours_winter_end") val openingHoursWinterEnd: String? = ""
) : Likeable {
    // The local state changes before the suspend call goes out, so the UI can show the new count
    // at once. For example, liked false with likeCount 5 becomes liked true with likeCount 6.
    override suspend fun toggleLike(api: ApiManager, shareToken: String?) {
        this.liked = !liked
        // The counter follows the flag's new value, so toggling twice returns the count to where
        // it started.
        if (liked) this.likeCount++ else this.likeCount--
        api.toggleLike("Camping", id, liked, shareToken)
    }

    // For example, favorited false, liked false, favoriteCount 2 and likeCount 5 become favorited
    // true, favoriteCount 3, liked true and likeCount 6. Unfavoriting a liked entry lowers both
    // counts by one and clears liked.
    override suspend fun toggleFavorite(api: ApiManager, shareToken: String?) {
        this.favorited = !favorited
        if (favorited) this.favoriteCount++ else this.favoriteCount--

        // Favoriting implies a like; unfavoriting removes it
        if (favorited && !liked) {
            liked = true
            this.likeCount++
        }
        // This branch only runs after an unfavorite, so an entry that is liked but not favorited
        // cannot stay liked once its favorite is removed here.
        if (!favorited && liked) {
            liked = false
            this.likeCount--
        }
        // Only the favorite request is sent; the like change made above is not sent as a separate
        // toggleLike call.
        api.toggleFavorite("Camping", id, favorited, shareToken)
    }

    // The match is exact and case-sensitive, so "EN", "fr" or an empty string all fall to the en
    // block. The result is null when the chosen block was absent from the response.
    fun getCurrentTranslation(language: String): ApiSearchPitchLanguage? {
        return when (language) {
            "nl" -> nl
            "de" -> de
            "en" -> en
            else -> en
        }
    }
}
