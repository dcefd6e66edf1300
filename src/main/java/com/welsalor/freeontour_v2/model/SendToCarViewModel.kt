package com.welsalor.freeontour_v2.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.welsalor.freeontour.routesender.RouteClient

class SendToCarViewModel(private val routeClient: RouteClient) : ViewModel() {
    /**
     * The permission explanation on screen; null when none is shown.
     */
    var explanation by mutableStateOf<Explanation?>(null)
        private set

    var scanning by mutableStateOf(false)
        private set

    /**
     * Scans for the car unit, and rescans whenever Bluetooth is turned back on.
     */
    fun start() {
        explanation = null
        if (!scanning) routeClient.listenForBluetoothChanges()
        scanning = true
    }

    fun showExplanation(explanation: Explanation, show: Boolean) {
        this.explanation = if (show) explanation else null
    }

    override fun onCleared() {
        if (scanning) routeClient.stopListeningForBluetoothChanges()
    }
}
