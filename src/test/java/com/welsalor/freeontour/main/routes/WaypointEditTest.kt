package com.welsalor.freeontour.main.routes

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheet
import com.welsalor.freeontour.main.routes.waypoint.add.WaypointAddFragment
import com.welsalor.freeontour.utils.ItemTouchHelperAdapter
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
import standin.server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WaypointEditTest {
    @get:Rule val standIn = StandInRule()

    private fun serverWaypoints() = standIn.server.data.routes.first { it.get("id").asLong == 1L }.getAsJsonArray("waypoints")
            .map { it.asJsonObject }.sortedBy { it.get("order_id").asLong }
    private fun serverNames() = serverWaypoints().map { it.get("name").asString }

    @Test
    fun waypointsAreReorderedEditedWithAPhotoAndDeletedInEditMode() {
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

        val details = activity.supportFragmentManager.findFragmentByTag("fragment_route_details_tag")!!
        fun menu() = details.childFragmentManager.fragments.filterIsInstance<WaypointMenuBottomSheet>().firstOrNull()?.view
        fun choose(title: String, option: Int) {
            rows().first { it.findViewById<TextView>(R.id.text_route_edit_title)?.text?.toString() == title }
                    .findViewById<View>(R.id.image_route_edit_more).performClick()
            waitUntil { menu()?.findViewById<View>(option)?.visibility == View.VISIBLE }
            menu()!!.findViewById<View>(option).performClick()
        }

        choose("Stellplatz Rheinufer", R.id.edit_container)
        fun edit() = details.childFragmentManager.fragments.filterIsInstance<WaypointAddFragment>().firstOrNull()?.view
        waitUntil { edit()?.tv(R.id.edit_add_waypoint_title)?.text?.toString() == "Stellplatz Rheinufer" }
        edit()!!.tv(R.id.edit_add_waypoint_title).setText("Stellplatz Koblenz")
        edit()!!.tv(R.id.edit_add_waypoint_description).setText("By the river")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        edit()!!.v(R.id.button_add_waypoint_photo).performClick()
        val photo = File(activity.cacheDir, "pitch.png").apply { writeBytes(StandInServer.png(40, 30, 0x33AA66)) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        edit()!!.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_save, 0)
        fun edited() = serverWaypoints().firstOrNull { it.get("name").asString == "Stellplatz Koblenz" }
        waitUntil { edited()?.getAsJsonArray("photos")?.size() == 1 }
        assertEquals("By the river", edited()!!.get("description").asString)

        choose("Camping Waldblick", R.id.delete_container)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { "Camping Waldblick" !in serverNames() }
        assertEquals(4, serverNames().size)
    }
}
