/*
 * Holds one route as decoded from server JSON, with a default for every field. Its like and
 * favorite flags and counters can be changed in place by the two toggle methods, which report the
 * new state through ApiManager after updating the fields. Per-language route info is kept private
 * and reached only through the language lookup.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.network.managers.ApiManager
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * The related object is another ApiRoute, so routes can nest. The nl, de and en fields are private
 * and read only by getCurrentTranslation.
 */
data class ApiRoute(
    @SerializedName("id")
    val id: Long = 0L,
    @SerializedName("user_id")
    val userId: Long = 0L,
    @SerializedName("user")
    var user: ApiUser? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("polyline")
    var polyline: String? = null,
    @SerializedName("distance")
    val distance: Double? = null,
    @SerializedName("duration")
    val duration: Long? = null,
    @SerializedName("days")
    var days: Long = 0L,
    @SerializedName("camping_count")
    val campingCount: Long = 0L,
    @SerializedName("privacy")
    val privacy: String? = null,
    @SerializedName("photo")
    val photo: ApiPhoto? = null,
    @SerializedName("refresh_date")
    val refreshDate: String? = null,
    @SerializedName("created_at")
    val createdAt: Date? = null,
    @SerializedName("updated_at")
    val updatedAt: Date? = null,
    @SerializedName("default_view")
    val defaultView: String? = null,
    @SerializedName("converted_logbook")
    val convertedLogbook: Long = 0L,
    @SerializedName("converted_logbook_id")
    val convertedLogbookId: String? = null,
    @SerializedName("map")
    val map: String? = null,
    @SerializedName("map_square")
    val mapSquare: String? = null,
    @SerializedName("map_small")
    val mapSmall: String? = null,
    @SerializedName("editable")
    val editable: Boolean = false,
    @SerializedName("favorited")
    var favorited: Boolean = false,
    @SerializedName("liked")
    var liked: Boolean = false,
    @SerializedName("comments_count")
    val commentsCount: Long = 0L,
    @SerializedName("like_count")
    var likeCount: Long = 0L,
    @SerializedName("favorite_count")
    var favoriteCount: Long = 0L,
    @SerializedName("share_url")
    val shareUrl: String? = null,
    @SerializedName("waypoint_count")
    var waypointCount: Long = 0L,
    @SerializedName("last_updated_diff_for_humans")
    val lastUpdatedDiffForHumans: String = "",
    @SerializedName("waypoints")
    val waypoints: List<ApiWaypoint> = emptyList(),
    @SerializedName("related_object")
    val relatedObject: ApiRoute? = null,
    @SerializedName("extended_polyline")
    var extendedPolyline: String? = null,
    @SerializedName("featured")
    val featured: Boolean = false,
    @SerializedName("primary_language")
    val primaryLanguage: String? = null,

    @SerializedName("nl") private val nl: ApiRouteInfo? = null,
    @SerializedName("de") private val de: ApiRouteInfo? = null,
    @SerializedName("en") private val en: ApiRouteInfo? = null
) : ApiObject(), Likeable {

    // Updates the local like state optimistically, then informs the server
    override suspend fun toggleLike(api: ApiManager, shareToken: String?) {
        // 1. Flip State
        val isNowLiked = !liked
        // Both fields change before the request. Nothing here restores them, so if the call
        // throws, the new values stay and the exception reaches the caller.
        this.liked = isNowLiked

        // 2. Adjust Count
        val delta = if (isNowLiked) 1L else -1L
        // For example, liked false with likeCount 4 becomes liked true with 5, and a second call
        // returns to 4. The count is not clamped at zero.
        this.likeCount += delta

        // The new target state is sent, not a bare toggle, so the server is told which state to
        // apply.
        api.toggleLike("Route", id, isNowLiked, shareToken)
    }

    // Updates the local favorite state optimistically, then informs the server
    override suspend fun toggleFavorite(api: ApiManager, shareToken: String?) {
        // 1. Flip State
        val isNowFavorited = !favorited
        this.favorited = isNowFavorited

        // 2. Adjust Count
        val delta = if (isNowFavorited) 1L else -1L
        // The favorite counter moves by one each call, in the same way as likeCount in toggleLike.
        this.favoriteCount += delta

        // 3. Favoriting also likes the route
        if (isNowFavorited && !this.liked) {
            // For example, not liked, not favorited, likeCount 3 and favoriteCount 7 become
            // favorited 8 and liked 4.
            this.liked = true
            this.likeCount += 1
        }

        // Unfavoriting also removes the like
        if (!isNowFavorited && this.liked) {
            // The like is removed even if it existed before the route was favorited.
            this.liked = false
            this.likeCount -= 1
        }

        // Only the favorite request is sent. The implied like or unlike is made locally and no
        // toggleLike call is issued.
        api.toggleFavorite("Route", id, isNowFavorited, shareToken)
    }

    // Returns the route info for the given language code, or null if unsupported
    fun getCurrentTranslation(language: String): ApiRouteInfo? {
        // Matching is exact and case-sensitive, so "EN" or "en-US" gives null.
        return when(language) {
            "de" -> de
            "en" -> en
            "nl" -> nl
            else -> null
        }
    }
}
