/*
 * Decides the send-to-car screen's next state after a permission request. It reads the current
 * grant status from Settings rather than the result map, so permissions granted earlier also
 * count.
 */
package com.welsalor.freeontour_v2.model

import androidx.activity.result.ActivityResultCallback
import com.welsalor.freeontour_v2.sendtocar.SendToCarActivity
import com.welsalor.freeontour_v2.settings.Settings
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Starts scanning once both permissions are granted, else explains the missing one (location first).
 */
class PermissionResultCallback(private val activity: SendToCarActivity) : ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(result: Map<String, Boolean>) {
        val settings = activity.get<Settings>()
        val viewModel = activity.getViewModel<SendToCarViewModel>()
        when {
            // Location is checked first, so when both are denied only its explanation shows; true
            // puts it on screen.
            !settings.isLocationGranted() -> viewModel.showExplanation(Explanation.LOCATION_PERMISSION_EXPLANATION, true)
            !settings.isBluetoothGranted() -> viewModel.showExplanation(Explanation.BLUETOOTH_PERMISSION_EXPLANATION, true)
            else -> viewModel.start()
        }
    }
}
