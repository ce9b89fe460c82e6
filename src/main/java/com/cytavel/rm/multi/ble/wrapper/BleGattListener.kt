/*
 * Declares a receiver for Bluetooth GATT client events with nullable gatt, characteristic and
 * descriptor arguments. Every event method has an empty default body, so an implementer overrides
 * only the events it handles.
 */
package com.cytavel.rm.multi.ble.wrapper

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

interface BleGattListener {
    /**
     * This is the only member without a default body, so each implementer must report whether it
     * currently wants events; BleGattAdapter does this with an atomic flag.
     */
    fun isEnabled(): Boolean

    fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {}
    fun onPhyUpdate(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {}
    fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {}
    fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {}
    fun onDescriptorRead(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {}
    fun onReliableWriteCompleted(gatt: BluetoothGatt?, status: Int) {}
    fun onReadRemoteRssi(gatt: BluetoothGatt?, rssi: Int, status: Int) {}
    fun onPhyRead(gatt: BluetoothGatt?, txPhy: Int, rxPhy: Int, status: Int) {}
    fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {}
    fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {}
    fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {}
    fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {}
}
