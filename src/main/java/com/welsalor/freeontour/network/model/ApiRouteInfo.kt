/*
 * Holds a route's name, description and readable last-updated text; every field is nullable, so
 * callers must handle absent values.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiRouteInfo(
        @SerializedName("last_updated_diff_for_humans")
        val lastUpdatedDiffForHumans: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("description")
        val description: String?
)
