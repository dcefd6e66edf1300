/*
 * Draws camping or pitch markers and numbered cluster badges, and swaps single markers between
 * active and inactive icons as they are selected. isCamping and each item's isPartner flag choose
 * among three icon pairs. preselectedMapItem decides the icon at render time, while
 * lastClickedMapItem tracks which live marker shows the active icon so the next click or reset can
 * revert it. setPreselectedItem must run before rendering for that marker to appear active, and
 * the reset methods clear the tracked item.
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
import timber.log.Timber

class PlacesClusterRenderer(private val context: Context,
                            map: GoogleMap,
                            clusterManager: ClusterManager<PlacesClusterItem>,
                            var isCamping: Boolean) : DefaultClusterRenderer<PlacesClusterItem>(context, map, clusterManager) {

    private var iconGenerator: IconGenerator = IconGenerator(context)

    var preselectedMapItem: PlacesClusterItem? = null
    private var lastClickedMapItem: PlacesClusterItem? = null

    init {
        setupIconGenerator(iconGenerator, R.drawable.background_map_cluster, context)
    }

    override fun onBeforeClusterRendered(cluster: Cluster<PlacesClusterItem>, markerOptions: MarkerOptions) {
        super.onBeforeClusterRendered(cluster, markerOptions)
        // makeIcon writes the count, for example "12" for twelve items, into the text view
        // prepared by setupIconGenerator.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(cluster.size.toString())))
    }

    override fun onBeforeClusterItemRendered(item: PlacesClusterItem, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)

        // Partner campings get their own icon only when isCamping is true; with isCamping false,
        // every item uses the pitch icon regardless of isPartner.
        val activeMapIcon = when {
            isCamping && item.isPartner -> R.drawable.ic_waypoint_map_camping_partner_active
            isCamping -> R.drawable.ic_waypoint_map_camping
            else -> R.drawable.ic_waypoint_map_pitch
        }
        val activeMapIconMarker = getMarkerIconFromDrawable(ContextCompat.getDrawable(context, activeMapIcon))

        val inactiveMapIcon = when {
            isCamping && item.isPartner -> R.drawable.ic_waypoint_map_camping_partner_inactive
            isCamping -> R.drawable.ic_waypoint_map_camping_inactive
            else -> R.drawable.ic_waypoint_map_pitch_inactive
        }
        val inactiveMapIconMarker = getMarkerIconFromDrawable(ContextCompat.getDrawable(context, inactiveMapIcon))

        // Comparison is by identity, so only the exact instance set as preselected renders active.
        if (preselectedMapItem == item) markerOptions.icon(activeMapIconMarker) else markerOptions.icon(inactiveMapIconMarker)
    }

    fun setPreselectedItem(item: PlacesClusterItem?) {
        preselectedMapItem = item
        lastClickedMapItem = item
    }

    fun onClusterItemClick(item: PlacesClusterItem?): Boolean {
        // Reverts the previously clicked marker first. getMarker returns null when that item has
        // no separate marker, for example while it sits inside a cluster, and then nothing is
        // changed.
        lastClickedMapItem?.let {
            getMarker(it)?.let { marker ->
                val inactiveMapIcon = when {
                    isCamping && lastClickedMapItem?.isPartner == true -> R.drawable.ic_waypoint_map_camping_partner_inactive
                    isCamping -> R.drawable.ic_waypoint_map_camping_inactive
                    else -> R.drawable.ic_waypoint_map_pitch_inactive
                }
                val inactiveMapIconMarker = getMarkerIconFromDrawable(ContextCompat.getDrawable(context, inactiveMapIcon))
                marker.setIcon(inactiveMapIconMarker)
            }
        }

        // The new item is recorded only if it has its own marker; otherwise lastClickedMapItem
        // keeps pointing at the previous item, whose icon was already reverted.
        getMarker(item)?.let {
            val activeMapIcon = when {
                isCamping && item?.isPartner == true -> R.drawable.ic_waypoint_map_camping_partner_active
                isCamping -> R.drawable.ic_waypoint_map_camping
                else -> R.drawable.ic_waypoint_map_pitch
            }
            it.setIcon(getMarkerIconFromDrawable(ContextCompat.getDrawable(context, activeMapIcon)))
            lastClickedMapItem = item
        }
        // Always false, whatever the outcome above.
        return false
    }

    fun isLastItemClicked(): Boolean = lastClickedMapItem != null

    fun resetLastClickedItemState() {
        // Forgets the item without touching its marker, so its active icon stays until it is
        // re-rendered.
        lastClickedMapItem = null
    }

    /**
     * Restores the inactive map icon of the last clicked item and forgets that item
     */
    fun resetLastClickedItemDefaultMapIcon() {
        // There is nothing to restore when no item is tracked.
        lastClickedMapItem ?: return

        try {
            val inactiveMapIcon = when {
                isCamping && lastClickedMapItem?.isPartner == true -> R.drawable.ic_waypoint_map_camping_partner_inactive
                isCamping -> R.drawable.ic_waypoint_map_camping_inactive
                else -> R.drawable.ic_waypoint_map_pitch_inactive
            }
            val inactiveMapIconMarker = getMarkerIconFromDrawable(ContextCompat.getDrawable(context, inactiveMapIcon))
            // Any failure while looking up or updating the marker is logged and swallowed, so the
            // tracked item is still cleared below.
            getMarker(lastClickedMapItem as PlacesClusterItem)?.setIcon(inactiveMapIconMarker)
        } catch (ex: Exception) {
            Timber.e(ex)
        }
        lastClickedMapItem = null
    }
}
