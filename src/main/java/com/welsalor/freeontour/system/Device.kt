package com.welsalor.freeontour.system

/**
 * Screen size and tablet orientation flags, all read-only.
 */
interface Device {
    val isTablet: Boolean

    val isTabletHorizontal: Boolean

    val screenWidth: Int

    val screenHeight: Int
}
