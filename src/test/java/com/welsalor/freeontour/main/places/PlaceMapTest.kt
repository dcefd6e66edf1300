/*
 * Verifies that the map marks only the campings inside its visible area, searches again when the
 * camera moves, and centres on the device position when "locate me" is tapped. Marker ids are read
 * from the fragment's cluster manager, and the camera state is read back through getMapAsync
 * callbacks. Both are polled with settle until the expected values appear.
 */
package com.welsalor.freeontour.main.places

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.places.map.PlaceMapFragment
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class PlaceMapTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun theMapMarksThePlacesOfTheVisibleAreaSearchesAgainAfterTheCameraMovesAndLocatesTheDevice() {
        signIn(standIn)
        val activity = Robolectric.buildActivity(PlacesActivity::class.java, Intent().putExtra("bundle_is_camping", true)).setup().get()
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_camping_places_map, 0)
        settle { activity.fragment<PlaceMapFragment>()?.isCamping == true }
        val fragment = activity.fragment<PlaceMapFragment>()!!
        // runCatching turns a failure while the cluster manager is not ready into null, so settle
        // keeps polling; sorting makes the check independent of marker order.
        val marked = { runCatching { fragment.clusterManager.algorithm.items.map { it.id }.sorted() }.getOrNull() }
        // first the default view of Europe, with all five campings
        settle { marked() == listOf(1L, 2L, 3L, 4L, 5L) }
        // Zooming to level 9 near 52.37, 4.53 leaves only camping 1 in view, so the repeated
        // search should mark just that one.
        fragment.find<MapView>(R.id.mapview_camping_map).getMapAsync { it.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(52.37, 4.53), 9f)) }
        settle { marked() == listOf(1L) }

        // locate me: the camera goes to the position the device reports
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The permission is granted first so that the fragment may read this simulated GPS fix at
        // 43.3, 5.4.
        shadowOf(activity.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 43.3; longitude = 5.4; time = System.currentTimeMillis() })
        fragment.find<View>(R.id.image_camping_map_locate_me).performClick()
        var target: LatLng? = null
        // The callback stores the camera target, which must land within 0.01 degrees of the
        // simulated fix on both axes.
        settle { fragment.find<MapView>(R.id.mapview_camping_map).getMapAsync { target = it.cameraPosition.target }; target?.let { abs(it.latitude - 43.3) < 0.01 && abs(it.longitude - 5.4) < 0.01 } == true }
    }
}
