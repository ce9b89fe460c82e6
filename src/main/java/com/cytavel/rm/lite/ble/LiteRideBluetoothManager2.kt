/*
 * Manages one Bluetooth LE link by combining a scanner, a connector and a characteristic operator,
 * all created lazily on first use. Connection attempts run as coroutines, and every outcome,
 * whether connect, read or failure, is broadcast as a LiteRideBluetoothGlobalEvent through
 * RideBluetoothEventSender rather than returned. Callers listen through registerReceiver, using
 * the action and extra keys in the companion object. The init blocks run in declaration order, so
 * logging is configured before the event sender is initialised. release tears down the scanner,
 * then the connector, then the operator.
 */
package com.cytavel.rm.lite.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.cytavel.rm.lite.ble.connector.LiteRideBleConnector
import com.cytavel.rm.lite.ble.event.LiteRideBluetoothGlobalEvent
import com.cytavel.rm.lite.ble.event.RideBluetoothEventSender
import com.cytavel.rm.lite.ble.model.LiteRideBluetoothReadState
import com.cytavel.rm.lite.ble.parse.CharacteristicOperator
import com.cytavel.rm.lite.ble.scan.BleScanner
import com.cytavel.rm.lite.ble.scan.ScanApi
import com.cytavel.rm.lite.ble.util.BluetoothSupportChecker
import com.yanzhenjie.permission.AndPermission
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class LiteRideBluetoothManager2(
    private val configure: LiteRideBluetoothConfigure
) {
    /**
     * SupervisorJob keeps one failed connect coroutine from cancelling the scope, so later
     * connectDevice calls still pass the scope.isActive check.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Scanner that also caches scanned device addresses by local name; getDeviceByName reads that
     * cache and connectDevice stops its scan.
     */
    private val cacheManager by lazy {
        BleScanner(configure)
    }
    private val connector by lazy {
        LiteRideBleConnector(configure)
    }
    private val connectionHelper by lazy {
        CharacteristicOperator()
    }

    /**
     * Counts connect coroutines currently inside connector.connect; connectDevice compares it with
     * MAX_CONNECT_RETRIES.
     */
    private val connectingCount = AtomicInteger(0)

    internal val connectorInstance: LiteRideBleConnector
        get() = connector

    /**
     * Exposes the scanner only through its ScanApi type.
     */
    val macAddressProvider: ScanApi
        get() = cacheManager

    init {
        BleLog.setEnabled(configure.debug)
    }

    private val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

    init {
        RideBluetoothEventSender.init(configure.application)
    }

    /**
     * Any exception from the adapter is ignored, and nothing happens when the device has no
     * adapter.
     */
    fun disableBluetooth() {
        try {
            bluetoothAdapter?.disable()
        } catch (_: Exception) {

        }
    }

    /**
     * Tries three sources in order and returns the first device found: system GATT-connected
     * devices, the scan cache, then the given macAddress.
     */
    @SuppressLint("MissingPermission")
    fun getDeviceByName(localName: String, macAddress: String? = null): BluetoothDevice? {
        // 1. 先查找系统已连接的设备
        var device: BluetoothDevice? = try {
            val bluetoothManager = configure.application.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                ?: return null
            // With macAddress set, a device matches by address or by name; with macAddress null it
            // must match localName exactly.
            bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)
                ?.firstOrNull { device ->
                    macAddress?.let {
                        // 如果传入了macAddress，可以用它来匹配
                        device.address == macAddress || device.name == localName
                    } ?: (device.name == localName)
                }
        } catch (e: Exception) {
            null
        }
        if (device != null) {
            BleLog.logDebug("LiteRideBluetooth", "getDeviceByName: 查找到已连接的设备")
            return device
        }

        // 2. 尝试从缓存中获取MAC地址并构造设备
        val cachedMac = cacheManager.getScanDeviceAddressByInfo(localName)
        device = try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address; the catch
            // then drops that name's cache entry so it is not tried again.
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice(cachedMac)
        } catch (e: Exception) {
            // 如果缓存的地址无效，清理缓存
            cacheManager.cache?.removeDevice(localName)
            null
        }
        if (device != null) {
            BleLog.logDebug("LiteRideBluetooth", "getDeviceByName: 从缓存构造蓝牙设备")
            return device
        }

        // 3. 如果提供了macAddress，尝试直接构造
        macAddress?.let {
            device = try {
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(it)
            } catch (e: Exception) {
                null
            }
            if (device != null) {
                BleLog.logDebug("LiteRideBluetooth", "getDeviceByName: 从传入的macAddress构造蓝牙设备")
                return device
            }
        }

        // 4. 如果都找不到，返回null
        return null
    }

    /**
     * Rejects the request with CONNECT_FAILED if BLE is unsupported, a device is already
     * connected, the scope is no longer active, or too many attempts are in flight. Otherwise it
     * connects in the background and posts the outcome.
     */
    fun connectDevice(scanDevice: BluetoothDevice) {
        (!BluetoothSupportChecker.isSupported()).takeIf { it }?.let {
            RideBluetoothEventSender.post(
                LiteRideBluetoothGlobalEvent.CONNECT_FAILED,
                scanDevice.name,
                scanDevice.address
            )
            return
        }
        // This branch posts CONNECT_FAILED with no name or address, unlike the other rejections.
        if (connector.isConnected() || !scope.isActive) {
            RideBluetoothEventSender.post(
                LiteRideBluetoothGlobalEvent.CONNECT_FAILED,
                null
            )
            return
        }

        // With MAX_CONNECT_RETRIES = 3, a count of 3 still passes and a count of 4 is rejected.
        if (connectingCount.get() > MAX_CONNECT_RETRIES) {
            RideBluetoothEventSender.post(
                LiteRideBluetoothGlobalEvent.CONNECT_FAILED,
                scanDevice.name,
                scanDevice.address
            )
            return
        }

        scope.launch {
            try {
                // Incremented inside the coroutine and decremented in the finally below, so the
                // count returns to its previous value even when connect throws.
                connectingCount.getAndAdd(1)

                val result = try {
                    RideBluetoothEventSender.post(
                        LiteRideBluetoothGlobalEvent.CONNECT_START,
                        scanDevice.name
                    )
                    // Scanning is stopped before connecting.
                    cacheManager.stopScan()
                    connector.connect(scanDevice)
                } finally {
                    connectingCount.getAndAdd(-1)
                }
                // The outcome is posted only if this coroutine has not been cancelled meanwhile.
                if (isActive) {
                    // A connect result of zero or above counts as success; any negative value is a
                    // failure.
                    if (result >= 0) {
                        RideBluetoothEventSender.post(
                            LiteRideBluetoothGlobalEvent.CONNECT_SUCCESS,
                            scanDevice.name,
                            scanDevice.address
                        )
                    } else {
                        RideBluetoothEventSender.post(
                            LiteRideBluetoothGlobalEvent.CONNECT_FAILED,
                            scanDevice.name,
                            scanDevice.address
                        )
                    }
                }
            } catch (e: Exception) {
                RideBluetoothEventSender.post(
                    LiteRideBluetoothGlobalEvent.CONNECT_FAILED,
                    scanDevice.name,
                    scanDevice.address
                )
            }
        }
    }

    /**
     * Disconnects the current device in the background and posts CONNECT_FAILED, carrying the
     * device name, from the disconnect callback.
     */
    fun reportPowerState(isZe: Boolean?) {
        scope.launch {
            // The name is read before disconnect is called, while the device is still current.
            val deviceName = connector.getCurrentDevice()?.name
            // A null isZe is treated the same as false.
            connector.disconnect(isZe == true) {
                RideBluetoothEventSender.post(
                    LiteRideBluetoothGlobalEvent.CONNECT_FAILED,
                    deviceName
                )
            }
        }
    }

    /**
     * On Android 12 and later, enabling the adapter requires the BLUETOOTH_CONNECT and
     * BLUETOOTH_SCAN runtime permissions. They are requested first if either is missing, and the
     * adapter is enabled only once they are granted. Earlier versions enable it directly.
     */
    fun enableBluetooth(context: Context) {
        val openBluetoothAction = {
            bluetoothAdapter?.enable()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") == PackageManager.PERMISSION_GRANTED
            ) {
                openBluetoothAction()
            } else {
                // Uses the application context so the request does not hold on to the caller's
                // context.
                AndPermission.with(context.applicationContext).runtime()
                    .permission("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")
                    .onGranted { list ->
                        openBluetoothAction()
                    }
                    .onDenied { list ->
                        onPermissionDenied(list)
                    }.start()
            }
        } else {
            openBluetoothAction()
        }
    }

    private fun onPermissionDenied(list: MutableList<String>) {

    }

    /**
     * Reads one characteristic and reports the value only through READ_SUCCESS or READ_FAILED
     * events. Nothing is posted when the link is down or there is no GATT.
     */
    @SuppressLint("MissingPermission")
    fun readData(deviceId: String, serviceId: String, uuID: String) {
        try {
            // Releases the operator's previous state before starting a new read.
            connectionHelper.release()
            if (connector.isConnected()) {
                connectionHelper.readCharacteristic(connector.getCurrentGatt() ?: return, connector.getCallbackListProxy(), serviceId, uuID) {
                    if (it.state == LiteRideBluetoothReadState.SUCCESS) {
                        RideBluetoothEventSender.post(
                            LiteRideBluetoothGlobalEvent.READ_SUCCESS,
                            address = deviceId,
                            rwUuid = it.uuid,
                            serviceId = serviceId,
                            characteristicId = uuID,
                            readData = it.data
                        )
                    } else {
                        // Failure events carry the address, uuid and characteristic, but no
                        // serviceId or data.
                        RideBluetoothEventSender.post(
                            LiteRideBluetoothGlobalEvent.READ_FAILED,
                            address = deviceId,
                            rwUuid = it.uuid,
                            characteristicId = uuID
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception posts READ_FAILED with no device or characteristic details.
            RideBluetoothEventSender.post(
                LiteRideBluetoothGlobalEvent.READ_FAILED
            )
        }
    }

    /**
     * Passes role and onResult to the operator's enableNotify. If the link is down or there is no
     * GATT, onResult(false) is called at once instead.
     */
    @SuppressLint("MissingPermission")
    suspend fun writeData(serviceId: String, characteristicId: String, role: String, onResult: (Boolean) -> Unit) {
        if (connector.isConnected()) {
            connectionHelper.enableNotify(connector.getCurrentGatt() ?: return onResult(false), connector.getCallbackListProxy(), serviceId, characteristicId, role, onResult)
        } else {
            onResult(false)
        }
    }

    /**
     * Enables notification on the characteristic when connected. It reports no result, and a
     * missing GATT ends it silently.
     */
    fun subscribeNotify(
        callbackId: String,
        deviceId: String,
        serviceId: String,
        characteristicId: String
    ) {
        if (connector.isConnected()) {
            connectionHelper.enableNotification(
                gatt = connector.getCurrentGatt() ?: return,
                callbackProxy = connector.getCallbackListProxy(),
                serviceId = serviceId,
                characteristicId = characteristicId
            )
        }
    }

    fun registerReceiver(receiver: BroadcastReceiver) {
        RideBluetoothEventSender.register(receiver)
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        RideBluetoothEventSender.unregister(receiver)
    }

    /**
     * Scanner, connector and operator are released in that order. Calling this touches every lazy
     * member, so any not yet used is created first.
     */
    fun release() {
        cacheManager.release()
        connector.close()
        connectionHelper.release()
    }

    companion object {
        /**
         * Intent action and extra keys that event receivers use to read the broadcast payload.
         */
        const val ACTION_RIDE_BLUETOOTH_EVENT = "action_ride_bluetooth_event"
        const val EXTRA_RIDE_BLUETOOTH_EVENT = "extra_ride_bluetooth_event"
        const val EXTRA_RIDE_BLUETOOTH_EVENT_NAME = "extra_ride_bluetooth_event_name"
        const val EXTRA_RIDE_BLUETOOTH_EVENT_ADDRESS = "extra_ride_bluetooth_event_address"
        const val EXTRA_RIDE_BLUETOOTH_EVENT_SINGLE_COMMAND = "extra_ride_bluetooth_event_single_command"
        const val EXTRA_RIDE_BLUETOOTH_EVENT_RW_UUID = "extra_ride_bluetooth_event_rw_uuid"
        const val EXTRA_RIDE_BLUETOOTH_EVENT_READ_DATA = "extra_ride_bluetooth_event_read_data"
        const val EXTRA_RIDE_BLUETOOTH_EVENT_MTU = "extra_ride_bluetooth_event_mtu"
        const val EXTRA_RIDE_BLUETOOTH_EVENT_SERVICE_ID = "extra_ride_bluetooth_event_service_id"
        const val EXTRA_RIDE_BLUETOOTH_EVENT_CHARACTERISTIC_ID = "extra_ride_bluetooth_event_characteristic_id"
        /**
         * Limit on concurrent connect attempts checked in connectDevice.
         */
        const val MAX_CONNECT_RETRIES = 3
    }
}
