/*
 * Invoke stores the given NetworkError in an Intent as a Serializable extra under the key
 * "bundle_network_error".
 */
package com.welsalor.freeontour.base

import android.content.Intent
import com.welsalor.freeontour.utils.NetworkError
import java.io.Serializable

internal class BroadcastErrorLambda(private val error: NetworkError) : (Intent) -> Unit {
    override fun invoke(intent: Intent) {
        intent.putExtra("bundle_network_error", error as Serializable)
    }
}
