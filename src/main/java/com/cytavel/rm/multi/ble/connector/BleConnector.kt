/*
 * Keeps one BLE GATT connection at a time and turns Android's callback-driven GATT events into
 * suspending calls. connect opens a client through connectGatt with callbackProxy as the callback
 * and registers a temporary listener on that proxy. It then suspends until the link is up and
 * services are discovered, or until the timeout fires, and stores the resulting handle in gatt.
 * requestMtu uses the same pattern: it registers a listener, issues the request and resumes from
 * onMtuChanged. The fields device, gatt and mtu are shared state that isConnected, getServices and
 * getCharacteristics read, so these return data only after connect has succeeded.
 */
package com.cytavel.rm.multi.ble.connector

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.os.Build
import android.util.Log
import com.cytavel.rm.multi.ble.MultiRideBluetoothConfigure
import com.cytavel.rm.multi.ble.RideBluetoothLog
import com.cytavel.rm.multi.ble.coroutine.resumeSafely
import com.cytavel.rm.multi.ble.util.BleFeatureGate
import com.cytavel.rm.multi.ble.log.BluetoothLogger
import com.cytavel.rm.multi.ble.wrapper.BleGattListener
import com.cytavel.rm.multi.ble.wrapper.MultiBluetoothGattCallbackListProxy
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import java.util.UUID

class BleConnector(private val config: MultiRideBluetoothConfigure) {

    /**
     * connect returns only four of these: CODE_ONE when the requested device is already connected,
     * CODE_ZERO on success, CODE_MINUS_4 on timeout and CODE_MINUS_1 for every other outcome. Each
     * _ALT entry has the same value as its unsuffixed counterpart, so the two cannot be told apart
     * by value.
     */
    companion object {
        const val CODE_MINUS_99: Int = -99
        const val CODE_ZERO: Int = 0
        const val CODE_MINUS_4: Int = -4
        const val CODE_MINUS_3: Int = -3
        const val CODE_MINUS_2: Int = -2
        const val CODE_MINUS_1: Int = -1
        const val CODE_ONE: Int = 1
        const val CODE_TWO: Int = 2
        const val CODE_MINUS_1_ALT: Int = -1
        const val CODE_MINUS_2_ALT: Int = -2
        const val CODE_MINUS_3_ALT: Int = -3
        const val CODE_MINUS_4_ALT: Int = -4
        const val CODE_MINUS_5: Int = -5
        const val CODE_MINUS_6: Int = -6
        const val CODE_MINUS_7: Int = -7
    }
    /**
     * Set to the target at the start of every connect and kept after a failure or a disconnect;
     * only gatt shows whether a link is live.
     */
    private var device: BluetoothDevice? = null
    private var gatt: BluetoothGatt? = null
    /**
     * Null until onMtuChanged reports success, and reset by each connect and each disconnect.
     */
    private var mtu: Int? = null

    /**
     * The SupervisorJob keeps one failed launch from cancelling the others. All disconnect work
     * runs on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Passed as the GATT callback to connectGatt. connect and requestMtu register listeners on it
     * with addProxy and remove them once their result is settled.
     */
    internal val callbackProxy = MultiBluetoothGattCallbackListProxy()


    /** 是否已经连接设备 */
    fun isConnected(): Boolean {
        // Needs a remembered device, a non-null handle and a platform report that the device is
        // connected.
        return device?.let { device ->
            gatt?.let { gatt ->
                isDeviceConnected(device)
            }
        } ?: false
    }

    /** 是否已经连接指定设备 */
    fun isDeviceConnected(device: BluetoothDevice): Boolean {
        return BleFeatureGate.isDeviceConnected(config.application, device)
    }

    /** 连接设备 */
    suspend fun connect(device: BluetoothDevice, timeout: Long = config.connectTimeout): Int {
        // If the same device is already connected, connect returns CODE_ONE and leaves the current
        // handle untouched. If a different device is connected, connect closes the old handle
        // first.
        val isConnected = isDeviceConnected(device) && gatt != null
        if (isConnected) {
            if (this@BleConnector.device == device) {
                return CODE_ONE
            }
            closeGatt(device, gatt)
            gatt = null
        }

        // Enforces a floor of five seconds. For example, a timeout of 2000 becomes 5000, while
        // 8000 stays 8000.
        val realTimeout = timeout.coerceAtLeast(5000L)

        // Release any handle still held for the previous device.
        this@BleConnector.device?.let { previous -> closeGatt(previous, gatt) }
        this@BleConnector.device = device
        gatt = null
        // When withTimeout expires, it cancels connectDevice, and the invokeOnCancellation handler
        // there disconnects and closes the half-open handle.
        val connectResult: MultiBleConnectResult = try {
            withTimeout(realTimeout) {
                connectDevice(device)
            }
        } catch (e: TimeoutCancellationException) {
            if (isConnected()) {
                MultiBleConnectResult(ConnectStatusEnum.SUCCESS, gatt)
            } else {
                MultiBleConnectResult(ConnectStatusEnum.TIMEOUT, null)
            }
        }
        // This is null for every result except SUCCESS, because only the services-discovered path
        // supplies a handle.
        gatt = connectResult.gatt
        return when (connectResult.status) {
            ConnectStatusEnum.SUCCESS -> CODE_ZERO
            ConnectStatusEnum.TIMEOUT -> {
                closeGatt(device, gatt)
                CODE_MINUS_4
            }

            else -> CODE_MINUS_1
        }
    }

    /** 连接设备基础逻辑实现 */
    @SuppressLint("MissingPermission")
    private suspend fun connectDevice(device: BluetoothDevice) =
        suspendCancellableCoroutine<MultiBleConnectResult> { continuation ->
            BluetoothLogger.logSink.log("connectDevice: 准备去连接")
            // onConnectStateChanged
            val listener = object : BleGattListener {
                // A successful connection is not reported straight away. It first triggers
                // discoverServices, and the continuation resolves in onServicesDiscovered.
                override fun onConnectionStateChange(
                    gatt: BluetoothGatt?, status: Int, newState: Int
                ) {
                    super.onConnectionStateChange(gatt, status, newState)
                    BluetoothLogger.logSink.log("onConnectionStateChange: status [$status], newState [$newState]")
                    // A disconnect closes the handle. Status 0x85 resolves as RETRY and any other
                    // status as FAILED, which connect maps to CODE_MINUS_1 through its else branch.
                    if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        gatt?.close()
                        finish(
                            continuation,
                            MultiBleConnectResult(
                                if (status == 0x85) ConnectStatusEnum.RETRY else ConnectStatusEnum.FAILED
                            )
                        )
                        return
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        if (status == BluetoothGatt.GATT_SUCCESS && gatt != null) {
                            gatt.discoverServices()
                        } else {
                            gatt?.close()
                            finish(continuation, MultiBleConnectResult(ConnectStatusEnum.FAILED))
                        }
                    }
                }

                // This is the only place a SUCCESS result carrying a live handle is produced.
                override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
                    super.onServicesDiscovered(gatt, status)
                    RideBluetoothLog.debug("RideBluetooth", "onServicesDiscovered: status [$status]")
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (gatt == null) {
                            finish(continuation, MultiBleConnectResult(ConnectStatusEnum.FAILED))
                        } else {
                            finish(
                                continuation,
                                MultiBleConnectResult(ConnectStatusEnum.SUCCESS, gatt)
                            )
                        }
                    } else {
                        gatt?.close()
                        finish(continuation, MultiBleConnectResult(ConnectStatusEnum.FAILED))
                    }
                }

                // Removing the listener first stops later events on the shared proxy from reaching
                // a continuation that has already resolved.
                private fun <T> finish(continuation: CancellableContinuation<T>, value: T) {
                    callbackProxy.removeProxy(this)
                    continuation.resumeSafely(value)
                }

                override fun isEnabled(): Boolean = true

            }
            // The listener is registered before connectGatt so that it receives even the earliest
            // state change.
            callbackProxy.addProxy(listener)
            // A new connection starts over at the default packet size, so the previously granted
            // size is dropped.
            mtu = null
            // From API 23 onward, the LE transport is forced so that dual-mode devices are not
            // reached over classic Bluetooth. autoConnect is false, which asks for a direct
            // connection.
            val created = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                device.connectGatt(
                    config.application,
                    false,
                    callbackProxy,
                    BluetoothDevice.TRANSPORT_LE
                )
            } else {
                device.connectGatt(config.application, false, callbackProxy)
            }
            // This covers both caller cancellation and the timeout in connect, and it cleans up
            // the handle created by this attempt.
            continuation.invokeOnCancellation {
                callbackProxy.removeProxy(listener)
                created?.disconnect()
                created?.close()
            }
        }


    /**
     * The method resumes immediately with true and does not wait for a disconnect callback. A null
     * handle does nothing. disconnect is sent only while the platform still reports a link, but
     * close is always called.
     */
    @SuppressLint("MissingPermission")
    private suspend fun closeGatt(device: BluetoothDevice, gatt: BluetoothGatt? = null) =
        suspendCancellableCoroutine<Boolean> { continuation ->
            if (gatt != null) {
                if (isDeviceConnected(device)) {
                    gatt.disconnect()
                }
                gatt.close()
            }
            continuation.resumeSafely(true)
        }


    /** 断开连接 */
    @SuppressLint("MissingPermission")
    fun disconnect() {
        // The work is asynchronous, so the method returns before the handle is closed. Afterwards
        // gatt and mtu are null, which makes isConnected false.
        scope.launch {
            if (device != null && gatt != null) {
                // The check above has just confirmed that device is non-null.
                closeGatt(device!!, gatt)
            }
            gatt = null
            mtu = null
        }
    }

    fun disconnectIfConnected() {
        scope.launch {
            if (isConnected()) {
                disconnect()
            }
        }
    }

    /** 请求修改MTU */
    suspend fun requestMtu(
        address: String, mtu: Int, callback: (MultiBleMtuResult) -> Unit
    ): MultiBleMtuResult = suspendCancellableCoroutine { continuation ->
        BluetoothLogger.logSink.log("开始 mtu request---> 1")
        // The request proceeds only for the currently connected device, matched by its address
        // string.
        if (isConnected() && device?.address == address) {
            BluetoothLogger.logSink.log("开始 mtu request---> 3")

            val mtuListener = object : BleGattListener {
                override fun isEnabled(): Boolean {
                    BluetoothLogger.logSink.log("开始 mtu request---> 4")
                    return true
                }

                // Status 0 is GATT_SUCCESS. The granted size can be smaller than the requested
                // one, and the granted size is what gets stored and returned.
                override fun onMtuChanged(gatt: BluetoothGatt?, changedMtu: Int, status: Int) {
                    super.onMtuChanged(gatt, changedMtu, status)
                    BluetoothLogger.logSink.log("onMtuChangedProxy: status [$status], mtu [$changedMtu]")
                    if (status == 0) {
                        this@BleConnector.mtu = changedMtu
                        // The callback gets true here because the field has just been set to
                        // the granted size, as the returned result does.
                        callback(MultiBleMtuResult(this@BleConnector.mtu == changedMtu))
                        finish(continuation, MultiBleMtuResult(true, changedMtu))
                    } else {
                        callback(MultiBleMtuResult(false))
                        finish(continuation, MultiBleMtuResult(false))
                    }
                }

                // Unlike in connectDevice, this resumes first and removes the listener afterwards.
                private fun <T> finish(continuation: CancellableContinuation<T>, value: T) {
                    BluetoothLogger.logSink.log("开始 mtu request---> 5")
                    continuation.resumeSafely(value)
                    callbackProxy.removeProxy(this)
                }

            }
            // Registered before requestMtu is issued so that the callback cannot arrive
            // unobserved.
            callbackProxy.addProxy(mtuListener)

            BluetoothLogger.logSink.log("开始 mtu request---> 6")
            gatt?.let {
                // This uses the parameter, which shadows the field. For example, a request for 23
                // fails at once without calling requestMtu, while 185 goes ahead.
                if (mtu in 24..512) {
                    BluetoothLogger.logSink.log("开始 mtu request---> 7")
                    // A false return means the stack did not start the request, so no onMtuChanged
                    // will arrive. The listener is therefore removed and the call resolves here.
                    if (!it.requestMtu(mtu)) {
                        callbackProxy.removeProxy(mtuListener)
                        callback(MultiBleMtuResult(false))
                        continuation.resumeSafely(MultiBleMtuResult(false))
                    }
                } else {
                    BluetoothLogger.logSink.log("开始 mtu request---> 8")
                    callback(MultiBleMtuResult(false))
                    continuation.resumeSafely(
                        MultiBleMtuResult(
                            false
                        )
                    )
                }
            } ?: run {
                BluetoothLogger.logSink.log("开始 mtu request---> 9")
                callback(MultiBleMtuResult(false))
                continuation.resumeSafely(
                    MultiBleMtuResult(
                        false
                    )
                )
            }
        } else {
            // This is reached when there is no live link or the address belongs to another device.
            // In every branch, the callback receives the same success flag as the returned result.
            BluetoothLogger.logSink.log("开始 mtu request---> 2")
            callback(MultiBleMtuResult(false))
            continuation.resumeSafely(
                MultiBleMtuResult(
                    false
                )
            )
        }
    }

    fun getGatt(): BluetoothGatt? {
        return gatt
    }

    /**
     * Returns a new list that is empty when there is no handle or no services have been discovered
     * yet. Changing it does not affect the handle.
     */
    fun getServices(): ArrayList<BluetoothGattService> {
        val services = ArrayList<BluetoothGattService>()
        if (gatt != null) {
            Log.e("getBLEDeviceServices", "services---has---size")
            gatt?.services?.let {
                services.addAll(it)
            }
        } else {
            Log.e("getBLEDeviceServices", "services---no---size")
        }
        return services
    }

    /**
     * UUID.fromString throws IllegalArgumentException for a malformed identifier. The method
     * returns null when there is no handle or the service is not among the discovered ones.
     */
    fun getCharacteristics(serviceId: String): List<BluetoothGattCharacteristic>? {
        return gatt?.getService(UUID.fromString(serviceId))?.getCharacteristics()
    }
}
