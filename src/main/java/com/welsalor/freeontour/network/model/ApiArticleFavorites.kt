/*
 * Gson model pairing the favorite articles with the response's meta block.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiArticleFavorites(
        @SerializedName("favorites") val favorites: List<ApiArticle>,
        @SerializedName("meta") val meta: ApiMeta
)
