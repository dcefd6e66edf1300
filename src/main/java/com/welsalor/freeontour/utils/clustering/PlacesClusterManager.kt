/*
 * Extends the map cluster manager so that, once its own camera-idle reclustering has run, a
 * caller-supplied action executes; by default that action does nothing.
 */
package com.welsalor.freeontour.utils.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterManager

/**
 * Class to manage clusters of campings/pitches
 */
class PlacesClusterManager(
        context: Context?,
        map: GoogleMap,
        private val onCameraIdleAction: () -> Unit = {}
) : ClusterManager<PlacesClusterItem>(context, map) {

    override fun onCameraIdle() {
        super.onCameraIdle()
        onCameraIdleAction.invoke()
    }
}
