/*
 * Robolectric tests for the route add, edit and delete dialog, checked against the route data held
 * by standIn.server. open hosts a RouteAddFragment in a bare AppCompatActivity and shows it at
 * once, save taps the toolbar's save item, and route finds a saved route on the server by its
 * name. Each test signs in first, acts on the screen, then polls the server with waitUntil,
 * because saving completes asynchronously.
 */
package com.welsalor.freeontour.main.routes

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.routes.add.RouteAddFragment
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RouteAddTest {
    @get:Rule val standIn = StandInRule()

    /**
     * With a null id no "bundle_route_id" key is put, so the fragment opens empty for a new route;
     * with an id it opens that route.
     */
    private fun open(routeId: Long?): RouteAddFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = RouteAddFragment()
        fragment.arguments = Bundle().apply { routeId?.let { putLong("bundle_route_id", it) } }
        // showNow commits synchronously, so requireView works as soon as this returns.
        fragment.showNow(activity.supportFragmentManager, null)
        return fragment
    }

    private fun save(fragment: RouteAddFragment) = fragment.requireView().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_save, 0)

    /**
     * Takes the first route with that name, so test names must be unique in the server data; null
     * while no such route exists.
     */
    private fun route(name: String) = standIn.server.data.routes.firstOrNull { it.get("name")?.asString == name }

    @Test
    fun aNewRouteWithACoverPhotoIsCreatedEditedAndDeleted() {
        signIn()
        val add = open(null)
        add.requireView().tv(R.id.edit_add_route_name).setText("Alpine passes")
        add.requireView().tv(R.id.edit_add_route_description).setText("Six passes in a week")
        val photo = File(add.requireContext().cacheDir, "cover.png").apply { writeBytes(StandInServer.png(40, 30, 0x3366CC)) }
        // Hands the image back as the picker's result directly, so no picker activity is started.
        add.onActivityResult(423, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        save(add)
        // Waits for the photo field, not just the route, so the cover upload has finished before
        // the id is read.
        waitUntil { route("Alpine passes")?.has("photo") == true }
        val id = route("Alpine passes")!!.get("id").asLong
        assertEquals("Six passes in a week", route("Alpine passes")!!.get("description").asString)

        val edit = open(id)
        // The edit screen loads the route asynchronously; text typed before the name arrives would
        // be overwritten.
        waitUntil { edit.requireView().tv(R.id.edit_add_route_name).text.toString() == "Alpine passes" }
        edit.requireView().tv(R.id.edit_add_route_name).setText("Alpine passes east")
        save(edit)
        waitUntil { route("Alpine passes east") != null }

        val delete = open(id)
        waitUntil { delete.requireView().tv(R.id.edit_add_route_name).text.toString() == "Alpine passes east" }
        // Deleting asks for confirmation first; the positive button of the latest dialog confirms
        // it.
        delete.requireView().tv(R.id.edit_add_route_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { standIn.server.data.routes.none { it.get("id").asLong == id } }
    }

    @Test
    fun aRefusedNewRouteHidesItsProgressAndCanBeSavedAgain() {
        signIn()
        val add = open(null)
        val progress = add.requireView().findViewById<View>(R.id.progress_bar_route)
        // "Alpine passes " is 14 characters, so the name is 112 characters; the test relies on the
        // server refusing it.
        add.requireView().tv(R.id.edit_add_route_name).setText("Alpine passes ".repeat(8))
        var refused = false
        // The flag flips only when the local broadcast "action_network_error" arrives, which is
        // how the refusal is detected.
        LocalBroadcastManager.getInstance(add.requireContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { refused = true }
        }, IntentFilter("action_network_error"))
        save(add)
        waitUntil { refused }
        // Runs pending main-looper tasks so UI updates queued after the error are applied before
        // the visibility check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, progress.visibility)
        add.requireView().tv(R.id.edit_add_route_name).setText("Alpine passes")
        // The same fragment must accept a second save after a refused one.
        save(add)
        waitUntil { route("Alpine passes") != null }
    }
}
