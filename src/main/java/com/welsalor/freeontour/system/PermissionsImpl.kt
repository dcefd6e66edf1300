/*
 * Answers permission queries by checking the current grant state through ContextCompat, without
 * requesting anything.
 */
package com.welsalor.freeontour.system

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.content.ContextCompat

class PermissionsImpl(private val context: Context) : Permissions {
    /**
     * Only READ_EXTERNAL_STORAGE is checked, so the answer covers read access alone.
     */
    override fun hasStoragePermission(): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
            PackageManager.PERMISSION_GRANTED

    override fun hasLocationPermission(): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED
}
