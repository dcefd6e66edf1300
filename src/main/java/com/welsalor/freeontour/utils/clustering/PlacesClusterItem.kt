/*
 * Holds one camping or pitch location as a map cluster item. It exposes its coordinates as a new
 * LatLng on each call and returns fixed title and snippet strings; isPartner steers which icon the
 * renderer picks.
 */
package com.welsalor.freeontour.utils.clustering

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * There is no equals override, so renderers compare items by identity.
 */
class PlacesClusterItem internal constructor(val id: Long,
                                             val latitude: Double,
                                             val longitude: Double,
                                             val isPartner: Boolean,
                                             private val titleString: String = "",
                                             private val snippetString: String = "") : ClusterItem {

    override fun getPosition(): LatLng {
        return LatLng(latitude, longitude)
    }

    override fun getTitle(): String? {
        return titleString
    }

    override fun getSnippet(): String? {
        return snippetString
    }
}
