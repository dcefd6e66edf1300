/*
 * Holds a route from search results, filled by Gson, and implements Likeable by changing its like
 * and favorite flags and counters locally before sending the new state through ApiManager.
 * Favoriting also sets a like, and unfavoriting removes one, so both counters stay in step. The
 * per-language route info is private and is read only through getCurrentTranslation.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.network.managers.ApiManager
import com.google.gson.annotations.SerializedName

import java.util.Date

data class ApiSearchRoute(
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("user_id") val userId: Long = 0L,
    @SerializedName("name") var name: String? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("distance") var distance: Double? = 0.0,
    @SerializedName("duration") var duration: Long? = 0L,
    @SerializedName("days") var days: Long = 0L,
    @SerializedName("camping_count") var campingCount: Long = 0L,
    @SerializedName("privacy") val privacy: String? = null,
    @SerializedName("photo") var photo: ApiPhoto? = null,
    @SerializedName("map") val map: String? = null,
    @SerializedName("favorited") var favorited: Boolean = false,
    @SerializedName("liked") var liked: Boolean = false,
    @SerializedName("comments_count") var commentsCount: Long = 0L,
    @SerializedName("like_count") var likeCount: Long = 0L,
    @SerializedName("favorite_count") var favoriteCount: Long = 0L,
    @SerializedName("share_url") val shareUrl: String? = null,
    @SerializedName("waypoint_count") var waypointCount: Long = 0L,
    @SerializedName("user") val user: ApiUser? = null,
    @SerializedName("created_at") val createdAt: Date? = null,
    @SerializedName("updated_at") val updatedAt: Date? = null,
    @SerializedName("featured") val featured: Boolean = false,
    @SerializedName("primary_language") val primaryLanguage: String? = null,
    @SerializedName("nl") private val nl: ApiRouteInfo? = null,
    @SerializedName("de") private val de: ApiRouteInfo? = null,
    @SerializedName("en") private val en: ApiRouteInfo? = null
) : Likeable {

    // Flips liked and moves likeCount by one (false with 4 becomes true with 5) before the call,
    // so the local values stay changed even if the call throws.
    override suspend fun toggleLike(api: ApiManager, shareToken: String?) {
        liked = !liked
        likeCount += if (liked) 1 else -1
        api.toggleLike("Route", id, liked, shareToken)
    }

    override suspend fun toggleFavorite(api: ApiManager, shareToken: String?) {
        favorited = !favorited
        favoriteCount += if (favorited) 1 else -1

        // Favoriting implies a like: unfavorited, unliked, likeCount 2 ends favorited, liked,
        // likeCount 3.
        if (favorited && !liked) {
            liked = true; likeCount += 1
        }
        // Unfavoriting also drops an existing like, lowering likeCount by one.
        if (!favorited && liked) {
            liked = false; likeCount += -1
        }

        // Only the favorite request is sent; the like change made above goes out in no separate
        // like request here.
        api.toggleFavorite("Route", id, favorited, shareToken)
    }

    /**
     * Returns the route info for the given language code,
     * falling back to English for unknown languages.
     */
    fun getCurrentTranslation(language: String): ApiRouteInfo? {
        // The chosen info may itself be null when the response lacked that language.
        return when (language) {
            "nl" -> nl
            "de" -> de
            "en" -> en
            else -> en
        }
    }
}
