/*
 * Drives the route editor end to end under Robolectric. After signIn(), it opens route 1's
 * details, switches on edit mode, adds a waypoint through the add dialog and looks for a place in
 * the result fragment. Each fragment is looked up again on every use instead of being held,
 * because fragments appear asynchronously and waitUntil polls for each one in turn. The test types
 * two queries back to back and checks that only the last one lists its places. Saving then must
 * leave a geo waypoint with the chosen place's latitude in route 1 on the server.
 */
package com.welsalor.freeontour.main.routes

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.main.routes.details.edit.RouteEditFragment
import com.welsalor.freeontour.main.routes.waypoint.add.WaypointAddFragment
import com.welsalor.freeontour.main.routes.waypoint.search.WaypointResultFragment
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WaypointPlaceFinderTest {
    @get:Rule val standIn = StandInRule()

    /**
     * Collects every TextView in a view tree, depth first. A TextView yields only itself and is
     * not descended into. A ViewGroup yields its children's results in child order, and any other
     * view yields an empty list.
     */
    private fun texts(v: View): List<TextView> = if (v is TextView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: listOf()

    @Test
    fun aPlaceFoundByTextIsAddedToTheRoute() {
        signIn()
        val activity = Robolectric.buildActivity(RouteDetailsActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), RouteDetailsActivity::class.java).putExtra("bundle_route_id", 1L)).setup().get()
        // Returns null until the edit fragment is attached inside the details fragment's child
        // manager, so waitUntil can poll on it.
        fun edit() = activity.supportFragmentManager.findFragmentByTag("fragment_route_details_tag")?.childFragmentManager?.fragments?.filterIsInstance<RouteEditFragment>()?.firstOrNull()
        // Waits until the edit list holds five rows, the count the test expects for route 1,
        // before it touches the editor.
        waitUntil { edit()?.view?.findViewById<RecyclerView>(R.id.recycler_routes_edit)?.adapter?.itemCount == 5 }
        activity.findViewById<Switch>(R.id.route_detail_edit_mode).isChecked = true
        edit()!!.requireView().findViewById<View>(R.id.button_route_add).performClick()
        // The add button opens a dialog. texts() walks the latest dialog's views, and the test
        // taps the first one whose text is exactly "Waypoint".
        texts(ShadowDialog.getLatestDialog().window!!.decorView).first { it.text.toString() == "Waypoint" }.performClick()
        fun add() = edit()!!.childFragmentManager.fragments.filterIsInstance<WaypointAddFragment>().firstOrNull()
        waitUntil { add()?.view != null }
        add()!!.requireView().findViewById<View>(R.id.layout_search_waypoint_location).performClick()
        fun finder() = edit()!!.childFragmentManager.fragments.filterIsInstance<WaypointResultFragment>().firstOrNull()
        // The finder counts as ready once its map is set, not merely once its view exists.
        waitUntil { finder()?.map != null }

        // a text typed over at once lists only the last text's places
        finder()!!.requireView().findViewById<SearchView>(R.id.search_waypoint).setQuery("Lyon", false)
        finder()!!.requireView().findViewById<SearchView>(R.id.search_waypoint).setQuery("Annecy", false)
        // Runs the main looper 300 ms ahead, which covers the wait with 100 ms to spare, so the
        // delayed search for the last query fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the finder waits 200 ms after a keystroke
        val recycler = finder()!!.requireView().findViewById<RecyclerView>(R.id.recycler_waypoint_results)
        // Each call measures the list and lays it out in a 1080 by 5000 box, so adapter rows are
        // bound as child views before they are read.
        fun rows(): List<View> { recycler.measure(0, 0); recycler.layout(0, 0, 1080, 5000); return (0 until recycler.childCount).map { recycler.getChildAt(it) } }
        fun row() = rows().firstOrNull { it.tv(R.id.text_waypoint_search_title).text.toString() == "Annecy" }
        waitUntil { row() != null }
        // Twenty rounds of a 25 ms sleep plus looper idling, about 500 ms, give any late results
        // for the replaced query time to arrive before the next check.
        repeat(20) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() }
        // Only Annecy and Lyon titles are kept, so other matches do not affect the check. A Lyon
        // row here would mean the first query still listed its places.
        assertEquals(listOf("Annecy"), rows().map { it.tv(R.id.text_waypoint_search_title).text.toString() }.filter { it == "Annecy" || it == "Lyon" })
        assertEquals("Haute-Savoie, France", row()!!.tv(R.id.text_waypoint_search_description).text.toString())
        // Tapping the row's add button returns the place to the add fragment, whose place title
        // the next wait reads.
        row()!!.v(R.id.button_waypoint_search_add).performClick()

        waitUntil { add()!!.requireView().tv(R.id.text_waypoint_place_title).text.toString() == "Annecy" }
        // Saving goes through the toolbar menu's save action, not a view click.
        add()!!.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_save, 0)
        // Reads route 1 straight from the server's data. It returns its first waypoint named
        // Annecy, or null until the save reaches the server.
        fun added() = standIn.server.data.routes.first { it.get("id").asLong == 1L }.getAsJsonArray("waypoints").map { it.asJsonObject }.firstOrNull { it.get("name").asString == "Annecy" }
        waitUntil { added() != null }
        assertEquals("geo", added()!!.get("type").asString)
        // Compared with a tolerance of 1e-6 because the latitude is a double.
        assertEquals(45.8992, added()!!.get("geo_lat").asDouble, 1e-6)
    }
}
