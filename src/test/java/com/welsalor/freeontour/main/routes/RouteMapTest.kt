package com.welsalor.freeontour.main.routes

import android.content.Intent
import com.google.android.material.tabs.TabLayout
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.main.routes.details.map.RouteMapFragment
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RouteMapTest {
    @get:Rule val standIn = StandInRule()

    @Test
    fun theMapTabDrawsTheRoutesPolyline() {
        signIn(email = "")
        val activity = Robolectric.buildActivity(RouteDetailsActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), RouteDetailsActivity::class.java).putExtra("bundle_route_id", 1L)).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.route_details_tabs)
        waitUntil { tabs.tabCount == 3 }
        tabs.getTabAt(1)!!.select()
        val details = activity.supportFragmentManager.findFragmentByTag("fragment_route_details_tag")!!
        fun map() = details.childFragmentManager.fragments.filterIsInstance<RouteMapFragment>().firstOrNull()?.map
        waitUntil { map()?.polylines?.isNotEmpty() == true }
        assertTrue(map()!!.polylines.any { it.points.size >= 2 })
    }
}
