/*
 * Holds one waypoint of a route as the API sends it, with Gson filling each property from the JSON
 * key named in its SerializedName annotation. Localized details arrive as three separate
 * per-language objects, which stay private and are reached only through getCurrentTranslation.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, a waypoint can be built empty, and ids left unset read as
 * 0 rather than null.
 */
data class ApiWaypoint(
    @SerializedName("id") val id: Long = 0L,
    @SerializedName("route_id") var routeId: Long = 0L,
    @SerializedName("order_id") var orderId: Long = 0L,
    @SerializedName("object_id") var objectId: Long? = null,
    @SerializedName("object_type") var objectType: String? = null,
    @SerializedName("name") var name: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("country_id") var countryId: Long = 0L,
    @SerializedName("country") var country: ApiCountry? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("geo_lat") var geoLat: Double? = null,
    @SerializedName("geo_long") var geoLong: Double? = null,
    @SerializedName("geo_lat_dms") var getLatDms: String? = null,
    @SerializedName("geo_long_dms") var getLongDms: String? = null,
    @SerializedName("url") val url: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("distance") val distance: Long? = null,
    @SerializedName("duration") val duration: Long? = null,
    @SerializedName("photos") val photos: List<ApiPhoto> = emptyList(),
    @SerializedName("place_id") var placeId: String? = null,
    @SerializedName("nl") private val nl: ApiWaypointInfo? = null,
    @SerializedName("de") private val de: ApiWaypointInfo? = null,
    @SerializedName("en") private val en: ApiWaypointInfo? = null
) {
    // Helper function to get the localized version
    fun getCurrentTranslation(language: String?): ApiWaypointInfo? {
        // Matching is exact, so null, "DE" or "en-US" all yield null, as does a known code whose
        // block was absent.
        return when (language) {
            "de" -> de
            "nl" -> nl
            "en" -> en
            else -> null
        }
    }
}
