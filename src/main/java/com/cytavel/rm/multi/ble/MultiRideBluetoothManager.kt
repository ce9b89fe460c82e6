/*
 * Wraps a RideBluetoothManager core built from the Activity's application and forwards scan,
 * connect, GATT and MTU calls to it, falling back to null, empty or false when core is absent. In
 * init it subscribes to Bluetooth on/off state and registers EventReceiver2 with core, so
 * broadcast events reach whatever listener setListener installs. Turning Bluetooth off releases
 * core; destroy marks this object disposed, unhooks both receivers and releases core. After
 * destroy, startScan and connect do nothing, while the other methods still reach core.
 */
package com.cytavel.rm.multi.ble

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.cytavel.rm.multi.ble.a.MultiBleDeviceData
import com.cytavel.rm.multi.ble.event.MultiRideBluetoothGlobalEvent
import com.cytavel.rm.multi.ble.event.RideBluetoothEventSender
import com.cytavel.rm.multi.ble.util.BleFeatureGate
import com.cytavel.rm.multi.ble.log.BluetoothLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class MultiRideBluetoothManager(context: Activity?) :
    ManagedBase() {

    // 协程作用域
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Used for failures reported directly (SCAN_FAILED, CONNECT_FAILED, REQUEST_MTU);
     * eventReceiver keeps its own copy for broadcasts, and setListener updates both.
     */
    private var listener: EventListener2? = null

    /**
     * 蓝牙开关状态变化回调
     */
    private val stateCallback: (MultiRideBluetoothState) -> Unit = {
        when (it) {
            // Only core is released; the core field and the disposed flag are left as they are.
            MultiRideBluetoothState.STATE_OFFMulti -> {
                core?.release()
            }

            // Core is not recreated here; the state change is only rebroadcast as a global event.
            MultiRideBluetoothState.STATE_ONMulti -> {
                // 用户蓝牙开关事件（ON）
                RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.STATE_ON)
            }

            else -> {

            }
        }
    }
    private val eventReceiver: EventReceiver2 = EventReceiver2()

    /**
     * core 在构造时创建，蓝牙关闭或 destroy 时释放
     */
    private var core: RideBluetoothManager? = null
    private var stateReceiver: MultiRideBluetoothStateReceiver? = null

    /**
     * With a null context nothing is built, so startScan reports SCAN_FAILED, connect reports
     * CONNECT_FAILED, and queries return null, empty or false.
     */
    init {
        if (context != null) {
            // Timeouts of 5000 ms replace the 8000 ms defaults; debug stays false.
            val configure = MultiRideBluetoothConfigure(
                application = context.getApplication(),
                useScanCache = true,
                scanCacheMaxSize = 100,
                connectTimeout = 5_000L,
                writeTimeout = 5_000L
            )

            core = RideBluetoothManager(configure)
            stateReceiver = MultiRideBluetoothStateReceiver(context.getApplication())
            stateReceiver?.addListener(stateCallback)
            // The listener can be set later, because EventReceiver2 reads its own field each time
            // a broadcast arrives.
            core?.registerReceiver(eventReceiver)
        }
    }

    fun setListener(listener: EventListener2?) {
        this.listener = listener
        eventReceiver.setListener(listener)
    }

    fun getCore(): RideBluetoothManager? = core

    fun attach(context:Context) {
        core?.enableBluetooth(context)
    }

    fun disableBluetooth() {
        core?.disableBluetooth()
    }

    fun startScan(timeoutMillis: Long = 30_000L) {
        runIfNotDisposed {
            val scanResult = core?.getStateHandle()

            // 没有 scanner 能力一定不能启动
            if (scanResult == null) {
                // Reported straight to the listener with a null intent, not through a broadcast.
                listener?.onEvent(MultiRideBluetoothGlobalEvent.SCAN_FAILED, null)
                return@runIfNotDisposed
            }

            scanResult.startScan(timeoutMillis)
        }
    }

    fun stopScan() {
        core?.getStateHandle()?.stopScan()
    }

    fun getScannedDevices(): List<MultiBleDeviceData> {
        return core?.getStateHandle()?.getScanResults() ?: arrayListOf()
    }

    /**
     * 按 localName 查找设备
     */
    fun findDevice(localName: String, deviceAddress: String? = null): BluetoothDevice? {
        return core?.getDeviceByName(localName, deviceAddress)
    }

    /**
     * 发起连接请求；core 不可用时回调 CONNECT_FAILED
     */
    fun connect(scanDevice: BluetoothDevice) {
        runIfNotDisposed {
            // The elvis branch runs whenever the left side is null, which includes a null core.
            core?.connect(scanDevice) ?: listener?.onEvent(MultiRideBluetoothGlobalEvent.CONNECT_FAILED, null)
        }
    }

    fun disconnect() {
        core?.disconnect()
    }

    fun isConnected(): Boolean {
        return core?.getConnector()?.isConnected() ?: false
    }

    /**
     * Calls the connector's disconnect directly, whereas disconnect() goes through core.
     */
    fun closeGatt() {
        core?.getConnector()?.disconnect()
    }

    /**
     * Holds at most one entry, built from the current gatt's device; its name comes from scan
     * results by address and may be null.
     */
    fun getConnectedDevices(): ArrayList<MultiBleDeviceData> {
        val gatt = core?.getConnector()?.getGatt()
        val btData = ArrayList<MultiBleDeviceData>()

        gatt?.device?.let {
            val name = core?.getStateHandle()?.getNameByAddress(it.address)
            btData.add(BleFeatureGate.create(it, name))
        }

        return btData
    }

    /**
     * 获取当前已发现的所有 GATT Service
     */
    fun getServices(): ArrayList<BluetoothGattService>? {
        return core?.getConnector()?.getServices()
    }

    /**
     * 获取指定服务下的所有 Characteristic
     */
    fun getCharacteristics(serviceId: String): List<BluetoothGattCharacteristic>? {
        return core?.getConnector()?.getCharacteristics(serviceId)
    }

    fun requestMtu(deviceId: String, mtu: Int) {
        scope.launch {
            // The callback result's isSuccess goes out as a boolean extra under
            // "extra_ride_bluetooth_event_mtu" with REQUEST_MTU; the log line runs once requestMtu
            // returns, not when the callback fires.
            core?.getConnector()?.requestMtu(deviceId, mtu) {
                listener?.onEvent(MultiRideBluetoothGlobalEvent.REQUEST_MTU, Intent().apply {
                    putExtra("extra_ride_bluetooth_event_mtu", it.isSuccess)
                })
            }

            BluetoothLogger.log("开始 mtu request---> 11")
        }
    }

    /**
     * 反初始化当前管理类
     * 释放内容：状态监听、事件接收器、蓝牙核心管理类
     */
    fun destroy() {
         try {
            // Disposing first stops startScan and connect at once; an exception in any later step
            // skips the remaining steps and is swallowed.
            dispose()
            stateReceiver?.removeListener(stateCallback)
            core?.unregisterReceiver(eventReceiver)
            core?.release()
            listener = null
        } catch (e: Exception) {
        }
    }

    internal class EventReceiver2 : BroadcastReceiver() {
        private var listener: EventListener2? = null

        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent, or an extra that is missing or not a MultiRideBluetoothGlobalEvent,
            // is ignored.
            intent ?: return

            val data = intent.extras?.getSerializable("extra_ride_bluetooth_event") as? MultiRideBluetoothGlobalEvent ?: return

            // The whole intent is passed on so listeners can read any other extras it carries.
            listener?.onEvent(data, intent)
        }

        fun setListener(listener: EventListener2?) {
            this.listener = listener
        }
    }

    companion object {

        /**
         * The intent is null for SCAN_FAILED and CONNECT_FAILED, a new Intent holding the MTU
         * result for REQUEST_MTU, and the received broadcast intent otherwise.
         */
        interface EventListener2 {

            fun onEvent(
                event: MultiRideBluetoothGlobalEvent,
                intent: Intent?
            )
        }
    }

}
