/*
 * Carries a waypoint's nullable name and description under matching JSON keys.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiWaypointInfo(
    @SerializedName("description")
    val description: String?,
    @SerializedName("name")
    val name: String?
)
