/*
 * Extends the map clustering manager so that a caller-supplied action runs after the library's own
 * camera-idle handling.
 */
package com.welsalor.freeontour.utils.clustering

import android.content.Context
import com.google.android.gms.maps.GoogleMap
import com.google.maps.android.clustering.ClusterManager

class WaypointClusterManager(
    context: Context?,
    map: GoogleMap,
    private val onCameraIdleAction: () -> Unit = {}
) : ClusterManager<WaypointClusterItem>(context, map) {
    override fun onCameraIdle() {
        super.onCameraIdle()
        // Runs after super, so it sees the state the library leaves once the camera settles.
        onCameraIdleAction()
    }
}
