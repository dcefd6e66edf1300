/*
 * Wraps a named waypoint as a cluster item with active and inactive icon resource ids. It builds a
 * fresh LatLng on each position request and reports its name as both title and snippet.
 */
package com.welsalor.freeontour.utils.clustering

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class WaypointClusterItem internal constructor(val name: String,
                                               val id: Long,
                                               val latitude: Double,
                                               val longitude: Double,
                                               val mapIconInactive: Int,
                                               val mapIconActive: Int) : ClusterItem {

    override fun getPosition(): LatLng {
        return LatLng(latitude, longitude)
    }

    override fun getTitle(): String? {
        return name
    }

    override fun getSnippet(): String? {
        return name
    }
}
