/*
 * Carries one comment decoded by Gson from its JSON keys, including its author and nested replies,
 * and implements Likeable so that liking flips the local flag before reporting it to the API.
 */
package com.welsalor.freeontour.network.model

import com.welsalor.freeontour.network.managers.ApiManager
import com.google.gson.annotations.SerializedName
import java.util.Date

data class ApiComment(
    @SerializedName("content") val content: String = "",
    @SerializedName("id") val id: Long = 0,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("owner") val owner: Boolean = false,
    @SerializedName("created_at") val createdAt: Date? = null,
    @SerializedName("liked") var liked: Boolean = false,
    @SerializedName("created_at_friendly") val createdAtFriendly: String? = null,
    @SerializedName("flag_count") val flagCount: Long = 0,
    @SerializedName("user") val user: ApiAuthor? = null,
    @SerializedName("parent_id") var parentId: Long = -1,
    @SerializedName("comments") var comments: List<ApiComment>? = null
) : Likeable {

    override suspend fun toggleLike(api: ApiManager, shareToken: String?) {
        // Flipped before the call so the API gets the new state: a comment with liked false
        // becomes true, and true is sent.
        liked = !liked
        api.toggleLike("Comment", id, liked, shareToken)
    }

    /**
     * Comments have no favorite state, so this does nothing.
     */
    override suspend fun toggleFavorite(api: ApiManager, shareToken: String?) = Unit
}
