/*
 * Article model that Gson fills from JSON, with local like, favorite and comment state that the
 * app can change afterwards. Each toggle flips the flag and adjusts its counter in memory first,
 * then calls the matching ApiManager method with the type name "Article", the id and the new flag.
 * Favoriting also keeps the like state in step with the favorite. Per-language texts stay private
 * and are read through getCurrentTranslation.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.network.managers.ApiManager
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Because this is a data class, equality and hashCode include the mutable flags and counters, so a
 * toggle changes both.
 */
data class ApiArticle(
    @SerializedName("id") val id: Long,
    @SerializedName("author") val author: ApiAuthor? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("subtitle") val subtitle: String? = null,
    @SerializedName("slug") val slug: String? = null,
    @SerializedName("content") val content: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("featured") val featured: Long = 0L,
    @SerializedName("published_at") val publishedAt: Date? = null,
    @SerializedName("created_at") val createdAt: Date? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("photo") val photo: ApiPhoto? = null,
    @SerializedName("category") val category: List<String>? = null,
    @SerializedName("tags") val tags: List<ApiTag>? = null,
    @SerializedName("liked") var liked: Boolean = false,
    @SerializedName("favorited") var favorited: Boolean = false,
    @SerializedName("routes_count") val routesCount: Long = 0L,
    @SerializedName("favorite_count") var favoriteCount: Long = 0L,
    @SerializedName("like_count") var likeCount: Long = 0L,
    @SerializedName("comments_count") var commentsCount: Long = 0L,
    @SerializedName("article_type") val articleType: String? = null,
    @SerializedName("user_group") val userGroup: String? = null,
    @SerializedName("share_url") val shareUrl: String? = null,
    @SerializedName("partners") val partners: List<ApiPartner>? = null,
    @SerializedName("related_articles") val relatedArticles: List<ApiArticle>? = null,
    @SerializedName("routes") val routes: List<ApiRoute>? = null,
    @SerializedName("pitches") val pitches: List<ApiPitch>? = null,
    @SerializedName("campings") val campings: List<ApiCamping>? = null,
    @SerializedName("nl") private val nl: ApiSearchLanguage? = null,
    @SerializedName("de") private val de: ApiSearchLanguage? = null,
    @SerializedName("en") private val en: ApiSearchLanguage? = null,
    @SerializedName("related_object") val relatedObject: ApiArticle? = null
) : ApiObject(), Likeable, Commentable {

    override suspend fun toggleLike(api: ApiManager, shareToken: String?) {
        liked = !liked
        // Example: liked false and likeCount 5 become liked true and likeCount 6.
        likeCount += if (liked) 1 else -1
        api.toggleLike("Article", id, liked, shareToken)
    }

    override suspend fun toggleFavorite(api: ApiManager, shareToken: String?) {
        favorited = !favorited
        favoriteCount += if (favorited) 1 else -1

        // Favoriting implies a like; removing the favorite also removes the like
        if (favorited && !liked) {
            liked = true
            // Example: favorited and liked both false, likeCount 4, become both true with
            // likeCount 5, and favoriteCount goes up by one.
            likeCount += 1
        }

        if (!favorited && liked) {
            liked = false
            likeCount -= 1
        }
        // Only the favorite request is sent, and the like change made above is not sent through
        // toggleLike.
        api.toggleFavorite("Article", id, favorited, shareToken)
    }

    override fun updateCommentCount(count: Long) {
        // Overwrites the counter with the given total instead of adding to it.
        commentsCount = count
    }

    fun getCurrentTranslation(language: String): ApiSearchLanguage? {
        // Any code other than "nl" or "de" falls back to English, and the result is null if that
        // translation is absent.
        return when (language) {
            "nl" -> nl
            "de" -> de
            "en" -> en
            else -> en
        }
    }
}
