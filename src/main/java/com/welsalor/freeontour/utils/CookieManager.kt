/*
 * Deletes every cookie in the WebView cookie store, choosing the API by Android version.
 */
package com.welsalor.freeontour.utils

import android.content.Context
import android.os.Build
import android.webkit.CookieSyncManager

object CookieManager {

fun clearCookies(context: Context?) {
    // From API 22, removeAllCookies runs without a callback and flush writes the change to
    // storage. Older devices need the sync manager and a Context, so a null context there clears
    // nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        android.webkit.CookieManager.getInstance().removeAllCookies(null)
        android.webkit.CookieManager.getInstance().flush()
    } else if (context != null) {
        val cookieSyncManager = CookieSyncManager.createInstance(context)
        cookieSyncManager.startSync()
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.removeAllCookie()
        cookieManager.removeSessionCookie()
        cookieSyncManager.stopSync()
        cookieSyncManager.sync()
    }
}
}
