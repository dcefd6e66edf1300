/*
 * Holds fixed UUIDs for the route-sender Bluetooth service, its write and read characteristics and
 * a descriptor.
 */
package com.welsalor.freeontour.routesender

import android.os.ParcelUuid
import java.util.UUID

class BluetoothConstants {
    companion object{
        /**
         * The three custom UUIDs differ only in their last digit.
         */
        val SERVICE_UUID: UUID = UUID.fromString("5f4042e1-78cc-4a75-82d3-4d01282ed143")
        val WRITE_CHARACTERISTIC : UUID = UUID.fromString("5f4042e1-78cc-4a75-82d3-4d01282ed144")
        val READ_CHARACTERISTIC: UUID = UUID.fromString("5f4042e1-78cc-4a75-82d3-4d01282ed145")
        val DESCRIPTOR_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")
        /**
         * The same service UUID as a ParcelUuid, which is the type Android's scan-filter and
         * advertising APIs take.
         */
        val PARCEL_SERVICE_UUID = ParcelUuid(SERVICE_UUID)
    }
}
