/*
 * Wraps a list of ApiWaypointEdit items under the JSON key waypoints.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class WaypointsWrapper(
    @SerializedName("waypoints") val waypoints: List<ApiWaypointEdit>
)
