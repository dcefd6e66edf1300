// Stand-in for the car's navigation unit (a Bluetooth LE GATT server these machines lack), played on Robolectric's Bluetooth shadows.
package standin.carunit

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.protobuf.InvalidProtocolBufferException
import com.welsalor.freeontour.routeserver.model.Protocol
import com.welsalor.freeontour.routeserver.protos.RouteProtos.Packet
import com.welsalor.freeontour.routeserver.protos.RouteProtos.Route
import com.welsalor.freeontour.routeserver.protos.RouteProtos.RouteReply
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner

/**
 * A unit that advertises the route service, accepts GATT connections, puts the written packets back
 * together, parses the Route and answers each packet with a RouteReply; it keeps the last route.
 */
class CarUnit(val name: String = "Car unit", val address: String = "0A:1B:2C:3D:4E:5F") {

    /** The last route the unit received whole, or null. */
    var lastRoute: Route? = null
        private set

    private val received = ByteArrayOutputStream()
    private val main = Handler(Looper.getMainLooper())
    private val service = BluetoothGattService(Protocol.SERVICE_UID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(BluetoothGattCharacteristic(Protocol.WRITE_CHARACTERISTIC_UID,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE))
        addCharacteristic(BluetoothGattCharacteristic(Protocol.READ_CHARACTERISTIC_UID,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ).apply {
            addDescriptor(BluetoothGattDescriptor(Protocol.DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
        })
    }

    /** Switches the phone's Bluetooth on, then advertises to the phone's scans, running or to come. */
    fun comeIntoRange(context: Context) {
        val adapter = switchOnBluetooth(context)
        val device = adapter.getRemoteDevice(address)
        Shadow.extract<ShadowBluetoothDevice>(device).apply {
            setName(name)
            setGattConnectionInterceptor { accept(it) }
        }
        val result = ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, SystemClock.elapsedRealtimeNanos())
        val scanner = Shadow.extract<ShadowBluetoothLeScanner>(adapter.bluetoothLeScanner)
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        scanner.addScanResult(result)
    }

    /** Flags, the service's 128-bit UUID (little-endian) and the complete local name. */
    private fun advertisement(): ByteArray {
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(Protocol.SERVICE_UID.leastSignificantBits).putLong(Protocol.SERVICE_UID.mostSignificantBits).array()
        val nameBytes = name.toByteArray()
        return byteArrayOf(2, 0x01, 0x06, 17, 0x07) + uuid + byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes
    }

    /** A new connection from the phone: the unit offers its service and connects a moment later. */
    private fun accept(gatt: BluetoothGatt) {
        val shadowGatt = Shadow.extract<ShadowBluetoothGatt>(gatt)
        shadowGatt.addDiscoverableService(service)
        shadowGatt.allowCharacteristicNotification(service.getCharacteristic(Protocol.READ_CHARACTERISTIC_UID))
        shadowGatt.setGattCallback(Link(shadowGatt, shadowGatt.gattCallback))
        main.post { if (!shadowGatt.isClosed) shadowGatt.notifyConnection(address) }
    }

    /** Appends a packet's data; the last one is parsed as the Route. The reply carries the packet's ID. */
    private fun receive(packet: Packet): Packet {
        if (packet.firstPacket) received.reset()
        packet.data.writeTo(received)
        var success = true
        if (packet.lastPacket) {
            success = try {
                lastRoute = Route.parseFrom(received.toByteArray())
                true
            } catch (e: InvalidProtocolBufferException) {
                false
            }
        }
        val reply = RouteReply.newBuilder().setSuccess(success).build()
        return Packet.newBuilder().setPacketID(packet.packetID).setData(reply.toByteString()).build()
    }

    /**
     * The radio between the phone's GATT client and its callback: the unit sees what the phone writes,
     * and its notifications and a disconnection arrive later, as over the air (none once closed).
     */
    private inner class Link(private val shadowGatt: ShadowBluetoothGatt, private val phone: BluetoothGattCallback) : BluetoothGattCallback() {
        private var notifying = false

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) phone.onConnectionStateChange(gatt, status, newState)
            else later { phone.onConnectionStateChange(gatt, status, newState) }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = phone.onServicesDiscovered(gatt, status)

        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = phone.onMtuChanged(gatt, mtu, status)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            notifying = descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
            phone.onDescriptorWrite(gatt, descriptor, status)
        }

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            phone.onCharacteristicWrite(gatt, characteristic, status)
            if (characteristic.uuid != Protocol.WRITE_CHARACTERISTIC_UID) return
            val reply = receive(Packet.parseFrom(characteristic.value))
            if (notifying) later {
                val read = service.getCharacteristic(Protocol.READ_CHARACTERISTIC_UID)
                read.value = reply.toByteArray()
                phone.onCharacteristicChanged(gatt, read)
            }
        }

        private fun later(block: () -> Unit) {
            main.post { if (!shadowGatt.isClosed) block() }
        }
    }

    companion object {
        /** The phone's side: Bluetooth LE present and the adapter on. */
        fun switchOnBluetooth(context: Context): BluetoothAdapter {
            shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
            val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            shadowOf(adapter).setEnabled(true)
            return adapter
        }
    }
}
