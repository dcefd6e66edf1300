package com.welsalor.freeontour.views

import android.content.Context
import com.welsalor.freeontour.network.model.ApiPitchFilterAmenities

/**
 * The pitch counterpart of CampingAmenityGroup: the location and facilities groups, each a title
 * followed by one row per amenity. Rows are enabled only for checked amenities.
 */
class PitchAmenityGroup(context: Context?, isTablet: Boolean, amenities: ApiPitchFilterAmenities) :
    AmenityGroup(context) {

    init {
        createGroup(amenities.groupLocation, !isTablet)
        createGroup(amenities.groupFacilities)
    }
}
