/*
 * Robolectric tests for RouteDetailsActivity opened by route id: the waypoint list grouped by day,
 * the comments tab, copying another user's route, and a waypoint arriving live. rows lays the
 * waypoint list out in a tall area so every row is bound, then reads each row's day header or
 * waypoint title. Loading is asynchronous, so each test polls with waitUntil.
 */
package com.welsalor.freeontour.main.routes

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.network.managers.ApiManager
import com.welsalor.freeontour.network.model.ApiWaypointNew
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import kotlinx.coroutines.runBlocking
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RouteDetailsTest {
    @get:Rule val standIn = StandInRule()

    private fun open(routeId: Long) = Robolectric.buildActivity(RouteDetailsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), RouteDetailsActivity::class.java).putExtra("bundle_route_id", routeId)).setup().get()

    /** The texts of the waypoints list's rows: day headers and waypoint titles. */
    private fun rows(activity: RouteDetailsActivity): List<String> {
        // Before the view exists this returns an empty list, so waitUntil can start polling
        // straight away.
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler_routes_edit) ?: return emptyList()
        // RecyclerView creates its children only during layout; the 20000 px height leaves room
        // for every row, so childCount equals the row count.
        recycler.measure(0, 0); recycler.layout(0, 0, 1080, 20000)
        return (0 until recycler.childCount).map { i ->
            val row = recycler.getChildAt(i)
            (row.findViewById<TextView>(R.id.text_route_edit_day) ?: row.findViewById(R.id.text_route_edit_title)).text.toString()
        }
    }

    @Test
    fun detailsShowTheTitleAndTheWaypointsByDay() {
        // An empty email skips login, so the screen is browsed signed out with only the search
        // keys loaded.
        signIn(email = "")
        val activity = open(1)
        waitUntil { rows(activity).size == 5 }
        assertEquals("Dutch coast to the Black Forest", activity.findViewById<TextView>(R.id.text_toolbar).text.toString())
        // Each day header comes before that day's waypoints: two on day 1, one on day 2.
        assertEquals(listOf("Day 1", "Camping De Duinen", "Stellplatz Rheinufer", "Day 2", "Camping Waldblick"), rows(activity))
    }

    @Test
    fun theCommentsTabShowsTheRoutesComments() {
        signIn(email = "")
        val activity = open(1)
        waitUntil { rows(activity).size == 5 }
        // Page index 2 of the pager is the comments tab.
        activity.findViewById<ViewPager>(R.id.route_details_pager).currentItem = 2
        fun comments(): List<String> { val list = activity.findViewById<RecyclerView>(R.id.recycler_comments) ?: return emptyList()
            list.measure(0, 0); list.layout(0, 0, 1080, 5000)
            return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.text_comment_content)?.text?.toString() } }
        waitUntil { comments() == listOf("Which pitch did you like most?") }
    }

    @Test
    fun copyingSomeonesRouteMakesItMine() {
        signIn()
        val activity = open(3)
        waitUntil { rows(activity).isNotEmpty() }
        // Calls copyRoute on the activity directly instead of going through its menu.
        activity.copyRoute()
        // The copy counts as the signed-in user's when its user_id is 1 and it keeps the copied
        // route's name.
        waitUntil { standIn.server.data.routes.any { it.get("user_id").asLong == 1L && it.get("name").asString == "Provence in spring" } }
    }

    @Test
    fun aWaypointAddedOnTheServerShowsUpLiveInTheOpenDetails() {
        signIn()
        val activity = open(1)
        waitUntil { rows(activity).size == 5 }
        Thread.sleep(10_500) // the screen takes a socket event only 10 s after its last load
        // Adds the waypoint through the app's own ApiManager, not through the screen, so the open
        // details can learn of it only from the server.
        runBlocking { koin<ApiManager>().postWaypoint(1, ApiWaypointNew(routeId = 1, name = "Lake Constance", type = "geo", geoLat = 47.6, geoLong = 9.4)) }
        waitUntil { rows(activity).last() == "Lake Constance" }
    }
}
