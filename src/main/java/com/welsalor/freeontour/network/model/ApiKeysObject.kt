/*
 * Gson fills these four strings from snake_case JSON keys, using the @SerializedName mappings to
 * match camelCase properties.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

class ApiKeysObject(
    @SerializedName("algolia_app_id")
    val algoliaAppId: String,
    @SerializedName("algolia_key_general")
    val algoliaKeyGeneral: String,
    @SerializedName("algolia_key_private_routes")
    val algoliaKeyPrivateRoutes: String,
    @SerializedName("algolia_key_articles")
    val algoliaKeyArticles: String
)
