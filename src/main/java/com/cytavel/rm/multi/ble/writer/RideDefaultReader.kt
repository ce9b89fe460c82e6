package com.cytavel.rm.multi.ble.writer

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import com.cytavel.rm.multi.ble.RideBluetoothLog
import com.cytavel.rm.multi.ble.coroutine.resumeSafely
import com.cytavel.rm.multi.ble.event.MultiRideBluetoothGlobalEvent
import com.cytavel.rm.multi.ble.event.RideBluetoothEventSender
import com.cytavel.rm.multi.ble.model.RideBluetoothReadResult
import com.cytavel.rm.multi.ble.model.RideBluetoothReadState
import com.cytavel.rm.multi.ble.packet.CheckedData
import com.cytavel.rm.multi.ble.packet.Packet
import com.cytavel.rm.multi.ble.packet.PacketSplitter
import com.cytavel.rm.multi.ble.parser.MultiPacketParser
import com.cytavel.rm.multi.ble.parser.NewDataParser
import com.cytavel.rm.multi.ble.wrapper.BleGattAdapter
import com.cytavel.rm.multi.ble.wrapper.BleGattListener
import com.cytavel.rm.multi.ble.wrapper.MultiBluetoothGattCallbackListProxy
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID

/**
 * GATT reads, writes and notifications on the connection handed in. Reads come back framed
 * ([Packet]s, merged by [MultiPacketParser]); writes are split into packets by [PacketSplitter] and
 * sent one by one, each waiting for its write callback; notified values are parsed by
 * [NewDataParser] and posted as CHARACTERISTIC_CHANGED. [reset] drops every listener it added.
 */
@SuppressLint("MissingPermission")
internal class RideDefaultReader {

    private val multiPacketParser = MultiPacketParser()

    private val added = mutableListOf<Pair<MultiBluetoothGattCallbackListProxy, BleGattListener>>()

    private fun find(gatt: BluetoothGatt, serviceId: String, characteristicId: String): BluetoothGattCharacteristic? =
        try {
            gatt.getService(UUID.fromString(serviceId))?.getCharacteristic(UUID.fromString(characteristicId))
        } catch (e: IllegalArgumentException) {
            null
        }

    private fun add(proxy: MultiBluetoothGattCallbackListProxy, listener: BleGattListener) {
        synchronized(added) { added.add(proxy to listener) }
        proxy.addProxy(listener)
    }

    private fun remove(proxy: MultiBluetoothGattCallbackListProxy, listener: BleGattListener) {
        synchronized(added) { added.remove(proxy to listener) }
        proxy.removeProxy(listener)
    }

    fun reset() {
        val all = synchronized(added) { added.toList().also { added.clear() } }
        all.forEach { (proxy, listener) -> proxy.removeProxy(listener) }
        multiPacketParser.reset()
    }

    fun read(
        gatt: BluetoothGatt?,
        proxy: MultiBluetoothGattCallbackListProxy,
        serviceId: String,
        characteristicId: String,
        callback: (RideBluetoothReadResult) -> Unit
    ) {
        val characteristic = gatt?.let { find(it, serviceId, characteristicId) }
        if (gatt == null || characteristic == null ||
            characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ == 0
        ) {
            callback(RideBluetoothReadResult(RideBluetoothReadState.NOT_SUPPORT, uuid = characteristicId))
            return
        }
        val listener = object : BleGattAdapter() {
            override fun onCharacteristicRead(gatt: BluetoothGatt?, changed: BluetoothGattCharacteristic?, status: Int) {
                if (changed?.uuid != characteristic.uuid) return
                if (gatt == null || status != BluetoothGatt.GATT_SUCCESS) {
                    remove(proxy, this)
                    callback(RideBluetoothReadResult(RideBluetoothReadState.FAILED, status, characteristicId))
                    return
                }
                try {
                    // Asks for the next packet itself until the last one has come in.
                    multiPacketParser.parsePacket(gatt, changed) { value, _ ->
                        remove(proxy, this)
                        callback(
                            if (value != null) RideBluetoothReadResult(RideBluetoothReadState.SUCCESS, status, characteristicId, value)
                            else RideBluetoothReadResult(RideBluetoothReadState.FAILED, status, characteristicId)
                        )
                    }
                } catch (e: Exception) {
                    RideBluetoothLog.debug("read: bad packet ${e.message}")
                    remove(proxy, this)
                    multiPacketParser.reset()
                    callback(RideBluetoothReadResult(RideBluetoothReadState.FAILED, status, characteristicId))
                }
            }
        }
        multiPacketParser.reset()
        add(proxy, listener)
        if (!gatt.readCharacteristic(characteristic)) {
            remove(proxy, listener)
            callback(RideBluetoothReadResult(RideBluetoothReadState.FAILED, uuid = characteristicId))
        }
    }

    /**
     * Writes the hex [data] as packets; a failed or timed-out packet restarts the whole write, up to
     * [WRITE_ATTEMPTS] times. [listener] gets whether all packets were written.
     */
    suspend fun writeWithRetry(
        gatt: BluetoothGatt?,
        proxy: MultiBluetoothGattCallbackListProxy,
        serviceId: String,
        characteristicId: String,
        data: String,
        listener: (Boolean) -> Unit
    ) {
        val characteristic = gatt?.let { find(it, serviceId, characteristicId) }
        val packets = try {
            PacketSplitter.split(CheckedData(data))
        } catch (e: Exception) {
            null
        }
        if (gatt == null || characteristic == null || packets.isNullOrEmpty()) {
            listener(false)
            return
        }
        repeat(WRITE_ATTEMPTS) {
            if (packets.all { writePacket(gatt, proxy, characteristic, it.toBytes()) }) {
                listener(true)
                return
            }
        }
        listener(false)
    }

    private suspend fun writePacket(
        gatt: BluetoothGatt,
        proxy: MultiBluetoothGattCallbackListProxy,
        characteristic: BluetoothGattCharacteristic,
        bytes: ByteArray
    ): Boolean = withTimeoutOrNull(WRITE_TIMEOUT) {
        suspendCancellableCoroutine<Boolean> { cont ->
            val listener = object : BleGattAdapter() {
                override fun onCharacteristicWrite(gatt: BluetoothGatt?, written: BluetoothGattCharacteristic?, status: Int) {
                    if (written?.uuid != characteristic.uuid) return
                    remove(proxy, this)
                    cont.resumeSafely(status == BluetoothGatt.GATT_SUCCESS)
                }
            }
            add(proxy, listener)
            cont.invokeOnCancellation { remove(proxy, listener) }
            characteristic.value = bytes
            if (!gatt.writeCharacteristic(characteristic)) {
                remove(proxy, listener)
                cont.resumeSafely(false)
            }
        }
    } ?: false

    /**
     * Turns notifications on and posts each changed value, parsed, as CHARACTERISTIC_CHANGED.
     */
    fun enableNotification(
        gatt: BluetoothGatt?,
        proxy: MultiBluetoothGattCallbackListProxy,
        serviceId: String,
        characteristicId: String
    ) {
        gatt ?: return
        val characteristic = find(gatt, serviceId, characteristicId) ?: return
        add(proxy, object : BleGattAdapter() {
            override fun onCharacteristicChanged(gatt: BluetoothGatt?, changed: BluetoothGattCharacteristic?) {
                if (changed?.uuid != characteristic.uuid) return
                try {
                    RideBluetoothEventSender.sendEvent(
                        MultiRideBluetoothGlobalEvent.CHARACTERISTIC_CHANGED,
                        address = gatt?.device?.address,
                        serviceId = serviceId,
                        characteristicId = characteristicId,
                        readBytes = NewDataParser.parse(changed)
                    )
                } catch (e: Exception) {
                    // A frame that fails its CRC or length check is dropped.
                }
            }
        })
        if (!gatt.setCharacteristicNotification(characteristic, true)) return
        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) ?: return
        descriptor.value =
            if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0)
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            else BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        gatt.writeDescriptor(descriptor)
    }

    /**
     * Turns notifications off again, on this side and on the device.
     */
    fun disableNotification(gatt: BluetoothGatt?, serviceId: String, characteristicId: String) {
        gatt ?: return
        val characteristic = find(gatt, serviceId, characteristicId) ?: return
        if (!gatt.setCharacteristicNotification(characteristic, false)) return
        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) ?: return
        descriptor.value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
        gatt.writeDescriptor(descriptor)
    }

    companion object {
        const val WRITE_ATTEMPTS = 3
        const val WRITE_TIMEOUT = 3_000L
        val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
