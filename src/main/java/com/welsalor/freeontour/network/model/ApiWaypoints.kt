/*
 * Wraps the list of ApiWaypoint values found under the JSON key waypoints.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiWaypoints(
    @SerializedName("waypoints")
    val waypoints: List<ApiWaypoint>
)
