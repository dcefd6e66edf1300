/*
 * Contract that reports whether the device is a tablet, whether the tablet is horizontal, and the
 * screen width and height.
 */
package com.welsalor.freeontour.system

interface Device {
    fun isTablet(): Boolean

    fun isTabletHorizontal(): Boolean

    val screenWidth: Int

    val screenHeight: Int
}
