/*
 * Holds one camping record as read from the API's JSON, mapped to Kotlin names through the Gson
 * field annotations, including a nested related camping of the same type and optional per-language
 * text blocks. The like and favorite methods change the local flags and counters first and then
 * send the new state to ApiManager, so the object reflects the change before the request finishes.
 * Favoriting and liking are kept linked, and getCurrentTranslation picks the language block that
 * matches a language code.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.network.managers.ApiManager
import com.google.gson.annotations.SerializedName

/** direct reflection of the api endpoint */
data class ApiCamping(
        // --- not optional (mandatory fields) -----------------------------------------------------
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
        @SerializedName("lowseason_description") val lowseasonDescription: String?,
        @SerializedName("lowseason_discount") val lowseasonDiscount: String?,
        @SerializedName("highseason_description") val highseasonDescription: String?,
        @SerializedName("highseason_discount") val highseasonDiscount: String?,
        @SerializedName("partner_since") val partnerSince: String = "",
        @SerializedName("rating_count") val ratingCount: Int = 0,
        @SerializedName("count_space_tourism_separated") val countSpaceTourismSeparated: Int = 0,
        @SerializedName("url") val url: String = "",
        val housenumber: String = "",
        val phone: String = "",
        val name: String = "",
        @SerializedName("short_description") val shortDescription: String?,
        @SerializedName("detailed_amenities") val amenities: ApiCampingAmenities?,
        val distance: Int? = 0,
        val city: String = "",
        val description: String = "",
        @SerializedName("washing_cabins_count") val washingCabinsCount: Int = 0,
        @SerializedName("rating_avg_pricequality_ratio")
        val ratingAvgPricequalityRatio: Float = 0f,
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
        val address: String = "",
        @SerializedName("rating_avg_catering") val ratingAvgCatering: Float = 0f,
        @SerializedName("rating_avg_seniorfriendly") val ratingAvgSeniorfriendly: Float = 0f,
        @SerializedName("geo_long") val geoLong: Double = 0.0,
        @SerializedName("rating_avg_sanitary") val ratingAvgSanitary: Float = 0f,
        @SerializedName("rating_avg_calmness") val ratingAvgCalmness: Float = 0f,
        val partner: Boolean = false,
        @SerializedName("geo_lat") val geoLat: Double = 0.0,
        @SerializedName("rating_avg_location") val ratingAvgLocation: Float = 0f,
        @SerializedName("count_space_cars") val countSpaceCars: Int = 0,
        @SerializedName("rating_avg_leisure") val ratingAvgLeisure: Float = 0f,
        @SerializedName("open_all_year") val openAllYear: Boolean = false,
        @SerializedName("opening_times") val openingTimes: ApiOpeningTimes?,
        @SerializedName("related_object") val relatedObject: ApiCamping?,
        @SerializedName("reservable") val reservable: Boolean = false,
        @SerializedName("partner_information")
        val partnerInformation: List<ApiPartnerInformation>?,
        @SerializedName("nl") private val nl: ApiCampingLanguage? = null,
        @SerializedName("de") private val de: ApiCampingLanguage? = null,
        @SerializedName("en") private val en: ApiCampingLanguage? = null,
) : ApiObject(), Likeable {

    // The suspend call suspends the caller until ApiManager's request returns; the local changes
    // made before it stay even if the request fails.
    override suspend fun toggleLike(api: ApiManager, shareToken: String?) {
        // The new value, not the old one, is sent to the API below, so the flip must come first.
        liked = !liked
        // For example, liked false and likeCount 4 become liked true and likeCount 5, and then
        // toggleLike("Camping", id, true, shareToken) is sent.
        if (liked) likeCount++
        else likeCount--
        api.toggleLike("Camping", id, liked, shareToken)
    }

    // Favoriting also likes the camping, and unfavoriting also removes the like, but only the
    // favorite request is sent from here.
    override suspend fun toggleFavorite(api: ApiManager, shareToken: String?) {
        // The counter and like adjustments below read the already flipped value, so this flip has
        // to happen first.
        favorited = !favorited
        // For example, favorited false, liked false, favoriteCount 2 and likeCount 7 become
        // favorited true, favoriteCount 3, liked true and likeCount 8.
        if (favorited) favoriteCount++
        else favoriteCount--
        if (favorited && !liked) { liked = true; likeCount++ }
        // This also removes a like that was set separately through toggleLike. For example,
        // favorited true, liked true and likeCount 8 become favorited false, liked false and
        // likeCount 7.
        if (!favorited && liked) { liked = false; likeCount-- }
        // No toggleLike request is sent for the like change made above.
        api.toggleFavorite("Camping", id, favorited, shareToken)
    }

    // Codes are matched exactly and are case-sensitive, so "NL" or an empty code falls back to the
    // English block. The result is null when the chosen block was absent from the response.
    fun getCurrentTranslation(language: String): ApiCampingLanguage? = when (language) {
        "nl" -> nl
        "de" -> de
        "en" -> en
        else -> en // use english as default
    }
    
}
