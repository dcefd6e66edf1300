package com.welsalor.freeontour.main.routes

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheet
import com.welsalor.freeontour.utils.ItemTouchHelperAdapter
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WaypointEditTest {
    @get:Rule val standIn = StandInRule()

    private fun serverNames() = standIn.server.data.routes.first { it.get("id").asLong == 1L }.getAsJsonArray("waypoints")
            .map { it.asJsonObject }.sortedBy { it.get("order_id").asLong }.map { it.get("name").asString }

    @Test
    fun waypointsAreReorderedAndDeletedInEditMode() {
        signIn()
        val activity = Robolectric.buildActivity(RouteDetailsActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), RouteDetailsActivity::class.java).putExtra("bundle_route_id", 1L)).setup().get()
        fun recycler(): RecyclerView? = activity.findViewById(R.id.recycler_routes_edit)
        fun rows(): List<View> { val recycler = recycler() ?: return listOf(); recycler.measure(0, 0); recycler.layout(0, 0, 1080, 20000); return (0 until recycler.childCount).map { recycler.getChildAt(it) } }
        waitUntil { rows().size == 5 }
        activity.findViewById<Switch>(R.id.route_detail_edit_mode).isChecked = true

        (recycler()!!.adapter as ItemTouchHelperAdapter).onItemMove(1, 2)
        (recycler()!!.adapter as ItemTouchHelperAdapter).onClearView()
        waitUntil { serverNames() == listOf("1", "Stellplatz Rheinufer", "Camping De Duinen", "2", "Camping Waldblick") }

        rows().first { it.findViewById<TextView>(R.id.text_route_edit_title)?.text?.toString() == "Camping Waldblick" }
                .findViewById<View>(R.id.image_route_edit_more).performClick()
        val details = activity.supportFragmentManager.findFragmentByTag("fragment_route_details_tag")!!
        fun menu() = details.childFragmentManager.fragments.filterIsInstance<WaypointMenuBottomSheet>().firstOrNull()?.view
        waitUntil { menu()?.findViewById<View>(R.id.delete_container)?.visibility == View.VISIBLE }
        menu()!!.findViewById<View>(R.id.delete_container).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { "Camping Waldblick" !in serverNames() }
        assertEquals(4, serverNames().size)
    }
}
