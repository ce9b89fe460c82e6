/*
 * Coordinates scanning, connecting and GATT reads and writes for a ride device, and reports most
 * outcomes as broadcast events through RideBluetoothEventSender rather than as return values. The
 * init block turns on debug logging, takes the default adapter and initializes the event sender,
 * so every later sendEvent call depends on construction having finished. The scanner, connector
 * and reader are created lazily on first use. The reader works on the GATT handle and callback
 * proxy taken from the connector, so reads, writes and unsubscribes only act while the connector
 * reports a connection. Connection attempts run as coroutines on a Main-dispatcher supervisor
 * scope.
 */
package com.cytavel.rm.multi.ble

import android.Manifest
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
import com.cytavel.rm.multi.ble.connector.BleConnector
import com.cytavel.rm.multi.ble.event.MultiRideBluetoothGlobalEvent
import com.cytavel.rm.multi.ble.event.RideBluetoothEventSender
import com.cytavel.rm.multi.ble.util.BleFeatureGate
import com.cytavel.rm.multi.ble.model.RideBluetoothReadState
import com.cytavel.rm.multi.ble.scan.BleScanner
import com.cytavel.rm.multi.ble.scan.ScanController
import com.cytavel.rm.multi.ble.writer.RideDefaultReader
import com.yanzhenjie.permission.AndPermission
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

/**
 * 对外暴露的蓝牙管理器。
 *
 * 作用：统一调度扫描、连接、通信三个模块，对外提供稳定 API。
 */
class RideBluetoothManager(
    private val configure: MultiRideBluetoothConfigure
) {

    /** 协程作用域，所有操作异步在此作用域调度 */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** 扫描状态管理 */
    private val stateHolderLazy by lazy { BleScanner(configure) }
    /** 连接管理 */
    private val connectorLazy by lazy { BleConnector(configure) }
    /** 读写操作 */
    private val operatorLazy by lazy { RideDefaultReader() }

    /**
     * Backed by the lazy scanner; getStateHandle hands the same instance out typed as
     * ScanController, while this class keeps the wider BleScanner type.
     */
    private val stateHolder: BleScanner
        get() = stateHolderLazy

    /**
     * Without this JVM name, the property getter would compile to getConnector() and clash with
     * the public getConnector() method below.
     */
    @get:JvmName("connectorHolder")
    private val connector: BleConnector
        get() = connectorLazy

    /** 读写操作 */
    private val operator: RideDefaultReader
        get() = operatorLazy

    /** 连接中计数，超过 RETRY_LIMIT 时直接判定连接失败 */
    private var connectingCount = AtomicInteger(0)

    /** 蓝牙适配器 */
    private var bluetoothAdapter: BluetoothAdapter? = null

    /**
     * RETRY_LIMIT caps how many connect coroutines may be counted as in flight. The other
     * constants are the broadcast action and the intent extra keys named in their own docs.
     */
    companion object {
        /** 连接中计数上限 */
        const val RETRY_LIMIT = 3

        /**
         * 对外广播事件动作，外部通过 RideBluetoothEventSender.register() 监听
         */
        const val ACTION_EVENT = "action_ride_bluetooth_event"

        /**
         * Intent 携带事件类型
         */
        const val EXTRA_EVENT = "extra_ride_bluetooth_event"
        /**
         * Intent 携带事件名称
         */
        const val EXTRA_EVENT_NAME = "extra_ride_bluetooth_event_name"
        /**
         * Intent 携带设备地址
         */
        const val EXTRA_EVENT_ADDRESS = "extra_ride_bluetooth_event_address"
        /**
         * Intent 携带单条指令
         */
        const val EXTRA_EVENT_SINGLE_COMMAND = "extra_ride_bluetooth_event_single_command"
        /**
         * Intent 携带读写特征值 UUID
         * 用于 READ_FAILED 等事件回传是哪个特征值出错
         */
        const val EXTRA_EVENT_RW_UUID = "extra_ride_bluetooth_event_rw_uuid"
        /**
         * Intent 携带读取特征值的返回数据
         */
        const val EXTRA_EVENT_READ_DATA = "extra_ride_bluetooth_event_read_data"
        /**
         * Intent 携带mtu 协商的mtu最大传输字节
         */
        const val EXTRA_EVENT_MTU = "extra_ride_bluetooth_event_mtu"

        /**
         * Intent 携带通信通道 UUID
         */
        const val EXTRA_EVENT_SERVICE_ID = "extra_ride_bluetooth_event_service_id"

        /**
         * Intent 携带特征值 UUID
         */
        const val EXTRA_EVENT_CHARACTERISTIC_ID = "extra_ride_bluetooth_event_characteristic_id"
    }

    init {
        RideBluetoothLog.setDebugEnabled(configure.debug)
        // Stays null on hardware without Bluetooth, which is why enableBluetooth and
        // disableBluetooth reach the adapter only through safe calls.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // 初始化事件发送器
        RideBluetoothEventSender.init(configure.application)
    }

    // ─────────────── 扫描 ───────────────

    fun getConnector(): BleConnector {
        // The first call creates the BleConnector; later calls and the private connector property
        // return the same instance.
        return connectorLazy
    }

    fun getStateHandle(): ScanController {
        return stateHolder
    }

    // ─────────────── 设备筛选 ───────────────

    /**
     * 按名称获取蓝牙设备。
     *
     * 依次尝试：系统已连接设备、扫描缓存中的地址、传入的 MAC 地址。
     *
     * @param localName 设备名称
     * @param macAddress MAC 地址，用于匹配已连接设备及最后降级构造
     * @return BluetoothDevice 或 null
     */
    fun getDeviceByName(localName: String, macAddress: String? = null): BluetoothDevice? {
        // If the application has no BluetoothManager service, the elvis return leaves the whole
        // method with null and skips both fallbacks. Any exception thrown inside this block is
        // swallowed, so the cache and MAC fallbacks still run.
        try {
            // 优先从系统获取已连接的蓝牙设备
            val bluetoothManager = configure.application.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                ?: return null

            // 获取所有已连接的 GATT 设备
            val connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)

            // 按名称或 MAC 地址匹配
            val matchedDevice = connectedDevices?.find { device ->
                device.name == localName || (macAddress != null && device.address == macAddress)
            }

            // The first device in list order whose name equals localName, or whose address equals
            // macAddress, is returned.
            if (matchedDevice != null) {
                RideBluetoothLog.debug("RideBluetooth", "getDeviceByName: 查找到已连接的设备")
                return matchedDevice
            }
        } catch (e: Exception) {
            // 系统 API 异常不影响降级方案
        }

        // 降级方案：从扫描缓存中查找地址并构造 BluetoothDevice（设备可能未真正连接）
        val address = getStateHandle().getScanDeviceAddressByInfo(localName)
        // getRemoteDevice rejects a malformed address by throwing. The catch then removes
        // localName from the scan cache, so later lookups do not reuse that address.
        try {
            val cachedDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
            if (cachedDevice != null) {
                RideBluetoothLog.debug("RideBluetooth", "getDeviceByName: 从缓存构造蓝牙设备")
                return cachedDevice
            }
        } catch (e: Exception) {
            // 地址格式异常，移除缓存
            stateHolder.deviceCache?.removeDevice(localName)
        }

        // 使用传入的 macAddress 作为最后降级
        if (macAddress != null) {
            // Runs only when the cache step threw or gave null, because a valid cached address
            // returns before this point.
            try {
                val fallbackDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
                if (fallbackDevice != null) {
                    RideBluetoothLog.debug("RideBluetooth", "getDeviceByName: 从传入的macAddress构造蓝牙设备")
                    return fallbackDevice
                }
            } catch (e: Exception) {
                // 地址格式异常
            }
        }
        // Reached when no connected device matched and neither address produced a device.
        return null
    }

    /**
     * 连接指定设备。
     *
     */
    fun connect(scanDevice: BluetoothDevice) {
        // When the feature gate is closed, CONNECT_FAILED is sent with the device name and no
        // connection is attempted.
        if (!BleFeatureGate.isAvailable()) {
            RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.CONNECT_FAILED, scanDevice.name)
            return
        }
        // A new attempt starts only while nothing is connected and the scope has not been
        // cancelled. Otherwise the else branch reports CONNECT_FAILED with a null name.
        if (!getConnector().isConnected() && scope.isActive) {
            // The check is strictly greater than. With a count of 3, the call still proceeds and
            // the count becomes 4, and only the next call is refused.
            if (connectingCount.get() > RETRY_LIMIT) {
                RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.CONNECT_FAILED, scanDevice.name)
                return
            }
            scope.launch {
                try {
                    // The count rises inside the coroutine and falls in finally. Success, a failed
                    // state, an exception and cancellation therefore all release the slot.
                    connectingCount.getAndAdd(1)
                    RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.CONNECT_START, scanDevice.name)
                    // CONNECT_START is sent first, then scanning is stopped before the connector
                    // starts its attempt.
                    stateHolder.stopScan()
                    // Suspends until the connector returns a state code. Any value of 0 or more is
                    // reported as success, and a negative value is reported as failure.
                    val connectState = connector.connect(scanDevice)
                    // This is the coroutine's own isActive. If it was cancelled but connect still
                    // returned, no result event is sent, and finally still decrements the count.
                    if (!isActive) return@launch
                    if (connectState >= 0) {
                        RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.CONNECT_SUCCESS, scanDevice.name)
                    } else {
                        RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.CONNECT_FAILED, scanDevice.name)
                    }
                } catch (e: Exception) {
                    // CancellationException is an Exception, so a cancellation thrown out of
                    // connect also ends here and sends CONNECT_FAILED.
                    RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.CONNECT_FAILED, scanDevice.name)
                } finally {
                    connectingCount.getAndAdd(-1) //-1
                }
            }
        } else {
            // Unlike the other failure paths, no device name is attached here.
            RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.CONNECT_FAILED, null)
        }
    }

    /**
     * 断开当前连接。
     *
     */
    fun disconnect() {
        // Returns at once; the connector's disconnect runs later on the Main scope.
        scope.launch {
            connector.disconnect()
        }
    }

    // ─────────────── 查询 ───────────────

    /**
     * 读取指定 UUID 对应特征值的值。
     *
     * 操作结果所有结果通过事件回调抛给 App 的注册方发送分发 READ_SUCCESS / READ_FAILED
     */
    fun readData(deviceId: String, serviceId: String, uuID: String) {
        try {
            // reset runs before every read, even when no connection exists. In that case nothing
            // else happens and no event is sent.
            operator.reset()
            if (getConnector().isConnected()) {
                val gatt = getConnector().getGatt()
                val gattProxy = getConnector().callbackProxy
                operator.read(gatt, gattProxy, serviceId, uuID) {
                    // Success events carry serviceId and the read bytes. Failure events carry only
                    // the address, the reported UUID and the requested characteristic.
                    if (it.state == RideBluetoothReadState.SUCCESS) {
                        RideBluetoothEventSender.sendEvent(
                            MultiRideBluetoothGlobalEvent.READ_SUCCESS,
                            address = deviceId,
                            rwUuid = it.uuid,
                            serviceId = serviceId,
                            characteristicId = uuID,
                            readBytes = it.data
                        )
                    } else {
                        RideBluetoothEventSender.sendEvent(
                            MultiRideBluetoothGlobalEvent.READ_FAILED,
                            address = deviceId,
                            rwUuid = it.uuid,
                            characteristicId = uuID
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception thrown while starting the read produces a READ_FAILED with no address
            // or UUIDs.
            RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.READ_FAILED)
        }
    }

    /**
     * 以协程方式执行数据操作，结果通过 listener 回调；未连接时直接回调 false。
     */
    suspend fun readDataSuspend(serviceId: String, characteristicId: String, data: String, listener: (Boolean) -> Unit) {
        // Passes the data string to the reader's writeWithRetry, which reports the outcome through
        // listener. When not connected, listener gets false at once and nothing is sent.
        if (getConnector().isConnected()) {
            val gatt = getConnector().getGatt()
            val gattProxy = getConnector().callbackProxy
            operator.writeWithRetry(gatt, gattProxy, serviceId, characteristicId, data, listener)
        } else {
            listener.invoke(false)
        }
    }

    /**
     * 取消订阅指定特征值的通知。
     */
    fun unsubscribeCharacteristic(callbackId: String, deviceId: String, serviceId: String, characteristicId: String) {
        // Does nothing when not connected; callbackId and deviceId play no part in the call.
        if (getConnector().isConnected()) {
            val gatt = getConnector().getGatt()
            // callbackId and deviceId are not used.
            operator.disableNotification(gatt, serviceId, characteristicId)
        }
    }

    /**
     * Receivers registered here get the events this class sends, keyed by the companion's action
     * and extras.
     */
    fun registerReceiver(receiver: BroadcastReceiver) {
        RideBluetoothEventSender.register(receiver)
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        RideBluetoothEventSender.unregister(receiver)
    }

    // ─────────────── 生命周期 ───────────────

    /**
     * 释放所有资源：停扫描、断开连接、重置读写状态。
     */
    fun release() {
        // The scanner is released first, then any live connection is dropped, then reader state is
        // cleared.
        stateHolder.release()
        connector.disconnectIfConnected()
        operator.reset()
    }

    // ─────────────── 蓝牙控制 ───────────────

    /**
     * 启用蓝牙。
     * Android 12+ 需要 BLUETOOTH_CONNECT 权限
     * @param context 用于权限检查与申请
     */
    @SuppressLint("MissingPermission")
    fun enableBluetooth(context: Context) {
        // The block evaluates to null when there is no adapter. Its result is ignored on every
        // path below.
        val enableBlock: () -> Boolean? = {
            bluetoothAdapter?.enable()
        }
        // From API 31, BLUETOOTH_CONNECT must be granted at runtime before calling enable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val bluetoothConnectPermission = Manifest.permission.BLUETOOTH_CONNECT
            if (ContextCompat.checkSelfPermission(
                    context,
                    bluetoothConnectPermission
                ) == PackageManager.PERMISSION_GRANTED
            ) { // 已授权，直接使用
                enableBlock.invoke()
            } else { // 没有授权，申请权限
                // The request goes through the application context. enable runs only in the
                // granted callback, and a denial does nothing and sends no event.
                AndPermission.with(context.applicationContext)
                    .runtime()
                    .permission(bluetoothConnectPermission)
                    .onGranted { permissions ->
                        // 权限被用户授予后会回调
                        enableBlock.invoke()
                    }
                    .onDenied { permissions ->
                    }
                    .start()
            }
        } else { // 在 Android 12 之前，不需要动态申请，直接使用
            // Below API 31 no runtime grant is requested, so enable is called directly.
            enableBlock.invoke()
        }
    }

    /**
     * 禁用蓝牙。
     */
    @SuppressLint("MissingPermission")
    fun disableBluetooth() {
        // With no adapter the safe call skips disable. Any exception from disable is discarded
        // without logging.
        try {
            bluetoothAdapter?.disable()
        } catch (_: Exception) {
        }
    }
}
