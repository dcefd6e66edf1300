/*
 * Works like the favorited-ids parser but for likes: each entry of the "likes" array becomes an
 * ApiObjectId from its object_id and object_type, and a missing body or array gives an empty list.
 */
package com.welsalor.freeontour.network.deserialisers

import com.welsalor.freeontour.network.model.ApiObjectId
import com.welsalor.freeontour.network.model.ApiObjectLikedIds
import com.welsalor.freeontour.utils.ApiObjectType
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class LikedIdsDeserialiser : JsonDeserializer<ApiObjectLikedIds> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ApiObjectLikedIds? {
        val objectIds = mutableListOf<ApiObjectId>()

        json?.asJsonObject?.getAsJsonArray("likes")?.forEach {
            val type = it.asJsonObject["object_type"].asString ?: return@forEach

            // Only the four Freeontour type strings are kept, each mapped to its ApiObjectType;
            // other types are dropped without error, and object_id is read as a Long only for kept
            // entries.
            when (type) {
                "Freeontour\\Article" -> objectIds.add(ApiObjectId(id = it.asJsonObject["object_id"].asLong, objectType = ApiObjectType.ARTICLE))
                "Freeontour\\Pitch" -> objectIds.add(ApiObjectId(id = it.asJsonObject["object_id"].asLong, objectType = ApiObjectType.PITCH))
                "Freeontour\\Route" -> objectIds.add(ApiObjectId(id = it.asJsonObject["object_id"].asLong, objectType = ApiObjectType.ROUTE))
                "Freeontour\\Camping" -> objectIds.add(ApiObjectId(id = it.asJsonObject["object_id"].asLong, objectType = ApiObjectType.CAMPING))
            }
        }

        return ApiObjectLikedIds(likes = objectIds)
    }
}
