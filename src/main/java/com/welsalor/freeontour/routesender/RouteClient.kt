/*
 * Sends a protobuf Route to a nearby BLE device over GATT and reports the outcome to a
 * RouteListener. A scan fills `devices` with matching advertisers. sendRouteToDevice then repeats
 * connectToGattServer on a main-looper handler until a connection comes up. Service discovery
 * serializes the route and requests an MTU, and the MTU callback enables notifications on the read
 * characteristic. From there the descriptor write sends the first chunk, and each device
 * notification sends the next, so only one chunk is in flight at a time. The reply echoing the
 * last packet ID closes the connection and reports success or failure, while a broadcast receiver
 * resets scan state when the adapter disconnects or turns off or on.
 */
package com.welsalor.freeontour.routesender

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager

import com.welsalor.freeontour.routesender.BluetoothConstants.Companion.DESCRIPTOR_UUID
import com.welsalor.freeontour.routesender.BluetoothConstants.Companion.PARCEL_SERVICE_UUID
import com.welsalor.freeontour.routesender.BluetoothConstants.Companion.READ_CHARACTERISTIC
import com.welsalor.freeontour.routesender.BluetoothConstants.Companion.SERVICE_UUID
import com.welsalor.freeontour.routesender.BluetoothConstants.Companion.WRITE_CHARACTERISTIC
import com.welsalor.freeontour.routeserver.protos.RouteProtos.Packet
import com.welsalor.freeontour.routeserver.protos.RouteProtos.Route
import com.welsalor.freeontour.routeserver.protos.RouteProtos.RouteReply
import com.welsalor.freeontour.routeserver.protos.RouteProtos.Waypoint
import com.google.protobuf.ByteString

import java.util.LinkedList

import kotlin.LazyThreadSafetyMode.NONE

import timber.log.Timber

/**
 * How many times to try connecting to device before stopping.
 */
private const val MAX_ATTEMPTS = 5

/**
 * Number of milliseconds to wait between connection attempts.
 */
private const val RETRY_INTERVAL = 2000L

/*
 * When sending a route via Bluetooth, the route is broken up into chunks.
 * BLE_PACKET_CONTENT_LENGTH + PROTO_PACKET_BYTES = MTU
 * PROTO_PACKET_BYTES = 7
 * MTU = 182 bytes
 */
class RouteClient(private val context: Context) {

    /**
     * Resolved once, on first use, from the system BluetoothManager; it is null when the device
     * reports no adapter, and every caller checks for that.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy(NONE) {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothManager.adapter
    }

    private val bluetoothScanner: BluetoothLeScanner? by lazy(NONE) {
        bluetoothAdapter?.bluetoothLeScanner
    }

    /**
     * The active GATT client. connectToGattServer sets it, and it is set back to null after a
     * final reply, a failed write or a disconnect.
     */
    var gatt: BluetoothGatt? = null
    private var connected = false
    private var available = false
    /**
     * Number of chunks already written from totalRouteData; chunk n covers bytes n*175 up to
     * (n+1)*175.
     */
    private var chunkOffset = 0
    /**
     * Packet ID of the final chunk, set only once that chunk is written. IDs start at 1 and this
     * is reset to 0, so no reply can match it before the last chunk has gone out.
     */
    private var lastPacketId = 0
    private var totalRouteData = byteArrayOf()
    private var route: Route? = null
    private var listener: RouteListener? = null
    /**
     * Connection attempts for the current send. sendRouteToDevice resets it, and both the retry
     * runnable and the disconnect handler compare it with MAX_ATTEMPTS.
     */
    private var attempts = 0
    /**
     * Carries the retry runnable. Its queue is cleared on connect or on a disconnect after the
     * last attempt, which ends the retries.
     */
    val retryConnectHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Guards unregisterReceiver, so stopping without having started, or stopping twice, skips the
     * unregister call.
     */
    private var registered = false

    /**
     * Matching scan results, kept free of duplicates. The list is cleared when the adapter
     * disconnects or turns off or on.
     */
    var devices: LinkedList<FoundBluetoothDevice> = LinkedList()

    /**
     * Reads the name stored by saveDevice under the same preference key.
     */
    val savedDeviceName: String?
        get() = PreferenceManager.getDefaultSharedPreferences(context).getString("ble_nav_device", "")

    /**
     * Forwards GATT events to the handle methods below. Only the MTU step is handled inline.
     */
    private val gattCallback: BluetoothGattCallback = object : BluetoothGattCallback() {

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Timber.d("onConnectionStateChange to %d", newState)
            handleGattOnConnectionStateChange(gatt, status, newState)
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            Timber.d("onServicesDiscovered status %d", status)
            handleGattOnServicesDiscovered(gatt, status)
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            Timber.d("onDescriptorWrite status %d", status)
            handleGattOnDescriptorWrite(gatt, descriptor, status)
        }

        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            Timber.d("onCharacteristicChanged")
            handleGattOnCharacteristicChanged(characteristic)
        }

        // Runs after the requestMtu call in handleGattOnServicesDiscovered, whatever its status or
        // mtu. The chunk size stays fixed at 175 data bytes and does not follow the negotiated
        // value. A successful descriptor write continues in onDescriptorWrite.
        override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
            val characteristic = gatt?.getService(SERVICE_UUID)
                ?.getCharacteristic(READ_CHARACTERISTIC)
            characteristic?.getDescriptor(DESCRIPTOR_UUID).also {
                it?.value = ENABLE_NOTIFICATION_VALUE
                // A rejected write gets no callback, so it fails the send like a rejected chunk.
                if (gatt?.writeDescriptor(it) == false) failSend(gatt)
            }
            gatt?.setCharacteristicNotification(characteristic, true)
        }
    }

    /**
     * Writes the next chunk as a Packet and returns false, or returns true without writing once
     * every byte has been sent. Example: a 400-byte route goes out as chunks of 175, 175 and 50
     * bytes with IDs 1, 2 and 3. Only the third sets lastPacket, and it sets lastPacketId to 3. If
     * the route data is empty, the first check returns true and nothing is written.
     */
    private fun sendRouteChunkData(): Boolean {
        // done if chunk byte index exceeds length of total route data
        if (chunkOffset * BLE_PACKET_CONTENT_LENGTH >= totalRouteData.size) return true

        // splice out a chunk (or remainder) of the total route data
        val howManyBytes: Int = totalRouteData.size - (chunkOffset * BLE_PACKET_CONTENT_LENGTH)
        // A full 175-byte chunk while more than that remains, otherwise the remainder.
        val lengthToCopy = if (howManyBytes > BLE_PACKET_CONTENT_LENGTH) {
            BLE_PACKET_CONTENT_LENGTH
        } else if (howManyBytes <= 0) {
            totalRouteData.size
        } else {
            howManyBytes
        }
        val chunkData = ByteArray(lengthToCopy)
        System.arraycopy(
            totalRouteData,
            chunkOffset * BLE_PACKET_CONTENT_LENGTH, chunkData, 0, chunkData.size
        )
        // firstPacket is judged before the increment and lastPacket after it. A route of at most
        // 175 bytes therefore goes out as one packet with ID 1, flagged both first and last.
        val firstPacket = chunkOffset == 0
        chunkOffset += 1
        val lastPacket = chunkOffset * BLE_PACKET_CONTENT_LENGTH >= totalRouteData.size
        if (lastPacket) {
            lastPacketId = chunkOffset
        }

        // create a packet with fragment and send it
        val packet: Packet = Packet.newBuilder()
            .setData(ByteString.copyFrom(chunkData))
            .setPacketID(chunkOffset)
            .setFirstPacket(firstPacket)
            .setLastPacket(lastPacket)
            .build()

        gatt?.let {
            val writeCharacteristic = it.getService(SERVICE_UUID)
                .getCharacteristic(WRITE_CHARACTERISTIC)
            writeCharacteristic.value = packet.toByteArray()
            // WRITE_TYPE_DEFAULT asks for an acknowledged write rather than one with no response.
            writeCharacteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            val writeSuccess = it.writeCharacteristic(writeCharacteristic)
            Timber.d(
                "Writing characteristic in sendRouteChunkData() %s",
                (if (writeSuccess) "succeeded" else "failed")
            )
            if (!writeSuccess) failSend(it)
        }
        return false
    }

    // A write the stack rejects gets no callback, so the connection is closed and the send fails.
    private fun failSend(gatt: BluetoothGatt) {
        // Disconnecting and closing releases the client. Clearing route stops a later service
        // discovery from starting the send again.
        gatt.disconnect()
        gatt.close()
        this.gatt = null
        route = null
        listener?.onFailure()
    }

    /**
     * Drops any open GATT client before scanning and does nothing more when there is no adapter or
     * it is off. Results arrive in scanCallback.
     */
    fun startBluetoothScan() {
        gatt?.disconnect()
        gatt?.close()
        if (bluetoothAdapter == null || bluetoothAdapter?.isEnabled == false) {
            return
        }
        bluetoothScanner?.startScan(scanCallback)
    }

    fun stopBluetoothScan() {
        if (bluetoothAdapter == null || bluetoothAdapter?.isEnabled == false) {
            return
        }
        // stopScan is called only while the adapter reports STATE_ON.
        if (bluetoothAdapter?.state == BluetoothAdapter.STATE_ON) {
            bluetoothScanner?.stopScan(scanCallback)
        }
    }

    /**
     * Saves the name, closes any previous client and opens a new one with autoConnect off. The
     * return value says only whether connectGatt gave a client; the link itself is reported later
     * through onConnectionStateChange. The early return checks the scan list, not the device
     * passed in.
     */
    fun connectToGattServer(device: BluetoothDevice): Boolean {
        if (devices.isEmpty()) {
            Timber.w("No devices to connect to.")
            return false
        }
        val deviceName = device.name
        saveDevice(deviceName)
        gatt?.disconnect()
        gatt?.close()
        // From API 23 the LE transport is requested explicitly. Older versions use the overload
        // without a transport.
        gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
        } else {
            device.connectGatt(context, false, gattCallback)
        }
        return gatt != null
    }

    /**
     * Accepts a result when the device name contains a fixed substring or the advertised UUIDs
     * include PARCEL_SERVICE_UUID, and drops results with no name. Any match sets available, even
     * for a device already listed.
     */
    private val scanCallback: ScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            if (result == null) return
            val name = result.device?.name ?: return
            val uuids = result.scanRecord?.serviceUuids
            if (name.contains("ZENEC_A10T") || uuids?.contains(PARCEL_SERVICE_UUID) == true) {
                available = true
                val device = FoundBluetoothDevice(result.device)
                // Skips duplicates both by FoundBluetoothDevice equality and by address, so
                // repeated advertisements from one device add a single entry.
                if (devices.contains(device)) return
                for (invertedDevice in devices) {
                    if (invertedDevice.bluetoothDevice.address == result.device?.address) {
                        return
                    }
                }
                devices.add(device)
                Timber.d("Found bluetooth device: $name.")
            }
        }
    }

    /**
     * On connect, cancels pending retries and starts service discovery. On disconnect, releases
     * the client. Once attempts has reached MAX_ATTEMPTS it also cancels retries, and only for
     * status 22 or 133 does it notify onFailure. Any other state is ignored.
     */
    fun handleGattOnConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                Timber.d("Connected to GATT server.")
                // clear any unfinished tasks that might be waiting for the
                // time to elapse
                retryConnectHandler.removeCallbacksAndMessages(null)
                gatt.discoverServices()
            }
            BluetoothProfile.STATE_DISCONNECTED -> {
                Timber.w("Disconnected from GATT server.")
                gatt.disconnect()
                gatt.close()
                this.gatt = null
                // Also stop the connection attempts once the maximum is reached
                if (attempts >= MAX_ATTEMPTS) {
                    Timber.d("Stopped at connection attempt: %s", attempts)
                    retryConnectHandler.removeCallbacksAndMessages(null)
                    if (status == 22 || status == 133) {
                        Timber.d("Now showing error message")
                        listener?.onFailure()
                    }
                }
            }
        }
    }

    /**
     * Begins a send only when a route is pending: it serializes the route and resets both chunk
     * counters before the MTU request leads on to onMtuChanged.
     */
    fun handleGattOnServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        if (route != null) {
            totalRouteData = route?.toByteArray() ?: byteArrayOf()
            chunkOffset = 0
            lastPacketId = 0
            // request a larger MTU; notifications are enabled once it has changed
            gatt.requestMtu(512)
        }
    }

    /**
     * Sends the first chunk whatever the status of the descriptor write.
     */
    fun handleGattOnDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        sendRouteChunkData()
    }

    /**
     * Each notification holds a Packet whose data is a RouteReply; if either is malformed,
     * parseFrom throws inside this GATT callback. A reply whose ID matches lastPacketId ends the
     * exchange, and any other ID triggers the next chunk.
     */
    fun handleGattOnCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        val packet = Packet.parseFrom(characteristic.value)
        val routeReply = RouteReply.parseFrom(packet.data)
        val success = routeReply.success
        // Example with three chunks: reply 1 sends chunk 2, reply 2 sends chunk 3, and reply 3
        // closes the connection and reports success or failure.
        if (packet.packetID == lastPacketId) {
            gatt?.disconnect()
            gatt?.close()
            gatt = null
            route = null
            Timber.d("Proto reply from GATT server success: $success.")
            if (success) {
                listener?.onSuccessResponseReceived()
            } else {
                listener?.onFailure()
            }
        } else {
            sendRouteChunkData()
        }
    }

    /**
     * Starts scanning and registers for adapter connection-state and on/off broadcasts;
     * stopListeningForBluetoothChanges undoes both.
     */
    fun listenForBluetoothChanges() {
        startBluetoothScan()

        val bluetoothFilter = IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(bluetoothReceiver, bluetoothFilter)
        registered = true
    }

    fun stopListeningForBluetoothChanges() {
        stopBluetoothScan()

        if (registered) context.unregisterReceiver(bluetoothReceiver)
        registered = false
    }

    /**
     * An adapter disconnect or turn-off clears devices and both flags, and a disconnect also stops
     * the scan. Turning on clears the list and restarts the scan so it refills.
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // check if the bluetooth adapter has changed, meaning it's been enabled or disabled
            when (intent.action) {
                BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED -> when (
                    intent.getIntExtra(
                        BluetoothAdapter.EXTRA_CONNECTION_STATE,
                        BluetoothAdapter.STATE_DISCONNECTED
                    )
                ) {
                    BluetoothAdapter.STATE_DISCONNECTED -> {
                        stopBluetoothScan()
                        available = false
                        connected = false
                        devices.clear()
                    }
                }
                BluetoothAdapter.ACTION_STATE_CHANGED -> when (
                    intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.STATE_OFF
                    )
                ) {
                    BluetoothAdapter.STATE_ON -> {
                        // reset the available variable
                        // and start bluetooth scanning
                        // now that bluetooth has been turned (back) on
                        available = false
                        devices.clear()
                        startBluetoothScan()
                    }
                    BluetoothAdapter.STATE_OFF -> {
                        available = false
                        connected = false
                        devices.clear()
                    }
                }
            }
        }
    }

    /**
     * True only when the adapter is enabled, the system reports BLE support, and a match has been
     * seen since the last reset. `and` does not short-circuit, so all three values are evaluated.
     */
    fun isAvailable(): Boolean {
        val bluetoothLeSupported = context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        return bluetoothEnabled and bluetoothLeSupported and available
    }

    /**
     * Wraps a single waypoint in a Route. The address is set only when it is non-null, so
     * otherwise the proto default stays.
     */
    fun sendAddress(
        device: BluetoothDevice,
        name: String,
        address: String?,
        latitude: Double,
        longitude: Double,
        listener: RouteListener
    ) {
        // create route builder
        val routeBuilder: Route.Builder = Route.newBuilder()
        val waypointBuilder: Waypoint.Builder = Waypoint.newBuilder()
        if (address != null) {
            waypointBuilder.address = address
        }
        waypointBuilder.setLatitude(latitude)
        waypointBuilder.setLongitude(longitude)
        waypointBuilder.name = name
        val route = routeBuilder.addWaypoints(waypointBuilder.build())
            .build()
        sendRouteToDevice(device, route, listener)
    }

    /*
     * Send route to device, also registering listener that will be notified of state changes
     */
    fun sendRouteToDevice(device: BluetoothDevice, route: Route, listener: RouteListener) {
        // Stores the listener used by every later callback of this send; a second call replaces
        // it.
        this.listener = listener
        attempts = 0
        // Retries every RETRY_INTERVAL until MAX_ATTEMPTS, or until a connect clears the pending
        // callbacks.
        retryConnectHandler.post(object : Runnable {
            override fun run() {
                // Each run makes one attempt and schedules itself again after RETRY_INTERVAL. With
                // 5 attempts 2000 ms apart, attempts fall at about 0, 2, 4, 6 and 8 seconds, and
                // the run at 10 seconds stops.
                if (attempts < MAX_ATTEMPTS) {
                    attempts++
                    Timber.d("Connection attempt: %s", attempts)
                    connectToGattServer(device)
                    retryConnectHandler.postDelayed(this, RETRY_INTERVAL)
                }
            }
        })
        // handleGattOnServicesDiscovered serializes this route. failSend and the final reply clear
        // it.
        this.route = route

        // note: we don't know if send actually failed until read reply from device
        listener.onSuccess()
    }

    /**
     * Returns true if the Bluetooth adapter is enabled, false otherwise.
     */
    private val bluetoothEnabled: Boolean
        get() = (if (bluetoothAdapter != null && bluetoothAdapter?.isEnabled == true) {
            bluetoothAdapter
        } else {
            null
        }) != null

    /**
     * Copies the scanned devices in discovery order; later scan results do not change the returned
     * array.
     */
    fun getAvailableDevices(): Array<BluetoothDevice?> {
        return Array(devices.size) { i ->
            devices[i].bluetoothDevice
        }
    }

    private fun saveDevice(deviceName: String?) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // commit() writes synchronously before returning.
        prefs.edit().putString("ble_nav_device", deviceName).commit()
    }

    /**
     * Returns the first scanned device whose name equals the saved name, or null when none
     * matches.
     */
    fun getSavedDeviceIfAvailable(): BluetoothDevice? {
        var deviceToReturn: BluetoothDevice? = null
        for (device in getAvailableDevices()) {
            if (device?.name == savedDeviceName) {
                deviceToReturn = device
                break
            }
        }
        return deviceToReturn
    }

    fun hasSavedDeviceName(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Checks only that the key exists, not whether that device is currently in the scan list.
        return prefs.contains("ble_nav_device")
    }

    fun removeSavedDeviceName() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit().remove("ble_nav_device").commit()
    }

    companion object {
        private const val PROTO_PACKET_BYTES = 7
        private const val MTU = 182
        /**
         * 182 - 7 = 175 data bytes per chunk.
         */
        private const val BLE_PACKET_CONTENT_LENGTH = MTU - PROTO_PACKET_BYTES
    }
}
