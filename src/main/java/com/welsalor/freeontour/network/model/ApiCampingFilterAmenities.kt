/*
 * Maps seven numbered JSON keys, such as 1_group_location_facility, onto ApiFilterAmenityGroup
 * properties through Gson's SerializedName.
 */
package com.welsalor.freeontour.network.model

import com.google.gson.annotations.SerializedName

/**
 * Each digit prefix belongs to the key itself, so renaming or renumbering a JSON key breaks that
 * property's binding.
 */
data class ApiCampingFilterAmenities (

    @SerializedName("1_group_location_facility")
    val groupLocationFacility: ApiFilterAmenityGroup,
    @SerializedName("2_group_pitch_information")
    val groupPitchInformation: ApiFilterAmenityGroup,
    @SerializedName("3_group_recreation")
    val groupRecreation: ApiFilterAmenityGroup,
    @SerializedName("4_group_kids")
    val groupKids: ApiFilterAmenityGroup,
    @SerializedName("5_group_pets_animals")
    val groupPetsAnimals: ApiFilterAmenityGroup,
    @SerializedName("6_group_campsite_products")
    val groupCampsiteProducts: ApiFilterAmenityGroup,
    @SerializedName("7_group_distance_nearby")
    val groupDistanceNearby: ApiFilterAmenityGroup

)
