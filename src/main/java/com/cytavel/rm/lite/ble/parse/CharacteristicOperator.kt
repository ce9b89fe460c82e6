/*
 * Runs single GATT operations for the lite connection: it registers a one-off listener on the
 * shared callback proxy, starts the Android call, and finishes when the matching callback arrives.
 * Every listener goes through add and remove, which track proxy and listener pairs so that release
 * can unhook whatever is left, such as the notification listener, which never removes itself.
 * enableNotify suspends and returns a code, readCharacteristic answers through its callback, and
 * enableNotification feeds each change through the shared PacketParser to the event sender.
 */
package com.cytavel.rm.lite.ble.parse

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import com.cytavel.rm.lite.ble.connector.LiteRideBleConnector
import com.cytavel.rm.lite.ble.coroutine.resumeSafely
import com.cytavel.rm.lite.ble.event.LiteRideBluetoothGlobalEvent
import com.cytavel.rm.lite.ble.event.RideBluetoothEventSender
import com.cytavel.rm.lite.ble.model.LiteRideBluetoothReadResult
import com.cytavel.rm.lite.ble.model.LiteRideBluetoothReadState
import com.cytavel.rm.lite.ble.packet.HexUtils
import com.cytavel.rm.lite.ble.parse.protocol.PacketParser
import com.cytavel.rm.lite.ble.wrapper.BluetoothGattListener
import com.cytavel.rm.lite.ble.wrapper.LiteBluetoothGattCallbackListProxy
import java.util.UUID
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Reads a characteristic, and turns on its notifications, on the connection handed in; changed
 * values are parsed by [PacketParser] and posted as CHARACTERISTIC_CHANGED events. [release] drops
 * every listener it added.
 */
@SuppressLint("MissingPermission")
internal class CharacteristicOperator : LiteBleGattOperation {

    /**
     * One parser is shared by every notification listener of this operator; enableNotification and
     * release reset it.
     */
    private val packetParser = PacketParser()

    /**
     * Pairs still registered; every access locks on the list itself, since listeners remove
     * themselves from inside GATT callbacks.
     */
    private val added = mutableListOf<Pair<LiteBluetoothGattCallbackListProxy, BluetoothGattListener>>()

    /**
     * A malformed UUID string makes UUID.fromString throw IllegalArgumentException, which becomes
     * null, the same answer as a missing service or characteristic.
     */
    private fun find(gatt: BluetoothGatt, serviceUuid: String, characteristicUuid: String): BluetoothGattCharacteristic? =
        try {
            gatt.getService(UUID.fromString(serviceUuid))?.getCharacteristic(UUID.fromString(characteristicUuid))
        } catch (e: IllegalArgumentException) {
            null
        }

    private fun add(proxy: LiteBluetoothGattCallbackListProxy, listener: BluetoothGattListener) {
        // The pair is recorded before the proxy sees the listener, so release can find anything
        // that might already be receiving callbacks.
        synchronized(added) { added.add(proxy to listener) }
        proxy.addProxy(listener)
    }

    private fun remove(proxy: LiteBluetoothGattCallbackListProxy, listener: BluetoothGattListener) {
        // Pair equality compares the listener with equals, and these anonymous listeners use
        // identity, so only the exact registration is dropped; removing one twice does nothing.
        synchronized(added) { added.remove(proxy to listener) }
        proxy.removeProxy(listener)
    }

    /**
     * Writes the client configuration descriptor that turns notifications (or indications) on.
     */
    private fun turnOnNotification(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        descriptorUuid: UUID
    ): BluetoothGattDescriptor? {
        // Local notification is switched on first; any step that fails returns null without
        // writing, so the caller can finish at once.
        if (!gatt.setCharacteristicNotification(characteristic, true)) return null
        val descriptor = characteristic.getDescriptor(descriptorUuid) ?: return null
        // Indication wins when the characteristic offers it, even if plain notification is offered
        // too.
        descriptor.value =
            if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE != 0)
                BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
            else BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        return if (gatt.writeDescriptor(descriptor)) descriptor else null
    }

    override suspend fun enableNotify(
        gatt: BluetoothGatt,
        callbackListProxy: LiteBluetoothGattCallbackListProxy,
        serviceUuid: String,
        characteristicUuid: String,
        descriptorUuid: String,
        callback: (success: Boolean) -> Unit
    ): Int = suspendCancellableCoroutine { cont ->
        val characteristic = find(gatt, serviceUuid, characteristicUuid)
        // An unknown service or characteristic resolves with CODE_MINUS_2, set apart from the
        // CODE_MINUS_1 used for every failure after the characteristic is found.
        if (characteristic == null) {
            callback(false)
            cont.resumeSafely(LiteRideBleConnector.CODE_MINUS_2)
            return@suspendCancellableCoroutine
        }
        // A descriptor id that is not a valid UUID falls back to the standard 0x2902 configuration
        // descriptor.
        val descriptorId = try {
            UUID.fromString(descriptorUuid)
        } catch (e: IllegalArgumentException) {
            CLIENT_CHARACTERISTIC_CONFIG
        }
        val listener = object : BluetoothGattListener {
            override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
                // Matching is by the descriptor's characteristic, so any descriptor write on that
                // characteristic completes this call.
                if (descriptor?.characteristic?.uuid != characteristic.uuid) return
                remove(callbackListProxy, this)
                val success = status == BluetoothGatt.GATT_SUCCESS
                callback(success)
                cont.resumeSafely(if (success) LiteRideBleConnector.CODE_ZERO else LiteRideBleConnector.CODE_MINUS_1)
            }
        }
        // Registered before the write starts, so a write callback that arrives quickly is not
        // missed.
        add(callbackListProxy, listener)
        // The write never started, so no callback will come; the listener is removed and the call
        // fails here.
        if (turnOnNotification(gatt, characteristic, descriptorId) == null) {
            remove(callbackListProxy, listener)
            callback(false)
            cont.resumeSafely(LiteRideBleConnector.CODE_MINUS_1)
        }
    }

    override fun readCharacteristic(
        gatt: BluetoothGatt,
        callbackListProxy: LiteBluetoothGattCallbackListProxy,
        serviceUuid: String,
        characteristicUuid: String,
        callback: (result: LiteRideBluetoothReadResult) -> Unit
    ) {
        val characteristic = find(gatt, serviceUuid, characteristicUuid)
        // Missing characteristics and ones without the read property are NOT_SUPPORT, and nothing
        // is sent to the device.
        if (characteristic == null || characteristic.properties and BluetoothGattCharacteristic.PROPERTY_READ == 0) {
            callback(LiteRideBluetoothReadResult(LiteRideBluetoothReadState.NOT_SUPPORT, uuid = characteristicUuid))
            return
        }
        val listener = object : BluetoothGattListener {
            override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
                // UUID.toString is lower case, so the caller's id must be in canonical
                // 36-character form, in either case; for example
                // 0000FFF1-0000-1000-8000-00805F9B34FB matches.
                if (characteristic?.uuid?.toString() != characteristicUuid.lowercase()) return
                remove(callbackListProxy, this)
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // Success carries the value as hex text from HexUtils.
                    callback(
                        LiteRideBluetoothReadResult(
                            LiteRideBluetoothReadState.SUCCESS, status, characteristicUuid,
                            HexUtils.toHexString(characteristic.value)
                        )
                    )
                } else {
                    callback(LiteRideBluetoothReadResult(LiteRideBluetoothReadState.FAILED, status, characteristicUuid))
                }
            }
        }
        add(callbackListProxy, listener)
        // A read that could not be queued fails with no status, and the listener is taken off
        // again.
        if (!gatt.readCharacteristic(characteristic)) {
            remove(callbackListProxy, listener)
            callback(LiteRideBluetoothReadResult(LiteRideBluetoothReadState.FAILED, uuid = characteristicUuid))
        }
    }

    /**
     * Turns notifications on and posts each changed value, parsed, as CHARACTERISTIC_CHANGED.
     */
    fun enableNotification(
        gatt: BluetoothGatt,
        callbackProxy: LiteBluetoothGattCallbackListProxy,
        serviceId: String,
        characteristicId: String
    ) {
        // Returns silently when the characteristic is missing; nothing is registered then.
        val characteristic = find(gatt, serviceId, characteristicId) ?: return
        // The reset comes before the listener is added, so it happens before any notification of
        // this subscription is parsed.
        packetParser.reset()
        add(callbackProxy, object : BluetoothGattListener {
            override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
                // Notifications for other characteristics on the same connection, and ones without
                // a gatt, are ignored.
                if (gatt == null || characteristic?.uuid?.toString() != characteristicId.lowercase()) return
                try {
                    // The event repeats the service and characteristic ids as the caller passed
                    // them, together with the device address when the gatt has a device.
                    packetParser.parse(gatt, characteristic) { data, _ ->
                        RideBluetoothEventSender.post(
                            LiteRideBluetoothGlobalEvent.CHARACTERISTIC_CHANGED,
                            address = gatt.device?.address,
                            serviceId = serviceId,
                            characteristicId = characteristicId,
                            readData = data
                        )
                    }
                } catch (e: Exception) {
                    // A packet that fails its CRC or length check is dropped.
                }
            }
        })
        // The result is not checked; the listener stays registered until release either way.
        turnOnNotification(gatt, characteristic, CLIENT_CHARACTERISTIC_CONFIG)
    }

    override fun getDescription(): String = "CharacteristicOperator"

    override fun release() {
        // The list is copied and cleared under the lock, and the proxies are called only after the
        // lock is released.
        val all = synchronized(added) { added.toList().also { added.clear() } }
        all.forEach { (proxy, listener) -> proxy.removeProxy(listener) }
        packetParser.reset()
    }

    companion object {
        /**
         * The standard Client Characteristic Configuration descriptor, 0x2902 on the Bluetooth
         * base UUID.
         */
        val CLIENT_CHARACTERISTIC_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
