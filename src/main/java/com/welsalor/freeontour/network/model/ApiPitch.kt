/*
 * Holds one pitch record as parsed from the API with Gson, where `@SerializedName` maps snake_case
 * keys onto the camelCase properties. The like and favorite toggles change the local flags and
 * counters first, then send the new state to `ApiManager` with the object type "Pitch" and this
 * `id`. Both toggles write `liked` and `likeCount`, so the favorite toggle keeps the like state in
 * step with it.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.network.managers.ApiManager
import com.google.gson.annotations.SerializedName

data class ApiPitch(
    val id: Long = 0,
    val distance: Int? = 0,
    val name: String? = "",
    val postalcode: String? = "",
    val street: String? = "",
    val city: String? = "",
    val country: ApiCountry?,
    val address: String? = "",
    val phone: String? = "",
    val fax: String? = "",
    val email: String? = "",
    val website: String? = "",
    @SerializedName("website_outlink")
    val websiteOutlink: String? = "",
    @SerializedName("geo_lat")
    val geoLat: Double = 0.0,
    @SerializedName("geo_long")
    val geoLong: Double = 0.0,
    @SerializedName("number_pitches")
    val numberPitches: String? = "",
    val directions: String? = "",
    @SerializedName("url")
    val url: String? = "",
    val amenities: ApiPitchAmenities?,
    val type: String? = "",
    @SerializedName("cost_text")
    val costText: String? = "",
    val description: String? = "",
    val info: String? = "",
    val photo: String? = null,
    val photos: List<ApiPhoto>? = null,
    @SerializedName("rating_general")
    val ratingGeneral: Float = 0F,
    @SerializedName("rating_ground")
    val ratingGround: Float = 0F,
    @SerializedName("rating_facilities")
    val ratingFacilities: Float = 0F,
    @SerializedName("rating_animation")
    val ratingAmination: Float = 0F,
    val slug: String? = "",
    @SerializedName("favorite_count")
    var favoriteCount: Int = 0,
    @SerializedName("like_count")
    var likeCount: Int = 0,
    var favorited: Boolean = false,
    var liked: Boolean = false,
    @SerializedName("related_object")
    val relatedObject: ApiPitch? = null,
) : ApiObject(), Likeable {
    // The new state is the inverse of the current flag, and the count moves with it before the
    // request. For example, `liked`=false and `likeCount`=4 become true and 5, and `toggleLike` is
    // sent `setLike`=true.
    override suspend fun toggleLike(api: ApiManager, shareToken: String?) {
        val setLike = !liked

        liked = setLike

        if (setLike) {
            likeCount = likeCount + 1
        } else {
            likeCount = likeCount - 1
        }

        api.toggleLike("Pitch", id, setLike, shareToken)
    }

    // Example: `favorited`=false, `favoriteCount`=2, `liked`=false, `likeCount`=4 becomes true, 3,
    // true, 5.
    override suspend fun toggleFavorite(api: ApiManager, shareToken: String?) {
        val setFavorite = !favorited

        favorited = setFavorite

        if (setFavorite) {
            favoriteCount = favoriteCount + 1
        } else {
            favoriteCount = favoriteCount - 1
        }

        // A favorite is always liked; removing the favorite also removes the like
        if (setFavorite && !liked) {
            liked = true
            likeCount = likeCount + 1
        }

        if (!setFavorite && liked) {
            liked = false
            likeCount = likeCount - 1
        }

        // Only the favorite state is sent here, and no separate like request is made for the like
        // changes above.
        api.toggleFavorite("Pitch", id, setFavorite, shareToken)
    }
}
