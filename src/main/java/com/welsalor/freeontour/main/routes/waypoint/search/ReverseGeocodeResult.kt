/*
 * Fetches the coordinates and address components of the place behind an autocomplete prediction
 * and blocks for up to two seconds; a timeout or failure returns null.
 */
package com.welsalor.freeontour.main.routes.waypoint.search

import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import java.util.concurrent.TimeUnit

private fun fetchPlace(prediction: AutocompletePrediction, geoDataClient: PlacesClient): FetchPlaceResponse? {
    // Only these two fields are requested, so the Place in the response carries only them; other
    // Place getters return null.
    val placeFields = listOf(Place.Field.LAT_LNG, Place.Field.ADDRESS_COMPONENTS)
    val fetchPlaceRequest = FetchPlaceRequest.builder(prediction.placeId, placeFields)
        .build()
    val place = geoDataClient.fetchPlace(fetchPlaceRequest)
    return try {
        Tasks.await(place, 2L, TimeUnit.SECONDS)
    } catch (e: Exception) {
        null
    }
}
