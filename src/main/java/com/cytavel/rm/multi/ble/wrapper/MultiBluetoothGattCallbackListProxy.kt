/*
 * Sends each GATT callback on to a list of registered BleGattListener objects, so one
 * BluetoothGattCallback can serve many listeners. Listeners join through addProxy. They leave
 * through removeProxy or removeProxyWithType, or automatically once isEnabled returns false during
 * a dispatch. Each override calls the base implementation and then passes the same arguments to
 * each enabled listener through safeForEach, in registration order. All list changes and
 * dispatches lock on the class object, so every instance of this proxy shares one monitor.
 */
package com.cytavel.rm.multi.ble.wrapper

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import com.cytavel.rm.multi.ble.RideBluetoothLog
import com.cytavel.rm.multi.ble.log.BluetoothLogger
import kotlin.reflect.KClass

internal class MultiBluetoothGattCallbackListProxy : BluetoothGattCallback() {
    /**
     * Keeps registration order, which is also the order in which listeners are called; addProxy
     * keeps the entries distinct by equals.
     */
    private val proxy: MutableList<BleGattListener> = mutableListOf()

    /**
     * Reads the count without taking the lock, and the count includes disabled listeners that no
     * dispatch has pruned yet.
     */
    fun size() = proxy.size

    fun addProxy(proxy: BleGattListener) {
        // A listener that is already disabled is never registered, and this check runs before the
        // lock is taken.
        if (!proxy.isEnabled()) return
        synchronized(MultiBluetoothGattCallbackListProxy::class.java) {
            RideBluetoothLog.debug("RideBluetooth", "addProxy: start ${proxy.javaClass} ${this.proxy.size}")
            // Adding a listener equal to one already present does nothing, so adding it twice does
            // not lead to double delivery.
            if (!this.proxy.contains(proxy)) {
                this.proxy.add(proxy)
                RideBluetoothLog.debug("RideBluetooth", "addProxy: end ${proxy.javaClass}  ${this.proxy.size}")
            }
        }
    }

    fun removeProxy(proxy: BleGattListener) {
        if (this.proxy.isEmpty()) return
        synchronized(MultiBluetoothGattCallbackListProxy::class.java) {
            val iterator = this.proxy.iterator()
            while (iterator.hasNext()) {
                val element = iterator.next()
                // Matches by equals and stops at the first match; addProxy keeps duplicates out,
                // so one removal is enough.
                if (element == proxy) {
                    iterator.remove()
                    break
                }
            }
        }
    }

    fun removeProxyWithType(clazz: KClass<out BleGattListener>) {
        if (proxy.isEmpty()) return
        synchronized(MultiBluetoothGattCallbackListProxy::class.java) {
            val iterator = proxy.iterator()
            while (iterator.hasNext()) {
                val element = iterator.next()
                // Compares exact runtime classes, so a subclass of clazz does not match, and only
                // the first listener of that class is removed.
                if (element::class == clazz) {
                    iterator.remove()
                    break
                }
            }
        }
    }


    /**
     * Listeners that have become disabled are dropped here during dispatch, so they stop receiving
     * callbacks without an explicit remove. Callbacks run while the lock is held, over a copy of the
     * list, so a listener may remove itself (or add another) from inside its callback.
     */
    protected fun safeForEach(itAction: (BleGattListener) -> Unit) {
        synchronized(MultiBluetoothGattCallbackListProxy::class.java) {
            // Iterating a snapshot lets the remove below, or a listener that changes the list from
            // its callback, run without a ConcurrentModificationException.
            for (element in proxy.toList()) {
                if (element.isEnabled()) {
                    itAction(element)
                } else {
                    // Pruning happens only when a callback arrives, so size still counts a
                    // disabled listener until the next dispatch.
                    proxy.remove(element)
                }
            }
        }
    }

    override fun onCharacteristicChanged(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic
    ) {
        // Each override runs the base callback first and then passes the unchanged arguments to
        // every enabled listener.
        super.onCharacteristicChanged(gatt, characteristic)
        RideBluetoothLog.debug("RideBluetooth", "onCharacteristicChanged: ")
        // Taking the same class monitor again inside safeForEach is allowed because JVM monitors
        // are reentrant, and this outer block adds no further exclusion.
        synchronized(MultiBluetoothGattCallbackListProxy::class.java) {
            safeForEach { it.onCharacteristicChanged(gatt, characteristic) }
        }
    }

    override fun onCharacteristicRead(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        super.onCharacteristicRead(gatt, characteristic, status)
        BluetoothLogger.log("onCharacteristicRead: status:$status")
        safeForEach { it.onCharacteristicRead(gatt, characteristic, status) }
    }

    override fun onCharacteristicWrite(
        gatt: BluetoothGatt,
        characteristic: BluetoothGattCharacteristic,
        status: Int
    ) {
        super.onCharacteristicWrite(gatt, characteristic, status)
        BluetoothLogger.log("onCharacteristicWrite: status:$status")
        safeForEach { it.onCharacteristicWrite(gatt, characteristic, status) }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        super.onConnectionStateChange(gatt, status, newState)
        safeForEach { it.onConnectionStateChange(gatt, status, newState) }
    }

    override fun onDescriptorRead(
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        super.onDescriptorRead(gatt, descriptor, status)
        safeForEach { it.onDescriptorRead(gatt, descriptor, status) }
    }

    override fun onDescriptorWrite(
        gatt: BluetoothGatt,
        descriptor: BluetoothGattDescriptor,
        status: Int
    ) {
        super.onDescriptorWrite(gatt, descriptor, status)
        safeForEach { it.onDescriptorWrite(gatt, descriptor, status) }
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        super.onMtuChanged(gatt, mtu, status)
        BluetoothLogger.log("onMtuChanged: $mtu --- $status ")
        safeForEach { it.onMtuChanged(gatt, mtu, status) }
    }

    override fun onPhyRead(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) {
        super.onPhyRead(gatt, txPhy, rxPhy, status)
        safeForEach { it.onPhyRead(gatt, txPhy, rxPhy, status) }
    }

    override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) {
        super.onPhyUpdate(gatt, txPhy, rxPhy, status)
        safeForEach { it.onPhyUpdate(gatt, txPhy, rxPhy, status) }
    }

    override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
        super.onReadRemoteRssi(gatt, rssi, status)
        safeForEach { it.onReadRemoteRssi(gatt, rssi, status) }
    }

    override fun onReliableWriteCompleted(gatt: BluetoothGatt, status: Int) {
        super.onReliableWriteCompleted(gatt, status)
        safeForEach { it.onReliableWriteCompleted(gatt, status) }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        super.onServicesDiscovered(gatt, status)

        RideBluetoothLog.debug("RideBluetooth", "onServicesDiscovered: ")
        safeForEach { it.onServicesDiscovered(gatt, status) }
    }
}
