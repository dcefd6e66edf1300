/*
 * Turns a favorites-ids response into an ApiObjectFavoritedIds by reading each entry of the
 * "favorites" array and keeping its object_id together with a type mapped from object_type.
 */
package com.welsalor.freeontour.network.deserialisers

import com.welsalor.freeontour.network.model.ApiObjectFavoritedIds
import com.welsalor.freeontour.network.model.ApiObjectId
import com.welsalor.freeontour.utils.ApiObjectType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class FavoritedIdsDeserialiser : JsonDeserializer<ApiObjectFavoritedIds> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ApiObjectFavoritedIds? {
        val objectIds = mutableListOf<ApiObjectId>()

        // A missing body or a missing "favorites" array gives an empty list.
        json?.asJsonObject?.getAsJsonArray("favorites")?.forEach {
            val type = it.asJsonObject["object_type"].asString ?: return@forEach

            // The Kotlin literals hold one backslash, so an entry parsed from {"object_type":
            // "Freeontour\\Pitch", "object_id": 7} yields ApiObjectId(7, PITCH); any other type
            // string adds nothing, and the list keeps array order minus the unknown types.
            when (type) {
                "Freeontour\\Article" -> objectIds.add(ApiObjectId(id = it.asJsonObject["object_id"].asLong, objectType = ApiObjectType.ARTICLE))
                "Freeontour\\Pitch" -> objectIds.add(ApiObjectId(id = it.asJsonObject["object_id"].asLong, objectType = ApiObjectType.PITCH))
                "Freeontour\\Route" -> objectIds.add(ApiObjectId(id = it.asJsonObject["object_id"].asLong, objectType = ApiObjectType.ROUTE))
                "Freeontour\\Camping" -> objectIds.add(ApiObjectId(id = it.asJsonObject["object_id"].asLong, objectType = ApiObjectType.CAMPING))
            }
        }

        // Always returns an object, never null, even when no entry matched.
        return ApiObjectFavoritedIds(favorites = objectIds)
    }
}
