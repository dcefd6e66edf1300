/*
 * Holds one amenity filter option, whose label and checked state can change after creation.
 */
package com.welsalor.freeontour.network.model

data class ApiFilterAmenityField(
    val key: String,
    var label: String,
    var checked: Boolean,
    val type: String
)
