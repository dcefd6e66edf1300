/*
 * Fetches a device location through callbacks: success receives the location, changeSettings a
 * resolvable settings error; fail, loading and settings checking default to off.
 */
package com.welsalor.freeontour.location

import android.location.Location
import com.google.android.gms.common.api.ResolvableApiException

interface LocationManager {
    fun getCurrentKnownLocation(changeSettings: (exception: ResolvableApiException) -> Unit,
                                success: (location: Location) -> Unit,
                                fail: () -> Unit = {},
                                loading: () -> Unit = {},
                                requestSettings: Boolean = false)
}
