/*
 * Holds a pitch's location and facility entries as string-to-string maps, both empty by default.
 */
package com.welsalor.freeontour.network.model

import java.util.HashMap

data class ApiPitchAmenities(
        val groupLocation: HashMap<String, String> = hashMapOf(),
        val groupFacilities: HashMap<String, String> = hashMapOf()
)
