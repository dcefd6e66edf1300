/*
 * Shows the send-to-car screen in Compose and decides on each start whether to run the view model
 * or explain missing permissions. onStart reads the Bluetooth and location grant state from the
 * injected Settings; with both granted it starts the view model, otherwise it may show an
 * explanation. Permission prompts go through permissionRequest, and bluetoothEnabler starts the
 * view model after a launched activity returns. The companion holds the permission sets to
 * request.
 */
package com.welsalor.freeontour_v2.sendtocar

import android.Manifest
import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.welsalor.freeontour_v2.model.Explanation
import com.welsalor.freeontour_v2.model.PermissionResultCallback
import com.welsalor.freeontour_v2.model.SendToCarViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.welsalor.freeontour_v2.settings.Settings
import com.welsalor.freeontour_v2.ui.ScreenScaffold

/**
 * Activity to display the send to car UI.
 */
class SendToCarActivity : ComponentActivity() {
    private val viewModel: SendToCarViewModel by viewModel()
    private val settings: Settings by inject()
    /**
     * Preferences private to this activity; only the INITIAL_SCREEN_SHOWN flag is read here.
     */
    private val preferences: SharedPreferences by lazy { getPreferences(MODE_PRIVATE) }

    /**
     * Launcher for permission requests.
     */
    val permissionRequest = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(), PermissionResultCallback(this)
    )

    /**
     * Starts the view model shortly after the launched activity returns a result.
     */
    val bluetoothEnabler = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // lifecycleScope cancels the delayed start if the activity is destroyed within the 250 ms.
        lifecycleScope.launch {
            delay(250L)
            viewModel.start()
        }
    }

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ScreenScaffold(false) {
                SendToCarContent()
            }
        }
    }

    @SuppressLint("NewApi")
    override fun onStart() {
        super.onStart()
        val bluetoothGranted = settings.isBluetoothGranted()
        val locationGranted = settings.isLocationGranted()
        if (bluetoothGranted && locationGranted) {
            viewModel.start()
        } else {
            // Until INITIAL_SCREEN_SHOWN is true, missing permissions produce no explanation and
            // the view model is not started.
            if (preferences.getBoolean("INITIAL_SCREEN_SHOWN", false)) {
                when {
                    // Location is explained first, and Bluetooth only when location is already
                    // granted; for example, with both missing the location explanation is shown.
                    !locationGranted -> viewModel.showExplanation(
                        Explanation.LOCATION_PERMISSION_EXPLANATION, true
                    )

                    else -> viewModel.showExplanation(Explanation.BLUETOOTH_PERMISSION_EXPLANATION, true)
                }
            }
        }
    }

    companion object {
        /**
         * List of permissions used for sendTo.
         */
        val bluetoothPermissions =
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

        /**
         * Ask for coarse or fine location according to API version.
         */
        val locationPermissions =
            arrayOf(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and above coarse location is requested, and below that fine location,
                // each as a one-element array.
                Manifest.permission.ACCESS_COARSE_LOCATION
            } else {
                Manifest.permission.ACCESS_FINE_LOCATION
            })
    }
}
