/*
 * Checks that SendToCarActivity, with Bluetooth on and only the Bluetooth permissions granted,
 * sets its view model's explanation to the location-permission one and does not scan. Once the
 * location permissions are granted too and the activity comes back to the front, the explanation
 * is cleared and a BLE scan starts.
 */
package com.welsalor.freeontour_v2.sendtocar

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.activity.ComponentActivity
import com.welsalor.freeontour_v2.model.Explanation
import com.welsalor.freeontour_v2.model.SendToCarViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SendToCarActivityTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun explainsAMissingPermissionAndScansWhenBothAreGranted() {
        val app = RuntimeEnvironment.getApplication()
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(*SendToCarActivity.bluetoothPermissions)
        val controller = Robolectric.buildActivity(SendToCarActivity::class.java).create()
        val activity = controller.get()
        // Written between create and start, so the initial screen already counts as shown when the
        // activity starts. getPreferences reads the activity's own preference file.
        activity.getPreferences(ComponentActivity.MODE_PRIVATE).edit().putBoolean("INITIAL_SCREEN_SHOWN", true).commit()
        controller.start().resume().visible()
        // Koin's getViewModel on the activity gives the instance scoped to that activity, so its
        // state can be read here.
        val viewModel = activity.getViewModel<SendToCarViewModel>()
        assertEquals(Explanation.LOCATION_PERMISSION_EXPLANATION, viewModel.explanation)
        assertFalse(viewModel.scanning)

        shadowOf(app).grantPermissions(*SendToCarActivity.locationPermissions)
        // Runs stop, restart, start and resume again, so the activity goes through its start and
        // resume with the new grants in place.
        controller.pause().stop().restart().start().resume()
        assertEquals(null, viewModel.explanation)
        // The scan is checked in two places: the view model's flag and a callback registered on
        // the shadow BLE scanner.
        assertTrue(viewModel.scanning && shadowOf(adapter.bluetoothLeScanner).scanCallbacks.isNotEmpty())
    }
}
