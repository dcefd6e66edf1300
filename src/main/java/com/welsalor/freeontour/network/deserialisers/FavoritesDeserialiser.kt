/*
 * Builds an ApiObjectFavorites from a favorites page: each entry's related_object is parsed into
 * the model class chosen by favoritable_type, and the page total is read from the pagination
 * metadata.
 */
package com.welsalor.freeontour.network.deserialisers

import com.welsalor.freeontour.network.model.ApiArticle
import com.welsalor.freeontour.network.model.ApiCamping
import com.welsalor.freeontour.network.model.ApiObject
import com.welsalor.freeontour.network.model.ApiObjectFavorites
import com.welsalor.freeontour.network.model.ApiPitch
import com.welsalor.freeontour.network.model.ApiRoute
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * The injected Gson, not the deserialisation context, parses the nested objects, so they are read
 * with whatever adapters that Gson instance has registered.
 */
class FavoritesDeserialiser(private val gson: Gson) : JsonDeserializer<ApiObjectFavorites> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ApiObjectFavorites? {
        val objectList = mutableListOf<ApiObject>()

        // Only the first 50 recognised favorites are kept
        var count = 0
        // Returning from the lambda skips only the current entry, so the array is still walked to
        // its end after the cap is reached.
        json?.asJsonObject?.getAsJsonArray("favorites")?.forEach { element ->
            if (count >= 50) return@forEach

            val innerObject = element.asJsonObject["related_object"]
            val type = element.asJsonObject["favoritable_type"].asString ?: return@forEach

            when (type) {
                "Freeontour\\Article" -> objectList.add(gson.fromJson(innerObject, ApiArticle::class.java))
                "Freeontour\\Pitch" -> objectList.add(gson.fromJson(innerObject, ApiPitch::class.java))
                "Freeontour\\Route" -> objectList.add(gson.fromJson(innerObject, ApiRoute::class.java))
                "Freeontour\\Camping" -> objectList.add(gson.fromJson(innerObject, ApiCamping::class.java))
                else -> return@forEach
            }
            // Reached only for the four known types, so unknown entries do not use up the 50
            // slots; for example, 53 entries of which 3 are unknown still leave all 50 known ones
            // kept.
            count++
        }

        // total is read from meta.pagination.total and is 0 when any step of that path is absent.
        // It can differ from favorites.size, which is capped at 50.
        return ApiObjectFavorites(
                favorites = objectList,
                totalItemCount = json?.asJsonObject?.getAsJsonObject("meta")?.getAsJsonObject("pagination")?.get("total")?.asInt ?: 0
        )
    }
}
