/*
 * Callback taking a ResolvableApiException that does nothing with it.
 */
package com.welsalor.freeontour.main.routes.waypoint.search

import com.google.android.gms.common.api.ResolvableApiException

internal val PermissionResultCallback: (ResolvableApiException) -> Unit = { /*do nothing*/ }
