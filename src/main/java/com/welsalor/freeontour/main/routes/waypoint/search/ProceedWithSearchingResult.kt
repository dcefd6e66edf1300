/*
 * Sends a Places autocomplete request and blocks the calling thread for up to two seconds waiting
 * for its Task; a timeout or failed task gives null instead of a response.
 */
package com.welsalor.freeontour.main.routes.waypoint.search

import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import java.util.concurrent.TimeUnit

private fun searchPredictions(filter: FindAutocompletePredictionsRequest, geoDataClient: PlacesClient): FindAutocompletePredictionsResponse? {
    val predictions = geoDataClient.findAutocompletePredictions(filter)
    return try {
        // Tasks.await throws when called on the main thread, on timeout and on task failure; each
        // case ends in null here, so a real result needs a background thread.
        Tasks.await(predictions, 2L, TimeUnit.SECONDS)
    } catch (e: Exception) {
        null
    }
}
