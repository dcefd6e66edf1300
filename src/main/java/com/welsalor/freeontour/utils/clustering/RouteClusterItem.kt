/*
 * Represents one route point as a cluster item, carrying a subType the renderer uses for labels
 * and stacking, plus its inactive and active icon resource ids.
 */
package com.welsalor.freeontour.utils.clustering

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

class RouteClusterItem internal constructor(latitude: Double, longitude: Double, val subType: Int, val mapIconInactive: Int, val mapIconActive: Int) : ClusterItem {
    private val mPosition: LatLng = LatLng(latitude, longitude)
    /**
     * Title and snippet stay empty for every instance.
     */
    private var mTitle: String? = ""
    private var mSnippet: String? = ""

    override fun getPosition(): LatLng {
        return mPosition
    }

    override fun getTitle(): String? {
        return mTitle
    }

    override fun getSnippet(): String? {
        return mSnippet
    }
}
