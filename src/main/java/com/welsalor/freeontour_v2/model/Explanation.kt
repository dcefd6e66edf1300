package com.welsalor.freeontour_v2.model

import androidx.annotation.StringRes
import com.welsalor.freeontour_v2.R
import com.welsalor.freeontour_v2.sendtocar.SendToCarActivity

/**
 * Why a permission is needed, and the permissions to ask for again.
 */
enum class Explanation(@StringRes val text: Int, val permissions: Array<String>) {
    LOCATION_PERMISSION_EXPLANATION(R.string.send_to_car_location_explanation, SendToCarActivity.locationPermissions),
    BLUETOOTH_PERMISSION_EXPLANATION(R.string.send_to_car_bluetooth_explanation, SendToCarActivity.bluetoothPermissions)
}
