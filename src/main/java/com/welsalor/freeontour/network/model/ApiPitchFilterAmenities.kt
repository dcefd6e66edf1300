/*
 * Gson model holding the facility and location filter groups, read from the group_facilities and
 * group_location JSON keys.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

data class ApiPitchFilterAmenities(
    @SerializedName("group_facilities") val groupFacilities: ApiFilterAmenityGroup,
    @SerializedName("group_location") val groupLocation: ApiFilterAmenityGroup
)
