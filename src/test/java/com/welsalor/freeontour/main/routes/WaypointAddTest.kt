package com.welsalor.freeontour.main.routes

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.routes.waypoint.add.WaypointAddFragment
import com.welsalor.freeontour.main.routes.waypoint.search.WaypointResultFragment
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WaypointAddTest {
    @get:Rule val standIn = StandInRule()

    private fun waypoints(routeId: Long) = standIn.server.data.routes.first { it.get("id").asLong == routeId }.getAsJsonArray("waypoints").map { it.asJsonObject }

    @Test
    fun aWaypointIsAddedThroughThePlaceFinder() {
        signIn()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val add = WaypointAddFragment()
        add.arguments = Bundle().apply { putLong("bundle_route_id", 1); putLong("bundle_order_id", 6) }
        add.showNow(activity.supportFragmentManager, null)
        waitUntil { add.requireView().v(R.id.layout_search_waypoint_location).hasOnClickListeners() }
        add.requireView().v(R.id.layout_search_waypoint_location).performClick()

        waitUntil { activity.supportFragmentManager.fragments.any { it is WaypointResultFragment && it.view != null } }
        val finder = activity.supportFragmentManager.fragments.first { it is WaypointResultFragment }
        finder.requireView().findViewById<SearchView>(R.id.search_waypoint).setQuery("annecy", false)
        val results = finder.requireView().findViewById<RecyclerView>(R.id.recycler_waypoint_results)
        fun row() = results.also { it.measure(0, 0); it.layout(0, 0, 1080, 20000) }.let { r ->
            (0 until r.childCount).map { r.getChildAt(it) }.firstOrNull { it.tv(R.id.text_waypoint_search_title).text.toString() == "Annecy" } }
        waitUntil { row() != null }
        row()!!.v(R.id.button_waypoint_search_add).performClick()

        waitUntil { add.requireView().tv(R.id.text_waypoint_place_title).text.toString() == "Annecy" }
        add.requireView().tv(R.id.edit_add_waypoint_title).setText("Lake Annecy")
        add.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_save, 0)
        waitUntil { waypoints(1).any { it.get("name")?.asString == "Lake Annecy" } }
        val added = waypoints(1).first { it.get("name").asString == "Lake Annecy" }
        assertEquals(45.8992, added.get("geo_lat").asDouble, 1e-4)
    }
}
