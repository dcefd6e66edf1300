/*
 * Robolectric tests for the map tab of the route details: a polyline and one marker per located
 * waypoint, the height of the waypoint card pager, and the locate-me button. Both tests open
 * RouteDetailsActivity, wait for its three tabs, select tab 1, then find the RouteMapFragment
 * among the child fragments of the details fragment. Each poll advances the main looper by 50 ms,
 * so map work scheduled on the looper clock runs between checks.
 */
package com.welsalor.freeontour.main.routes

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.main.routes.details.map.RouteMapFragment
import com.welsalor.freeontour.waitUntil
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class RouteMapTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun theMapTabDrawsTheRoutesPolylineAndAMarkerPerLocatedWaypoint() {
        signIn(email = "")
        val activity = Robolectric.buildActivity(RouteDetailsActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), RouteDetailsActivity::class.java).putExtra("bundle_route_id", 1L)).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.route_details_tabs)
        // The tabs appear only once the route has loaded.
        waitUntil { tabs.tabCount == 3 }
        tabs.getTabAt(1)!!.select()
        // The details fragment is looked up by the tag "fragment_route_details_tag".
        val details = activity.supportFragmentManager.findFragmentByTag("fragment_route_details_tag")!!
        // A function rather than a value: the map fragment and its map appear later, and this
        // returns null until they do.
        fun map() = details.childFragmentManager.fragments.filterIsInstance<RouteMapFragment>().firstOrNull()?.map
        // Expected positions come from the server data; waypoints without "geo_lat", such as day
        // entries, have no position and get no marker.
        val located = standIn.server.data.routes.first { it.get("id").asLong == 1L }.getAsJsonArray("waypoints").map { it.asJsonObject }
                .filter { it.has("geo_lat") }.map { LatLng(it.get("geo_lat").asDouble, it.get("geo_long").asDouble) }
        // the clock runs too: the cluster renderer adds the markers in posted steps
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); map()?.polylines?.isNotEmpty() == true && map()!!.markers.size == located.size }
        // Comparing sets ignores marker order.
        assertEquals(located.toSet(), map()!!.markers.map { it.position }.toSet())
        // the line runs through every waypoint (the encoding keeps five decimals)
        assertTrue(located.all { w -> map()!!.polylines.last().points.any { abs(it.latitude - w.latitude) < 1e-4 && abs(it.longitude - w.longitude) < 1e-4 } })

        // paged to the last waypoint card, the cards' pager takes a card's height
        val pager = details.childFragmentManager.fragments.filterIsInstance<RouteMapFragment>().first().requireView().findViewById<ViewPager>(R.id.pager)
        // The pager is given a fixed 1080 px width for every measure pass.
        val width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        (0 until pager.adapter!!.count).forEach { pager.currentItem = it; pager.measure(width, View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST)); pager.layout(0, 0, 1080, pager.measuredHeight) }
        // Measuring each card with an unspecified height gives its natural height.
        val cards = (0 until pager.childCount).map { pager.getChildAt(it).apply { measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)) }.measuredHeight }
        // On failure the message prints the pager's height followed by the card heights.
        assertTrue("${pager.measuredHeight} $cards", pager.measuredHeight in cards)
    }

    @Test
    fun fromTheLauncherLocateMeCentresTheMapOnTheDevicesPosition() {
        val app = RuntimeEnvironment.getApplication()
        // The permission and the simulated position are set before launch, so the screen can read
        // the location when asked.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 46.2; longitude = 6.1; time = System.currentTimeMillis() })
        // Reaches the details through the main screen's navigation rather than a direct intent.
        val activity = openRouteFromLauncher(standIn)
        val tabs = activity.findViewById<TabLayout>(R.id.route_details_tabs)
        waitUntil { tabs.tabCount == 3 }
        tabs.getTabAt(1)!!.select()
        val details = activity.supportFragmentManager.findFragmentByTag("fragment_route_details_tag")!!
        val fragment = details.childFragmentManager.fragments.filterIsInstance<RouteMapFragment>().first()
        // the route is drawn first, so its own camera move is done
        waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); fragment.map?.polylines?.isNotEmpty() == true }
        fragment.requireView().findViewById<View>(R.id.image_route_map_locate_me).performClick()
        // The camera must settle within 0.01 degrees of the simulated 46.2, 6.1.
        waitUntil { fragment.map!!.cameraPosition.target.let { abs(it.latitude - 46.2) < 0.01 && abs(it.longitude - 6.1) < 0.01 } }
        // Locating also turns on the map's my-location layer.
        assertTrue(fragment.map!!.isMyLocationEnabled)
    }
}
