/*
 * Reads pitch amenities JSON into ApiPitchAmenities, flattening each group object into a
 * string-to-string map, and writes through Gson's default path.
 */
package com.welsalor.freeontour.network.type_adapters

import com.welsalor.freeontour.network.model.ApiPitchAmenities
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class PitchAmenitiesTypeAdapter(private val gson: Gson) : TypeAdapter<ApiPitchAmenities>() {

    override fun write(out: JsonWriter?, value: ApiPitchAmenities?) {
        gson.toJson(value, ApiPitchAmenities::class.java, out)
    }
    
    override fun read(reader: JsonReader): ApiPitchAmenities {
        val amenities = ApiPitchAmenities(hashMapOf())
        var amenitiesGroup = hashMapOf<String, String>()
        reader.beginObject()
        while (reader.hasNext()) {
            val groups = reader.nextName()
            // parse whole group amenities
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                // Group names must match exactly here. Any other group is parsed into a throwaway
                // map.
                amenitiesGroup = when(groups) {
                    "group_location" -> amenities.groupLocation
                    "group_facilities" -> amenities.groupFacilities
                    else -> hashMapOf()
                }
                reader.beginObject()
                // The title is the group name with each digit-underscore pair removed, so
                // "1_group_location" becomes "group_location". It is set before the entries, so a
                // JSON key named "title" in the group replaces it.
                amenitiesGroup["title"] = groups.replace(Regex("\\d_"), "")
                while (reader.hasNext()) {
                    val key: String = reader.nextName()
                    // Booleans and numbers are both stored as text, so true becomes "true" and 3
                    // becomes "3.0". Strings and other values are skipped.
                    if (reader.peek() == JsonToken.BOOLEAN) amenitiesGroup[key] = reader.nextBoolean().toString()
                    else if (reader.peek() == JsonToken.NUMBER) amenitiesGroup[key] = reader.nextDouble().toString()
                    else reader.skipValue()
                }
                reader.endObject()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        return amenities
    }
}
