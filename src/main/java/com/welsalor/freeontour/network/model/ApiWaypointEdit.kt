/*
 * Holds a waypoint's fields under the snake_case JSON keys given by the Gson SerializedName
 * annotations. Unlike ApiWaypointNew, it also carries the waypoint's own id and a numeric
 * country_id beside the country string.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * When built in Kotlin, the ids default to 0 and the other fields to null. objectType, address and
 * countryId are vars, so they can change after construction.
 */
data class ApiWaypointEdit(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("route_id")
    val routeId: Long = 0,
    @SerializedName("order_id")
    val orderId: Long = 0,
    @SerializedName("object_id")
    val objectId: Long? = null,
    @SerializedName("object_type")
    var objectType: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("city")
    val city: String? = null,
    @SerializedName("country_id")
    var countryId: Long = 0,
    @SerializedName("country")
    val country: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("geo_lat")
    val geoLat: Double? = null,
    @SerializedName("geo_long")
    val geoLong: Double? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("place_id")
    val placeId: String? = null
)
