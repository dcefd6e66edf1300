/*
 * Brings a CarUnit into range and has RouteClient listen, then drives each screen's send-to-car
 * path and reads what the unit received as lastRoute. Route screens open route 1 from the server's
 * data. tapTheUnit picks the first device in the send sheet. sentPoint waits for a one-waypoint
 * route and reduces it to its name, address and position. Tests that store the unit's name under
 * ble_nav_device in default shared preferences expect the send to go straight to that unit with no
 * sheet, while the partner test picks the unit from the sheet.
 */
package com.welsalor.freeontour.routesender

import android.content.Intent
import android.content.pm.LabeledIntent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import android.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonParser
import com.welsalor.freeontour.R
import com.welsalor.freeontour.StandInRule
import com.welsalor.freeontour.main.partners.details.PartnerActivity
import com.welsalor.freeontour.main.places.details.CampingDetailsActivity
import com.welsalor.freeontour.main.places.settle
import com.welsalor.freeontour.main.places.signIn
import com.welsalor.freeontour.main.routes.details.RouteDetailsActivity
import com.welsalor.freeontour.main.routes.details.caroptions.SendToCarBottomSheet
import com.welsalor.freeontour.main.routes.details.waypoint_bottom_sheet.WaypointMenuBottomSheet
import com.welsalor.freeontour.main.routes.receiver.RouteShareReceiverActivity
import com.welsalor.freeontour.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.carunit.CarUnit

/** "Send to car" from a route's share sheet, a waypoint's menu, a place's location tab and a partner's details; none without a unit. */
@RunWith(RobolectricTestRunner::class)
class SendToCarTest {
    @get:Rule val standIn = StandInRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set by unitInRange; tests that never call it must not read it.
     */
    private lateinit var unit: CarUnit

    private fun unitInRange() {
        unit = CarUnit().apply { comeIntoRange(app) }
        GlobalContext.get().get<RouteClient>().listenForBluetoothChanges()
    }

    private fun routeScreen() = Robolectric.buildActivity(RouteDetailsActivity::class.java,
        Intent(app, RouteDetailsActivity::class.java).putExtra("bundle_route_id", 1L)).setup().get()

    private fun tapTheUnit(activity: FragmentActivity) {
        // Returns null until the sheet exists and row 0 of its list is bound, so waitUntil can
        // poll on it.
        val row = { activity.supportFragmentManager.fragments.filterIsInstance<SendToCarBottomSheet>().firstOrNull()?.view
            ?.findViewById<RecyclerView>(R.id.device_names)?.findViewHolderForAdapterPosition(0)?.itemView }
        waitUntil { row() != null }
        row()!!.performClick()
    }

    /** The one waypoint the unit received: name, address and position. */
    private fun sentPoint(): List<String> {
        // Waits for any route to reach the unit. single() then fails unless that route holds
        // exactly one waypoint.
        waitUntil { unit.lastRoute != null }
        val point = unit.lastRoute!!.waypointsList.single()
        // Position is latitude and longitude as the doubles print, for example 52.37,4.53.
        return listOf(point.name, point.address, "${point.latitude},${point.longitude}")
    }

    /** Taps share and picks the sheet's "Send to car" entry, which the system starts as RouteShareReceiverActivity. */
    private fun shareToCar(activity: FragmentActivity) {
        activity.findViewById<View>(R.id.button_share).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // single() fails unless the chooser carries exactly one extra initial intent, which must
        // be the LabeledIntent for the car.
        val car = shadowOf(activity).nextStartedActivity.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as LabeledIntent
        assertEquals(app.getString(R.string.button_send_to_car), car.nonLocalizedLabel)
        // Starts that intent's activity directly, as the system would when the entry is picked.
        Robolectric.buildActivity(RouteShareReceiverActivity::class.java, car).setup()
    }

    /** A via point and a point without coordinates join day 1; the car gets neither. */
    @Test
    fun routeGoesByDayWithoutViaOrUnplacedPointsThenStraightToTheRememberedUnit() {
        unitInRange()
        // Adds two waypoints to route 1 on the server before the screen loads it: a via point with
        // coordinates and a text point without any.
        standIn.server.data.routes.first { it.get("id").asLong == 1L }.getAsJsonArray("waypoints").apply {
            add(JsonParser.parseString("""{"id":90,"route_id":1,"order_id":2,"type":"via","name":"Via Utrecht","geo_lat":52.09,"geo_long":5.12}"""))
            add(JsonParser.parseString("""{"id":91,"route_id":1,"order_id":3,"type":"text","name":"Lunch stop"}"""))
        }
        val activity = routeScreen()
        // A non-empty toolbar title shows that the route has loaded before share is tapped.
        waitUntil { activity.findViewById<TextView>(R.id.text_toolbar).text.isNotEmpty() }
        shareToCar(activity)
        tapTheUnit(activity)
        waitUntil { unit.lastRoute != null }
        val route = unit.lastRoute!!
        assertEquals("Dutch coast to the Black Forest", route.name)
        assertEquals(listOf("Camping De Duinen", "Stellplatz Rheinufer", "Camping Waldblick"), route.waypointsList.map { it.name })
        // Days arrive as plain numbers: the first two points are day 1 and Camping Waldblick is
        // day 2.
        assertEquals(listOf("1", "1", "2"), route.waypointsList.map { it.day })
        assertEquals("Koblenz", route.getWaypoints(1).address)

        // No tapTheUnit this time, because the remembered unit must receive the route straight
        // away.
        shareToCar(activity)
        // !== waits for a new route object, and the equality check then requires it to match the
        // first send.
        waitUntil { unit.lastRoute !== route }
        assertEquals(route, unit.lastRoute)
    }

    @Test
    fun placeLocationTabSendsItsAddressToTheRememberedUnit() {
        unitInRange()
        signIn(standIn)
        // commit() writes synchronously, so the unit is remembered before the screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ble_nav_device", unit.name).commit()
        val activity = Robolectric.buildActivity(CampingDetailsActivity::class.java,
            Intent().putExtra("bundle_camping_pitch_id", 1L).putExtra("bundle_is_camping", true)).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.camping_details_pager)
        // The location tab is page 2, so the test waits for more than two pages before selecting
        // it.
        settle { (pager.adapter?.count ?: 0) > 2 }
        pager.currentItem = 2
        settle { activity.findViewById<View>(R.id.button_camping_location_send_to_car)?.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.button_camping_location_send_to_car).performClick()
        assertEquals(listOf("Camping De Duinen", "Strandweg 1, Zandvoort", "52.37,4.53"), sentPoint())
    }

    @Test
    fun partnerDetailsSendItsAddressToTheChosenUnit() {
        unitInRange()
        val activity = Robolectric.buildActivity(PartnerActivity::class.java,
            Intent().putExtra("bundle_partner_id", 1L).putExtra("bundle_partner_online", false)).setup().get()
        waitUntil { activity.findViewById<View>(R.id.button_partner_details_send_to_car)?.visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.button_partner_details_send_to_car).performClick()
        tapTheUnit(activity)
        assertEquals(listOf("Outdoor Shop Verona", "Via Roma 1, Verona", "45.44,10.99"), sentPoint())
    }

    @Test
    fun waypointMenuSendsTheWaypointToTheRememberedUnit() {
        unitInRange()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ble_nav_device", unit.name).commit()
        val activity = routeScreen()
        // Lays the edit list out in a 1080 by 20000 box on each call, so rows are bound as
        // children before they are searched.
        val list = { activity.findViewById<RecyclerView>(R.id.recycler_routes_edit)?.apply { measure(0, 0); layout(0, 0, 1080, 20000) } }
        val row = { list()?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.text_route_edit_title)?.text?.toString() == "Stellplatz Rheinufer" } } }
        waitUntil { row() != null }
        row()!!.findViewById<View>(R.id.image_route_edit_more).performClick()
        // The waypoint menu sheet lives in the details fragment's child manager, not the
        // activity's.
        val details = activity.supportFragmentManager.findFragmentByTag("fragment_route_details_tag")!!
        val car = { details.childFragmentManager.fragments.filterIsInstance<WaypointMenuBottomSheet>().firstOrNull()?.view?.findViewById<View>(R.id.car_container) }
        waitUntil { car()?.visibility == View.VISIBLE }
        car()!!.performClick()
        assertEquals(listOf("Stellplatz Rheinufer", "Koblenz", "50.36,7.6"), sentPoint())
    }

    /** Bluetooth on and scanning, but no unit answers: the share sheet is the system's alone. */
    @Test
    fun withNoUnitInRangeTheShareSheetHasNoCarEntry() {
        CarUnit.switchOnBluetooth(app)
        GlobalContext.get().get<RouteClient>().listenForBluetoothChanges()
        val activity = routeScreen()
        waitUntil { activity.findViewById<TextView>(R.id.text_toolbar).text.isNotEmpty() }
        activity.findViewById<View>(R.id.button_share).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The extra must be absent altogether, not merely empty.
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
    }
}
