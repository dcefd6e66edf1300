/*
 * Draws clusters as count badges and single waypoints with an active or inactive drawable,
 * remembering one clicked item whose marker shows the active icon. onClusterItemClick swaps icons
 * on markers already on the map, while onBeforeClusterItemRendered makes the same choice when
 * markers are created again. The two reset methods differ: one only forgets the item, the other
 * also restores its inactive icon first.
 */
package com.welsalor.freeontour.utils.clustering

import android.content.Context
import androidx.core.content.ContextCompat
import com.welsalor.freeontour.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator

class WaypointClusterRenderer(
    private val context: Context,
    map: GoogleMap,
    clusterManager: ClusterManager<WaypointClusterItem>
) : DefaultClusterRenderer<WaypointClusterItem>(context, map, clusterManager) {

    /**
     * Compared with == during rendering, so item equality decides which marker is drawn active.
     */
    private var lastClickedMapItem: WaypointClusterItem? = null
    private var iconGenerator: IconGenerator = IconGenerator(context)

    init {
        // Configured once; the same generator makes every cluster icon.
        setupIconGenerator(iconGenerator, R.drawable.background_map_cluster, context)
    }

    override fun onBeforeClusterRendered(cluster: Cluster<WaypointClusterItem>, markerOptions: MarkerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions)
        // The badge text is the item count, e.g. a cluster of 12 waypoints shows "12".
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(cluster.size.toString())))
    }

    override fun onBeforeClusterItemRendered(item: WaypointClusterItem, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        markerOptions.icon(
            getMarkerIconFromDrawable(
                ContextCompat.getDrawable(
                    context,
                    if (item == lastClickedMapItem) item.mapIconActive else item.mapIconInactive
                )
            )
        )
    }

    fun onClusterItemClick(item: WaypointClusterItem?): Boolean {
        // The previous item is set back to inactive first, so clicking the same item again goes
        // inactive and then active.
        lastClickedMapItem?.let {
            getMarker(it)?.setIcon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, it.mapIconInactive)))
        }

        // If the item has no marker of its own (null, or drawn inside a cluster),
        // lastClickedMapItem stays unchanged.
        getMarker(item)?.let {
            it.setIcon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, item!!.mapIconActive)))
            lastClickedMapItem = item
        }

        return false
    }

    val isLastItemClicked: Boolean get() = lastClickedMapItem != null

    /**
     * Only forgets the item; its marker keeps the active icon until it is rendered again.
     */
    fun resetLastClickedItemState() {
        lastClickedMapItem = null
    }

    /**
     * Does nothing when no item is remembered; otherwise restores the inactive icon, if a marker
     * exists, and then forgets the item.
     */
    fun resetLastClickedItemDefaultMapIcon() {
        lastClickedMapItem?.let {
            getMarker(it)?.setIcon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, it.mapIconInactive)))
            lastClickedMapItem = null
        }
    }

}
