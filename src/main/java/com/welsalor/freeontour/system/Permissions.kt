/*
 * Contract for asking whether storage and fine location permissions are granted.
 */
package com.welsalor.freeontour.system

interface Permissions {
    fun hasStoragePermission(): Boolean
    fun hasLocationPermission(): Boolean
}
