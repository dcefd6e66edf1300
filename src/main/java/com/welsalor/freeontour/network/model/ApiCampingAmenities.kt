/*
 * Groups a camping's amenities into seven maps from string key to ApiCampingAmenityFields.
 */
package com.welsalor.freeontour.network.model

import java.util.HashMap

/**
 * Every parameter has a default of a fresh empty map, so calling it with no arguments yields seven
 * empty groups.
 */
data class ApiCampingAmenities (
    val groupLocationFacility: HashMap<String, ApiCampingAmenityFields> = hashMapOf(),
    val groupDistanceNearby: HashMap<String, ApiCampingAmenityFields> = hashMapOf(),
    val groupPetsAnimals: HashMap<String, ApiCampingAmenityFields> = hashMapOf(),
    val groupRecreation: HashMap<String, ApiCampingAmenityFields> = hashMapOf(),
    val groupKids: HashMap<String, ApiCampingAmenityFields> = hashMapOf(),
    val groupCampsiteProducts: HashMap<String, ApiCampingAmenityFields> = hashMapOf(),
    val groupPitchInformation: HashMap<String, ApiCampingAmenityFields> = hashMapOf()
)
