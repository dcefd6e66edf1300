/*
 * Wraps a BluetoothDevice so that equality and hashing follow the wrapped device, which lets sets
 * and maps ignore duplicate discoveries.
 */
package com.welsalor.freeontour.routesender

import android.bluetooth.BluetoothDevice

class FoundBluetoothDevice(val bluetoothDevice: BluetoothDevice) {

    override fun equals(other: Any?): Boolean {
        return if (other !is FoundBluetoothDevice) false else bluetoothDevice == other.bluetoothDevice
    }

    override fun hashCode(): Int {
        return bluetoothDevice.hashCode()
    }
}
