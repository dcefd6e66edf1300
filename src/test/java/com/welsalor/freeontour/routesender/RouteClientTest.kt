/*
 * Tests RouteClient against a CarUnit that comes into Bluetooth range under Robolectric. Outcome
 * is the RouteListener each send reports to: tests wait on answered, and failed must stay false.
 * One test sends an eight-waypoint route and then an address to the unit the client now remembers.
 * The other checks that no device is found when Bluetooth is on but no unit is in range.
 */
package com.welsalor.freeontour.routesender

import com.welsalor.freeontour.routeserver.protos.RouteProtos.Route
import com.welsalor.freeontour.routeserver.protos.RouteProtos.Waypoint
import com.welsalor.freeontour.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.carunit.CarUnit

/** Records how a send ended. */
class Outcome : RouteListener {
    /**
     * Set only by onSuccessResponseReceived; onSuccess leaves it untouched.
     */
    var answered = false
    /**
     * Set by onFailure and never reset.
     */
    var failed = false
    override fun onSuccess() {}
    override fun onSuccessResponseReceived() { answered = true }
    override fun onFailure() { failed = true }
}

@RunWith(RobolectricTestRunner::class)
class RouteClientTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun sendsARouteInPacketsThenGoesStraightToTheRememberedUnit() {
        val unit = CarUnit().apply { comeIntoRange(app) }
        val client = GlobalContext.get().get<RouteClient>()
        client.listenForBluetoothChanges()
        assertTrue(client.isAvailable())
        // No device is remembered before the first send.
        assertNull(client.getSavedDeviceIfAvailable())

        // Eight long waypoint names, all of which must reach the unit in order.
        val names = (1..8).map { "Campsite number $it on the lake shore" }
        val route = Route.newBuilder().setName("Alps")
        // i / 4 + 1 puts waypoints 0 to 3 in Day 1 and 4 to 7 in Day 2. Latitudes run from 46 to
        // 53.
        names.forEachIndexed { i, name ->
            route.addWaypoints(Waypoint.newBuilder().setName(name).setDay("Day ${i / 4 + 1}").setLatitude(46.0 + i).setLongitude(11.0))
        }
        val first = Outcome()
        client.sendRouteToDevice(client.getAvailableDevices().single()!!, route.build(), first)
        waitUntil { first.answered }
        assertEquals(names, unit.lastRoute!!.waypointsList.map { it.name })
        assertEquals(listOf("Day 1", "Day 2"), unit.lastRoute!!.waypointsList.map { it.day }.distinct())

        val second = Outcome()
        // Uses the unit remembered after the first send, without going through the device list.
        client.sendAddress(client.getSavedDeviceIfAvailable()!!, "Lake Garda", "Riva", 45.88, 10.84, second)
        waitUntil { second.answered }
        assertEquals("Riva", unit.lastRoute!!.getWaypoints(0).address)
        assertFalse(first.failed || second.failed)
    }

    @Test
    fun findsNothingWithNoUnitInRange() {
        CarUnit.switchOnBluetooth(app)
        val client = GlobalContext.get().get<RouteClient>()
        client.listenForBluetoothChanges()
        assertFalse(client.isAvailable())
        assertEquals(0, client.getAvailableDevices().size)
    }
}
