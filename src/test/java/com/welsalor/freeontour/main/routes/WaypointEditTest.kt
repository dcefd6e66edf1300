/*
 * Robolectric tests for editing a route's waypoints in edit mode: reordering, editing with photos,
 * inserting, adding days, deleting, and opening a waypoint in a maps app. Helpers read the
 * server's waypoints of route 1 in order_id order, lay out the list to read its rows, find the
 * waypoint menu bottom sheet and the waypoint screen among the details fragment's children, and
 * drive the menu and saves. Every step polls the server or the screen with waitUntil, since each
 * action completes asynchronously.
 */
package com.welsalor.freeontour.main.routes

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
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

    /**
     * Sorting by order_id gives the server's order, which the tests compare with the shown order.
     */
    private fun serverWaypoints() = standIn.server.data.routes.first { it.get("id").asLong == 1L }.getAsJsonArray("waypoints")
            .map { it.asJsonObject }.sortedBy { it.get("order_id").asLong }
    /**
     * On the server, day entries carry the plain day number as their name, e.g. "1" where the list
     * shows "Day 1".
     */
    private fun serverNames() = serverWaypoints().map { it.get("name").asString }

    private lateinit var activity: RouteDetailsActivity
    private fun recycler(): RecyclerView? = activity.findViewById(R.id.recycler_routes_edit)
    /**
     * Laying out in a 20000 px tall area binds every row, so all rows are returned; empty before
     * the list exists.
     */
    private fun rows(): List<View> { val recycler = recycler() ?: return listOf(); recycler.measure(0, 0); recycler.layout(0, 0, 1080, 20000); return (0 until recycler.childCount).map { recycler.getChildAt(it) } }
    /** The rows as shown: a place's title, a day's "Day n". */
    private fun shown() = rows().map { (it.findViewById<TextView>(R.id.text_route_edit_title) ?: it.findViewById(R.id.text_route_edit_day)).text.toString() }
    /**
     * Performs a drag the way ItemTouchHelper would: a move, then the drop in onClearView.
     */
    private fun reorder(from: Int, to: Int) = (recycler()!!.adapter as ItemTouchHelperAdapter).run { onItemMove(from, to); onClearView() }
    private val details get() = activity.supportFragmentManager.findFragmentByTag("fragment_route_details_tag")!!
    /**
     * Null while the waypoint menu sheet is not shown.
     */
    private fun menu() = details.childFragmentManager.fragments.filterIsInstance<WaypointMenuBottomSheet>().firstOrNull()?.view
    /**
     * Opens the row's more menu for [title], then taps [option] once it and the insert option are
     * visible.
     */
    private fun choose(title: String, option: Int) {
        rows().first { it.findViewById<TextView>(R.id.text_route_edit_title)?.text?.toString() == title }
                .findViewById<View>(R.id.image_route_edit_more).performClick()
        // the menu has loaded its waypoint once edit mode's "insert" shows ("open in maps" shows from the start)
        waitUntil { listOf(option, R.id.add_in_between_container).all { menu()?.findViewById<View>(it)?.visibility == View.VISIBLE } }
        menu()!!.findViewById<View>(option).performClick()
    }
    /** The waypoint screen, opened by the details (edit) or by the waypoints tab (add, insert after). */
    private fun edit() = (details.childFragmentManager.fragments + details.childFragmentManager.fragments.flatMap { it.childFragmentManager.fragments })
            .filterIsInstance<WaypointAddFragment>().firstOrNull()?.view
    private fun toolbar() = edit()?.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
    /** Types [title] once the screen has loaded the route, and saves. */
    private fun save(title: String) {
        // The toolbar title stays empty until the screen has loaded the route.
        waitUntil { !toolbar()?.title.isNullOrEmpty() }
        edit()!!.tv(R.id.edit_add_waypoint_title).setText(title)
        toolbar()!!.menu.performIdentifierAction(R.id.action_save, 0)
    }

    @Test
    fun waypointsAreReorderedEditedWithAPhotoAndDeletedInEditMode() {
        signIn()
        activity = Robolectric.buildActivity(RouteDetailsActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), RouteDetailsActivity::class.java).putExtra("bundle_route_id", 1L)).setup().get()
        waitUntil { rows().size == 5 }
        // Edit mode turns on reordering and the editing options of the waypoint menu.
        activity.findViewById<Switch>(R.id.route_detail_edit_mode).isChecked = true

        // Index 0 is "Day 1", so this swaps the two day 1 waypoints.
        reorder(1, 2)
        waitUntil { serverNames() == listOf("1", "Stellplatz Rheinufer", "Camping De Duinen", "2", "Camping Waldblick") }

        choose("Stellplatz Rheinufer", R.id.edit_container)
        waitUntil { edit()?.tv(R.id.edit_add_waypoint_title)?.text?.toString() == "Stellplatz Rheinufer" }
        edit()!!.tv(R.id.edit_add_waypoint_title).setText("Stellplatz Koblenz")
        edit()!!.tv(R.id.edit_add_waypoint_description).setText("By the river")
        // Storage permission is granted before the photo button is tapped, so the picker is
        // started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        edit()!!.v(R.id.button_add_waypoint_photo).performClick()
        // two photos picked at once, and saved before their uploads end
        val photos = listOf("pitch.png", "river.png").map { Uri.fromFile(File(activity.cacheDir, it).apply { writeBytes(StandInServer.png(40, 30, 0x33AA66)) }) }
        // Answers the picker intent the screen started with two image URIs in ClipData, as a
        // multiple pick returns them.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().apply { clipData = ClipData.newRawUri("", photos[0]).apply { addItem(ClipData.Item(photos[1])) } })
        edit()!!.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_save, 0)
        fun edited() = serverWaypoints().firstOrNull { it.get("name").asString == "Stellplatz Koblenz" }
        // Both photos from the one pick end up on the edited waypoint.
        waitUntil { edited()?.getAsJsonArray("photos")?.size() == 2 }
        assertEquals("By the river", edited()!!.get("description").asString)

        // photos uploaded on the screen keep the place they are moved to
        waitUntil { "Stellplatz Koblenz" in shown() }
        choose("Stellplatz Koblenz", R.id.edit_container)
        waitUntil { edit()?.tv(R.id.edit_add_waypoint_title)?.text?.toString() == "Stellplatz Koblenz" }
        edit()!!.v(R.id.button_add_waypoint_photo).performClick()
        val more = listOf("quay.png", "bridge.png").map { Uri.fromFile(File(activity.cacheDir, it).apply { writeBytes(StandInServer.png(40, 30, 0x3366AA)) }) }
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().apply { clipData = ClipData.newRawUri("", more[0]).apply { addItem(ClipData.Item(more[1])) } })
        // Two more photos bring the waypoint to four.
        waitUntil { edited()!!.getAsJsonArray("photos").size() == 4 }
        // Gives pending upload callbacks time to reach the screen: ten 20 ms sleeps, each followed
        // by running the main looper.
        repeat(10) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        // A 5000 px wide strip lays out all four thumbnails, so each has a view holder.
        val strip = edit()!!.findViewById<RecyclerView>(R.id.recycler_waypoint_photos).apply { measure(0, 0); layout(0, 0, 5000, 500) }
        val drag = (0 until strip.itemDecorationCount).map { strip.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        (ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(drag) as ItemTouchHelper.Callback)
            .onMove(strip, strip.findViewHolderForAdapterPosition(2)!!, strip.findViewHolderForAdapterPosition(3)!!)
        toolbar()!!.menu.performIdentifierAction(R.id.action_save, 0)
        waitUntil { edited()!!.getAsJsonArray("photos").map { it.asJsonObject.get("title").asString } == listOf("pitch.png", "river.png", "bridge.png", "quay.png") }

        choose("Camping Waldblick", R.id.delete_container)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { "Camping Waldblick" !in serverNames() }
        // Five entries less the deleted waypoint leaves four: two days and two waypoints.
        assertEquals(4, serverNames().size)
    }

    @Test
    fun fromTheLauncherAddedDaysAndWaypointsLandInPlaceAnEditedTitleShowsAndTheMenuOpensMaps() {
        // Opened through the main screen as the route's owner.
        activity = openRouteFromLauncher(standIn)
        waitUntil { rows().size == 5 }
        activity.findViewById<Switch>(R.id.route_detail_edit_mode).isChecked = true
        // Taps the add button, then the entry in the latest dialog whose text matches the string
        // resource [item].
        fun add(item: Int) {
            activity.findViewById<View>(R.id.button_route_add).performClick()
            val sheet = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content)
            sheet.touchables.filterIsInstance<TextView>().first { it.text == activity.getString(item) }.performClick()
        }

        // a day and a waypoint go last, one inserted after a waypoint right after it
        add(R.string.route_day)
        // The new day is appended as "Day 3" on screen and "3" on the server.
        waitUntil { shown() == listOf("Day 1", "Camping De Duinen", "Stellplatz Rheinufer", "Day 2", "Camping Waldblick", "Day 3") && serverNames().last() == "3" }
        add(R.string.route_waypoint)
        // A waypoint added from the button goes after the last day.
        save("Aussichtspunkt")
        waitUntil { shown() == listOf("Day 1", "Camping De Duinen", "Stellplatz Rheinufer", "Day 2", "Camping Waldblick", "Day 3", "Aussichtspunkt") }
        // Inserts a waypoint right after "Camping De Duinen".
        choose("Camping De Duinen", R.id.add_in_between_container)
        save("Strandcafe")
        waitUntil { serverNames() == listOf("1", "Camping De Duinen", "Strandcafe", "Stellplatz Rheinufer", "2", "Camping Waldblick", "3", "Aussichtspunkt") && shown()[2] == "Strandcafe" }
        // a later reorder moves only what it moves
        reorder(3, 4)
        waitUntil { serverNames() == listOf("1", "Camping De Duinen", "Strandcafe", "2", "Stellplatz Rheinufer", "Camping Waldblick", "3", "Aussichtspunkt") }

        choose("Strandcafe", R.id.edit_container)
        waitUntil { edit()?.tv(R.id.edit_add_waypoint_title)?.text?.toString() == "Strandcafe" }
        save("Strandcafe Zandvoort")
        waitUntil { "Strandcafe Zandvoort" in shown() }

        // The expected geo URI carries the coordinates and the waypoint name as its label.
        val geo = Intent(Intent.ACTION_VIEW, Uri.parse("geo:47.99,7.84?q=47.99,7.84(Camping Waldblick)"))
        // Registers an activity for the geo intent so that it resolves and the menu can start it.
        shadowOf(activity.packageManager).addResolveInfoForIntent(geo, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "maps"; name = "Maps" } })
        choose("Camping Waldblick", R.id.map_container)
        // Only the data URI is compared; the resolving package is not checked.
        assertEquals(geo.data, shadowOf(activity).nextStartedActivity.data)
    }
}
