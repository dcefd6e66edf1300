package com.welsalor.freeontour.system

import android.content.Context
import com.welsalor.freeontour.R

/**
 * Reads the tablet flags from the size-qualified resources and the size from the display metrics.
 */
class DeviceImpl(private val context: Context) : Device {
    override fun isTablet(): Boolean = context.resources.getBoolean(R.bool.is_tablet)

    override fun isTabletHorizontal(): Boolean = context.resources.getBoolean(R.bool.is_tablet_horizontal)

    override val screenWidth: Int
        get() = context.resources.displayMetrics.widthPixels

    override val screenHeight: Int
        get() = context.resources.displayMetrics.heightPixels
}
