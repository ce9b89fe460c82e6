/*
 * Keeps one BLE GATT link to a single device at a time and turns Android's callback-based
 * BluetoothGatt calls into suspend functions. Each operation (connect, disconnect, MTU request)
 * adds a one-shot BluetoothGattListener to the shared callbackProxy, which is the callback given
 * to connectGatt. When the matching event arrives, the listener resumes its suspended continuation
 * and removes itself. The gatt, device and mtu fields are shared mutable state, changed from
 * coroutines on Dispatchers.Main and from runnables posted to the main looper. connect must
 * succeed before requestMtu, getServices or getCharacteristics return anything useful.
 */
package com.cytavel.rm.lite.ble.connector

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.cytavel.rm.lite.ble.BleLog
import com.cytavel.rm.lite.ble.LiteRideBluetoothConfigure
import com.cytavel.rm.lite.ble.coroutine.resumeSafely
import com.cytavel.rm.lite.ble.util.BluetoothSupportChecker
import com.cytavel.rm.lite.ble.g.BleLogger
import com.cytavel.rm.lite.ble.wrapper.BluetoothGattListener
import com.cytavel.rm.lite.ble.wrapper.LiteBluetoothGattCallbackListProxy
import java.util.UUID
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * 蓝牙连接器
 */
internal class LiteRideBleConnector(private val configure: LiteRideBluetoothConfigure) {

    private var gatt: BluetoothGatt? = null
    /**
     * Set at the start of connect and not cleared when an attempt fails or times out, which is why
     * isConnected also asks BluetoothSupportChecker about the device.
     */
    private var device: BluetoothDevice? = null

    /**
     * Cleared at every connect attempt and after disconnect; set only by a successful onMtuChanged
     * during requestMtu.
     */
    private var mtu: Int? = null

    /**
     * Passed as the callback to connectGatt, so every listener added to it sees the events of the
     * current gatt handle.
     */
    private val callbackProxy = LiteBluetoothGattCallbackListProxy()

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Main runs
     * the launched work on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * 当前设备是否已连接
     */
    fun isConnected() = device != null && gatt != null && isDeviceBonded(device!!)


    /**
     * The answer comes from BluetoothSupportChecker.isDeviceConnected for the configured
     * application, not from the gatt handle.
     */
    fun isDeviceBonded(device: BluetoothDevice): Boolean = BluetoothSupportChecker.isDeviceConnected(configure.application, device)

    /**
     * 执行连接操作
     */
    suspend fun connect(device: BluetoothDevice, timeout: Long = configure.connectTimeout): Int {
        val oldDevice = this.device
        // If the old device still reports a link and a handle exists, the same device returns
        // CODE_ONE without reconnecting, and a different device is torn down first.
        if (oldDevice != null && isDeviceBonded(oldDevice) && gatt != null) {
            if (oldDevice == device) {
                return CODE_ONE
            } else {
                disconnectGatt(oldDevice, gatt)
                gatt = null
            }
        }

        // Caps the wait at 5000 ms: a timeout of 8000 becomes 5000, while 3000 stays 3000.
        val _timeout = timeout.coerceAtMost(5000L)
        this.device = device
        this.gatt = null

        val result = try {
            // On timeout, connectGatt's cancellation handler removes ConnectCallback, but the gatt
            // field still holds the handle it created, so a link that is reported up still counts
            // as SUCCESS.
            withTimeout(_timeout) { connectGatt(device) }
        } catch (e: TimeoutCancellationException) {
            if (isConnected()) LiteBleConnectResult(ConnectStatusEnum.SUCCESS, gatt) else LiteBleConnectResult(ConnectStatusEnum.TIMEOUT, null)
        }

        // Keeps the handle created by connectGatt, because result.gatt is null for TIMEOUT, FAILED
        // and RETRY and would otherwise lose it before it is disconnected and closed.
        val pendingGatt = gatt
        gatt = result.gatt

        // SUCCESS maps to 0 and TIMEOUT to -4 after teardown; FAILED and RETRY both map to -1.
        return when (result.status) {
            ConnectStatusEnum.SUCCESS -> CODE_ZERO
            ConnectStatusEnum.TIMEOUT -> {
                disconnectGatt(device, pendingGatt)
                pendingGatt?.close()
                CODE_MINUS_4
            }
            else -> CODE_MINUS_1
        }
    }

    /**
     * The listener is added before connectGatt so no early state change is missed. Only
     * ConnectCallback resumes this continuation, so the caller's withTimeout is what bounds the
     * wait.
     */
    private suspend fun connectGatt(device: BluetoothDevice): LiteBleConnectResult = suspendCancellableCoroutine {
        BleLogger.log("connectDevice: 准备去连接")
        val connectCallback = ConnectCallback(it, this)
        callbackProxy.addProxy(connectCallback)
        it.invokeOnCancellation { callbackProxy.removeProxy(connectCallback) }
        mtu = null
        // The overload that takes a transport exists from API 23, so older devices use the default
        // transport. autoConnect is true in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            gatt = device.connectGatt(configure.application, true, callbackProxy, BluetoothDevice.TRANSPORT_LE)
        } else {
            gatt = device.connectGatt(configure.application, true, callbackProxy)
        }
    }

    /**
     * 执行断开连接操作
     */
    private suspend fun disconnectGatt(
        device: BluetoothDevice, gatt: BluetoothGatt? = null,
        removeBond: Boolean = false
    ): Boolean = suspendCancellableCoroutine { cont ->
        if (BluetoothSupportChecker.isDeviceConnected(configure.application, device).not() || gatt == null) {
            cont.resumeSafely(true)
            return@suspendCancellableCoroutine
        }
        BleLogger.log("执行断开连接操作: ${device.address}")
        // DisconnectCallback resumes on STATE_DISCONNECTED, while NotifyCleanupRunnable turns off
        // notifications and then calls disconnect on the main looper.
        callbackProxy.addProxy(DisconnectCallback(removeBond, this@LiteRideBleConnector, device, cont))
        Handler(Looper.getMainLooper()).post(NotifyCleanupRunnable(gatt, this@LiteRideBleConnector))

        // Fallback: if no disconnect event resumed the continuation within 2000 ms, a forced
        // disconnect and close (and bond removal if asked) is posted, and the caller gets true
        // anyway.
        scope.launch {
            delay(2000L)
            if (cont.isActive) {
                Handler(Looper.getMainLooper()).post(DelayedDisconnectRunnable(gatt, removeBond, this@LiteRideBleConnector, device))
                cont.resumeSafely(true)
            }
        }
    }

    /**
     * Goes through every discovered service and characteristic and turns off the local
     * notification registration for those that can notify or indicate, then disconnects. No
     * descriptor is written here.
     */
    private class NotifyCleanupRunnable(
        private val gatt: BluetoothGatt,
        private val connector: LiteRideBleConnector
    ) : Runnable {
        override fun run() {
            val services = gatt.services
            if (services != null) {
                for (service in services) {
                    val characteristics = service.characteristics ?: continue
                    for (characteristic in characteristics) {
                        if (connector.isNotifiable(characteristic)) {
                            gatt.setCharacteristicNotification(characteristic, false)
                        }
                    }
                }
            }
            gatt.disconnect()
        }
    }

    /**
     * Used only by the 2-second fallback in disconnectGatt: disconnects, closes and optionally
     * removes the bond without waiting for any callback.
     */
    private class DelayedDisconnectRunnable(
        private val gatt: BluetoothGatt,
        private val removeBond: Boolean,
        private val connector: LiteRideBleConnector,
        private val device: BluetoothDevice
    ) : Runnable {
        override fun run() {
            gatt.disconnect()
            gatt.close()
            if (removeBond) connector.removeBond(device)
        }
    }

    /**
     * 执行断开连接操作
     */
    fun disconnect(removeBond: Boolean = false, callback: (() -> Unit)? = null) {
        // Returns at once. The launched coroutine suspends in disconnectGatt until teardown ends,
        // then calls callback before gatt and mtu are cleared. device is left set here; close
        // clears it through the callback.
        scope.launch {
            val currentDevice = device
            val currentGatt = gatt
            if (currentDevice != null) {
                if (currentGatt != null && isDeviceBonded(currentDevice)) {
                    disconnectGatt(currentDevice, currentGatt, removeBond)
                } else {
                    // The link is already gone, so the handle is only released.
                    currentGatt?.close()
                }
            }
            callback?.invoke()
            gatt = null
            mtu = null
        }
    }

    private fun removeBond(device: BluetoothDevice) {
        try {
            // removeBond is not part of the public BluetoothDevice API, so it is looked up by
            // reflection; any exception is logged and swallowed.
            device.javaClass.getMethod("removeBond").invoke(device)
        } catch (e: Exception) {
            Log.e("LiteRideBluetooth", "Failed to un-pair device via reflection: ${e.message}")
        }
    }

    private fun isNotifiable(characteristic: BluetoothGattCharacteristic): Boolean {
        val properties = characteristic.properties
        // Bit test against NOTIFY (0x10) and INDICATE (0x20): properties 0x12 gives 0x10, which is
        // not 0, so true; a read-only 0x02 gives 0, so false.
        return properties and (BluetoothGattCharacteristic.PROPERTY_INDICATE or BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
    }

    /**
     * Reports the outcome twice, through callback and as the return value; only the return value
     * carries the negotiated size. Every failure path removes the listener before resuming.
     */
    suspend fun requestMtu(address: String, mtu: Int, callback: (LiteBleMtuResult) -> Unit): LiteBleMtuResult =
        suspendCancellableCoroutine { cont ->
            BleLogger.log("开始 mtu request---> 1")
            val _device = device
            // Fails without touching gatt when no link exists or the connected device has a
            // different address.
            if (!isConnected() || _device?.address != address) {
                BleLogger.log("开始 mtu request---> 2")
                callback.invoke(LiteBleMtuResult(false))
                cont.resumeSafely(LiteBleMtuResult(false))
                return@suspendCancellableCoroutine
            }
            BleLogger.log("开始 mtu request---> 3")
            val mtuListener = object : BluetoothGattListener {
                // Each read of isActive writes a log line.
                override val isActive: Boolean
                    get() {
                        BleLogger.log("开始 mtu request---> 4")
                        return true
                    }

                override fun onMtuChanged(gatt: BluetoothGatt?, _mtu: Int, status: Int) {
                    super.onMtuChanged(gatt, _mtu, status)
                    BleLogger.log("onMtuChangedProxy: status [$status], mtu [$_mtu]")
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        this@LiteRideBleConnector.mtu = _mtu
                        callback.invoke(LiteBleMtuResult(this@LiteRideBleConnector.mtu == _mtu))
                        finish(LiteBleMtuResult(true, _mtu))
                    } else {
                        callback.invoke(LiteBleMtuResult(false))
                        finish(LiteBleMtuResult(false))
                    }
                }

                private fun finish(result: LiteBleMtuResult) {
                    BleLogger.log("开始 mtu request---> 5")
                    cont.resumeSafely(result)
                    callbackProxy.removeProxy(this)
                }
            }
            callbackProxy.addProxy(mtuListener)
            BleLogger.log("开始 mtu request---> 6")
            val gatt = gatt
            if (gatt == null) {
                BleLogger.log("开始 mtu request---> 9")
                callback.invoke(LiteBleMtuResult(false))
                // On this path and the next one the listener is removed and the coroutine
                // resumes with a failed result.
                callbackProxy.removeProxy(mtuListener)
                cont.resumeSafely(LiteBleMtuResult(false))
            } else if (mtu in 24..512) {
                BleLogger.log("开始 mtu request---> 7")
                // False means the request was not started, so no onMtuChanged will come; otherwise
                // the coroutine waits for that event with no timeout of its own.
                if (!gatt.requestMtu(mtu)) {
                    callback.invoke(LiteBleMtuResult(false))
                    callbackProxy.removeProxy(mtuListener)
                    cont.resumeSafely(LiteBleMtuResult(false))
                }
            } else {
                BleLogger.log("开始 mtu request---> 8")
                callback.invoke(LiteBleMtuResult(false))
                callbackProxy.removeProxy(mtuListener)
                cont.resumeSafely(LiteBleMtuResult(false))
            }
        }

    fun getCurrentGatt(): BluetoothGatt? = gatt

    /**
     * Lets other components add listeners that receive the same GATT events as this connector.
     */
    fun getCallbackListProxy(): LiteBluetoothGattCallbackListProxy = callbackProxy

    /**
     * 获取BLE服务
     */
    fun getServices(device: BluetoothDevice?): java.util.ArrayList<BluetoothGattService> {
        // Returns a fresh list holding the current handle's services. With no handle, it starts a
        // background connect for the given device and returns an empty list at once.
        val services = arrayListOf<BluetoothGattService>()
                if (gatt != null) {
                    Log.e("getBLEDeviceServices", "services---has---size")
                    gatt?.services?.let { services.addAll(it) }
                } else {
                    if (device != null) {
                        scope.launch {
                            connect(device)
                        }
                    }
                    Log.e("getBLEDeviceServices", "services---no---size")
        }
        return services
    }

    /**
     * 获取Characteristic
     */
    fun getCharacteristics(serviceId: String): List<BluetoothGattCharacteristic>? {
        // UUID.fromString throws on a malformed id. The result is null when there is no handle or
        // the service is not found.
        val service = gatt?.getService(UUID.fromString(serviceId))
        return service?.characteristics
    }

    fun getCurrentDevice(): BluetoothDevice? = device

    /**
     * 关闭
     */
    fun close() {
        scope.launch {
            // disconnect launches its own coroutine, so device is cleared only once that
            // teardown has finished.
            if (isConnected()) {
                // When no link is reported, the handle is closed and every field is cleared
                // directly instead.
                disconnect { device = null }
            } else {
                gatt?.close()
                gatt = null
                device = null
            }
        }
    }

    /**
     * connect returns CODE_ZERO, CODE_ONE, CODE_MINUS_4 and CODE_MINUS_1. Each _B constant has the
     * same value as its plain namesake, so callers cannot tell them apart by value.
     */
    companion object {
        const val CODE_MINUS_99 = -99

        const val CODE_ZERO = 0

        const val CODE_MINUS_4 = -4

        const val CODE_MINUS_3 = -3

        const val CODE_MINUS_2 = -2

        const val CODE_MINUS_1 = -1

        const val CODE_ONE = 1

        const val CODE_TWO = 2

        const val CODE_MINUS_1_B = -1

        const val CODE_MINUS_2_B = -2

        const val CODE_MINUS_3_B = -3

        const val CODE_MINUS_4_B = -4

        const val CODE_MINUS_5 = -5

        const val CODE_MINUS_6 = -6

        const val CODE_MINUS_7 = -7
    }

    /**
     * One-shot listener for connect: it resumes the continuation once and removes itself from the
     * proxy.
     */
    private class ConnectCallback(
        private val cont: CancellableContinuation<LiteBleConnectResult>,
        private val connector: LiteRideBleConnector
    ) : BluetoothGattListener {
        override val isActive: Boolean
            get() = true

        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            BleLogger.log("onConnectionStateChange: status [$status], newState [$newState]")
            when {
                // A disconnect with status 133 closes the handle and reports RETRY, which connect
                // maps to -1. A disconnect with any other status matches no branch, so the wait
                // lasts until timeout.
                newState == BluetoothProfile.STATE_DISCONNECTED && status == 133 -> {
                    gatt?.close()
                    notifyResult(LiteBleConnectResult(ConnectStatusEnum.RETRY))
                }
                
                newState == BluetoothProfile.STATE_CONNECTED -> {
                    val result = if (status == BluetoothGatt.GATT_SUCCESS && gatt != null) {
                        // Service discovery starts and the method returns without resuming; the
                        // result comes from onServicesDiscovered.
                        gatt.discoverServices()
                        return
                    } else {
                        gatt?.close()
                        LiteBleConnectResult(ConnectStatusEnum.FAILED)
                    }
                    notifyResult(result)
                }
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
            super.onServicesDiscovered(gatt, status)
            BleLog.logDebug("LiteRideBluetooth", "onServicesDiscovered: status [$status]")
            // SUCCESS is reported only after discovery, so the returned gatt already has its
            // service list.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                val result = if (gatt == null) {
                    LiteBleConnectResult(ConnectStatusEnum.FAILED)
                } else {
                    LiteBleConnectResult(ConnectStatusEnum.SUCCESS, gatt)
                }
                notifyResult(result)
            } else {
                gatt?.close()
                notifyResult(LiteBleConnectResult(ConnectStatusEnum.FAILED))
            }
        }

        private fun notifyResult(result: LiteBleConnectResult) {
            // Removed before resuming, so this listener cannot act on later events for the same
            // handle.
            connector.callbackProxy.removeProxy(this)
            cont.resumeSafely(result)
        }
    }

    /**
     * Stays registered until a STATE_DISCONNECTED event arrives, then does its cleanup on the main
     * looper.
     */
    private class DisconnectCallback(
        private val removeBond: Boolean,
        private val connector: LiteRideBleConnector,
        private val device: BluetoothDevice,
        private val cont: CancellableContinuation<Boolean>
    ) : BluetoothGattListener {
        override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            BleLogger.log("断开连接回调: status[$status], newState[$newState]")
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Handler(Looper.getMainLooper()).post(DisconnectRunnable(gatt, removeBond, connector, device, this, cont))
            }
        }

        private class DisconnectRunnable(
            private val gatt: BluetoothGatt?,
            private val removeBond: Boolean,
            private val connector: LiteRideBleConnector,
            private val device: BluetoothDevice,
            private val callback: DisconnectCallback,
            private val cont: CancellableContinuation<Boolean>
        ) : Runnable {
            /**
             * Closes the handle, removes the bond if asked, unregisters the listener and resumes
             * the disconnect with true.
             */
            override fun run() {
                gatt?.close()
                if (removeBond) connector.removeBond(device)
                connector.callbackProxy.removeProxy(callback)
                cont.resumeSafely(true)
            }
        }

        override val isActive: Boolean
            get() = true
    }
}
