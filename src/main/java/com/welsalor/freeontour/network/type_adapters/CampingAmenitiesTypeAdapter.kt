/*
 * Reads camping amenities JSON with Gson's streaming reader into an ApiCampingAmenities, sorting
 * each top-level group object into the matching map on that object. Each amenity entry in a group
 * becomes a checked flag plus an optional text value. Writing hands the value back to Gson's own
 * serialization.
 */
package com.welsalor.freeontour.network.type_adapters

import com.welsalor.freeontour.network.model.ApiCampingAmenities
import com.welsalor.freeontour.network.model.ApiCampingAmenityFields
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class CampingAmenitiesTypeAdapter(private val gson: Gson) : TypeAdapter<ApiCampingAmenities>() {

    override fun write(out: JsonWriter?, value: ApiCampingAmenities?) {
        gson.toJson(value, ApiCampingAmenities::class.java, out)
    }

    override fun read(reader: JsonReader): ApiCampingAmenities {
        val amenities = ApiCampingAmenities()
        // Points at whichever map the current group fills, so writes through it land in the maps
        // owned by amenities.
        var amenitiesGroup = hashMapOf<String, ApiCampingAmenityFields>()
        reader.beginObject()
        while (reader.hasNext()) {
            val groups = reader.nextName()
            // parse whole group amenities
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                // Matching uses contains, so a name such as "3_group_kids" still selects
                // groupKids. Unknown groups get a fresh map that is filled and then dropped.
                amenitiesGroup = when {
                    groups.contains("group_location_facility") -> amenities.groupLocationFacility
                    groups.contains("group_pitch_information") -> amenities.groupPitchInformation
                    groups.contains("group_recreation") -> amenities.groupRecreation
                    groups.contains("group_kids") -> amenities.groupKids
                    groups.contains("group_pets_animals") -> amenities.groupPetsAnimals
                    groups.contains("group_campsite_products") -> amenities.groupCampsiteProducts
                    groups.contains("group_distance_nearby") -> amenities.groupDistanceNearby
                    else -> hashMapOf<String, ApiCampingAmenityFields>()
                }
                reader.beginObject()
                while (reader.hasNext()) {
                    // Only named entries are parsed; any other token at this level is skipped.
                    if (JsonToken.NAME == reader.peek()) {
                        val amenityGrp: String = reader.nextName()
                        var isChecked = false
                        var amenityValue: String? = null

                        // Inside one amenity object, the last boolean seen becomes isChecked and
                        // the last string becomes the value, while numbers, nulls and nested
                        // values are skipped. For example, {"a":true,"b":"2 km"} yields fields
                        // (true, "2 km"), and an empty object yields (false, null).
                        reader.beginObject()
                        while (reader.hasNext()) {
                            if (reader.peek() == JsonToken.BOOLEAN) isChecked = reader.nextBoolean()
                            else if (reader.peek() == JsonToken.STRING) amenityValue = reader.nextString()
                            else reader.skipValue()
                        }
                        // A repeated amenity name in the same group overwrites the earlier entry.
                        amenitiesGroup[amenityGrp] = ApiCampingAmenityFields(isChecked, amenityValue)
                        reader.endObject()
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
            } else {
                // Group values that are not objects are skipped.
                reader.skipValue()
            }
        }
        reader.endObject()
        return amenities
    }
}
