/*
 * Renders one of three states read from SendToCarViewModel. An explanation set by
 * PermissionResultCallback wins; otherwise the intro shows until scanning starts, and then the
 * search state. The permission buttons launch the activity's permissionRequest, whose result
 * updates the view model and so drives the next recomposition.
 */
package com.welsalor.freeontour_v2.sendtocar

import android.bluetooth.BluetoothAdapter
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.welsalor.freeontour_v2.R
import com.welsalor.freeontour_v2.model.SendToCarViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * The explanation of a missing permission, the first screen that asks for both, or the search for
 * the car unit (with a button that turns Bluetooth on when it is off).
 */
@Composable
fun SendToCarContent() {
    val activity = LocalContext.current as SendToCarActivity
    val viewModel = activity.getViewModel<SendToCarViewModel>()
    val explanation = viewModel.explanation
    when {
        explanation != null -> {
            Text(stringResource(explanation.text))
            // This asks again only for the permissions that belong to the explanation shown.
            Button(onClick = { activity.permissionRequest.launch(explanation.permissions) }) {
                Text(stringResource(R.string.send_to_car_allow))
            }
        }
        !viewModel.scanning -> {
            Text(stringResource(R.string.send_to_car_intro))
            Button(onClick = {
                activity.getPreferences(MODE_PRIVATE).edit().putBoolean("INITIAL_SCREEN_SHOWN", true).apply()
                activity.permissionRequest.launch(SendToCarActivity.locationPermissions + SendToCarActivity.bluetoothPermissions)
            }) {
                Text(stringResource(R.string.send_to_car_allow))
            }
        }
        else -> {
            Text(stringResource(R.string.send_to_car_searching))
            // A missing adapter counts as off, so the button also shows on devices without
            // Bluetooth; the state is read only when this composes.
            if (BluetoothAdapter.getDefaultAdapter()?.isEnabled != true) {
                Button(onClick = { activity.bluetoothEnabler.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)) }) {
                    Text(stringResource(R.string.send_to_car_turn_on_bluetooth))
                }
            }
        }
    }
}
