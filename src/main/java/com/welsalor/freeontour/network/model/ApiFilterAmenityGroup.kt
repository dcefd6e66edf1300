/*
 * Pairs a label with the list of amenity filter fields grouped under it.
 */
package com.welsalor.freeontour.network.model

data class ApiFilterAmenityGroup(
    val label: String,
    val amenities: List<ApiFilterAmenityField>
)
