/*
 * Defines the callbacks that a connection's proxy forwards, with empty defaults, so a listener
 * overrides only the events it waits for.
 */
package com.cytavel.rm.lite.ble.wrapper

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor

/**
 * One subscriber of [LiteBluetoothGattCallbackListProxy]: every callback does nothing unless
 * overridden; a listener that is not [isActive] gets no callbacks.
 */
interface BluetoothGattListener {

    /**
     * Read by the proxy on every dispatch; overriding it to false mutes the listener without
     * removing it.
     */
    val isActive: Boolean
        get() = true

    fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {}

    fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {}

    fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {}

    fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {}

    fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {}

    /**
     * Carries no status, unlike the read and write callbacks.
     */
    fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {}

    fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {}
}
