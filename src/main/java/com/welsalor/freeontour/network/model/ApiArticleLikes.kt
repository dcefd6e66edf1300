/*
 * Gson model holding the liked articles read from the "likes" key.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiArticleLikes(
    @SerializedName("likes") val likes: List<ApiArticle>
)
