/*
 * Relays an incoming launch as an in-app broadcast: it copies the bundle_share_car flag (false
 * when absent) into an action_share_route broadcast, then closes at once without showing any
 * screen.
 */
package com.welsalor.freeontour.main.routes.receiver

import android.app.Activity
import android.os.Bundle
import com.welsalor.freeontour.extensions.broadcast

class RouteShareReceiverActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        broadcast("action_share_route") {
            putExtra("bundle_share_car", intent.getBooleanExtra("bundle_share_car", false))
        }
        finish()
    }
}
