/*
 * Fans the single BluetoothGattCallback of a connection out to many listeners, so that separate
 * operations can each wait for their own event. Listeners are kept in a copy-on-write list, which
 * lets callbacks add or remove listeners during dispatch without a
 * ConcurrentModificationException.
 */
package com.cytavel.rm.lite.ble.wrapper

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The one GATT callback of a connection: hands each event to every active listener added with
 * [addProxy]. Listeners may remove themselves while they are being called.
 */
class LiteBluetoothGattCallbackListProxy : BluetoothGattCallback() {

    private val listeners = CopyOnWriteArrayList<BluetoothGattListener>()

    fun addProxy(listener: BluetoothGattListener) {
        // Adding the same listener twice leaves one entry, so it is never called twice for one
        // event.
        listeners.addIfAbsent(listener)
    }

    fun removeProxy(listener: BluetoothGattListener) {
        // Removing a listener that is not present does nothing.
        listeners.remove(listener)
    }

    private inline fun dispatch(action: (BluetoothGattListener) -> Unit) {
        // filter builds its list before any listener runs, so a listener removed by an earlier one
        // in the same dispatch still gets this event.
        listeners.filter { it.isActive }.forEach(action)
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) =
        dispatch { it.onConnectionStateChange(gatt, status, newState) }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) =
        dispatch { it.onServicesDiscovered(gatt, status) }

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) =
        dispatch { it.onMtuChanged(gatt, mtu, status) }

    override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) =
        dispatch { it.onCharacteristicRead(gatt, characteristic, status) }

    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) =
        dispatch { it.onCharacteristicWrite(gatt, characteristic, status) }

    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) =
        dispatch { it.onCharacteristicChanged(gatt, characteristic) }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) =
        dispatch { it.onDescriptorWrite(gatt, descriptor, status) }
}
