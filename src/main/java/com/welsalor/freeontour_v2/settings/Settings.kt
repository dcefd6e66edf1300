package com.welsalor.freeontour_v2.settings

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.welsalor.freeontour_v2.sendtocar.SendToCarActivity

/**
 * Whether the permissions that sending to the car needs are granted.
 */
class Settings(private val context: Context) {
    /**
     * Before API 31 Bluetooth needs no runtime permission.
     */
    fun isBluetoothGranted() = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || granted(SendToCarActivity.bluetoothPermissions)

    fun isLocationGranted() = granted(SendToCarActivity.locationPermissions)

    private fun granted(permissions: Array<String>) =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
