/*
 * Checks that the send-to-car bottom sheet survives an activity recreation. A CarUnit comes into
 * range and the RouteClient starts listening, then the sheet is shown for a waypoint and the
 * screen is recreated. The sheet restored under the "sheet" tag must still list the unit and, when
 * tapped, send the waypoint to it. The Outcome's answered flag marks the unit's reply.
 */
package com.welsalor.freeontour.main.routes.details.caroptions

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.welsalor.freeontour.R
import com.welsalor.freeontour.network.model.ApiWaypoint
import com.welsalor.freeontour.routesender.Outcome
import com.welsalor.freeontour.routesender.RouteClient
import com.welsalor.freeontour.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.carunit.CarUnit

@RunWith(RobolectricTestRunner::class)
class SendToCarBottomSheetTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun listsTheUnitAndSendsTheAddressToTheChosenOneAfterATurn() {
        val unit = CarUnit().apply { comeIntoRange(RuntimeEnvironment.getApplication()) }
        GlobalContext.get().get<RouteClient>().listenForBluetoothChanges()
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val outcome = Outcome()
        val waypoint = ApiWaypoint(name = "Lake Garda", address = "Riva", geoLat = 45.88, geoLong = 10.84)
        SendToCarBottomSheet(waypoint, outcome).show(screen.get().supportFragmentManager, "sheet")
        // the screen turns while the sheet is open
        shadowOf(Looper.getMainLooper()).idle()
        screen.recreate()
        // Looked up again by tag, because after recreation the new activity's manager holds the
        // sheet.
        val sheet = screen.get().supportFragmentManager.findFragmentByTag("sheet") as SendToCarBottomSheet

        val list = { sheet.view?.findViewById<RecyclerView>(R.id.device_names) }
        waitUntil { list()?.findViewHolderForAdapterPosition(0) != null }
        val row = list()!!.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(unit.name, (row as TextView).text)
        row.performClick()
        waitUntil { outcome.answered }
        // The waypoint arrives as the first waypoint of the route the unit received.
        assertEquals("Lake Garda", unit.lastRoute!!.getWaypoints(0).name)
    }
}
