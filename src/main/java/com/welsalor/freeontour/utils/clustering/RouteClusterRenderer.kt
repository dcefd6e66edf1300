/*
 * Renders route markers and count badges, switching one clicked marker between its active and
 * inactive icon and stacking order. Each item's subType picks, through getMarkerIconFromDrawable,
 * either the plain icon (0) or a labelled marker (1 for start, other values for end).
 * lastClickedMapItem remembers which marker to revert on the next click or reset.
 */
package com.welsalor.freeontour.utils.clustering

import android.content.Context
import androidx.core.content.ContextCompat
import com.welsalor.freeontour.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator

class RouteClusterRenderer(private val context: Context,
                           map: GoogleMap?,
                           private val clusterManager: ClusterManager<RouteClusterItem>?) : DefaultClusterRenderer<RouteClusterItem>(context, map, clusterManager) {
    private var iconGenerator: IconGenerator = IconGenerator(context)
    private var lastClickedMapItem: RouteClusterItem? = null

    init {
        setupIconGenerator(iconGenerator, R.drawable.background_map_cluster, context)
    }

    /**
     * Replaces the default cluster descriptor with the generator's badge showing the item count.
     */
    override fun getDescriptorForCluster(cluster: Cluster<RouteClusterItem>): BitmapDescriptor {
        return BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(cluster.size.toString()))
    }

    override fun onBeforeClusterItemRendered(item: RouteClusterItem, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)

        with(markerOptions) {
            // An item re-rendered while it is still the last clicked one keeps its active icon and
            // selected label styling.
            val markerIcon = if (item == lastClickedMapItem) item.mapIconActive else item.mapIconInactive
            icon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, markerIcon), item.subType, this@RouteClusterRenderer.context, item == lastClickedMapItem))

            // Start and end markers (subtypes 1 and 2) sit above plain ones, which keep the
            // default z-index unless clicked.
            if (item.subType == 2 || item.subType == 1) zIndex(2f)
        }
    }

    /**
     * @return True if a marker exists for the clicked item
     */
    fun onClusterItemClick(item: RouteClusterItem?): Boolean {
        lastClickedMapItem?.let {
            // Reset route Z-Index before resetting icon
            if (it.subType == 0)
                // Only plain markers drop back to 1; start and end markers keep z-index 2 from
                // rendering and from the click.
                getMarker(it)?.setZIndex(1f)

            getMarker(it)?.let { marker ->
                marker.setIcon(getMarkerIconFromDrawable(ContextCompat.getDrawable(this.context, it.mapIconInactive), lastClickedMapItem?.subType, this.context, false))
            }
        }

        // Items without their own marker return false and are not recorded, even though the
        // previous marker was already reverted above.
        getMarker(item)?.let {
            it.setIcon(getMarkerIconFromDrawable(ContextCompat.getDrawable(this.context, item!!.mapIconActive), item.subType, this.context, true))
            it.zIndex = 2f
            lastClickedMapItem = item
            return true
        }
        return false
    }

    /**
     * Restores the inactive map icon of the last clicked item and forgets that item
     */
    fun resetLastClickedItemDefaultMapIcon() {
        lastClickedMapItem?.let {
            // Reset route Z-Index before resetting icon
            if (it.subType == 0)
                getMarker(it)?.setZIndex(1f)

            getMarker(it)?.setIcon(
                    getMarkerIconFromDrawable(
                            ContextCompat.getDrawable(this.context, it.mapIconInactive),
                            it.subType,
                            this.context,
                            false
                    )
            )

            lastClickedMapItem = null
        }
    }

    /**
     * Drops the tracked item without touching any marker icon.
     */
    fun clear() {
        lastClickedMapItem = null
    }
}
