/*
 * Puts Bluetooth LE work behind one object. Scanning, connecting, MTU, services and the connector
 * are handed to a LiteRideBluetoothManager2 built from the activity's Application, while connected
 * and bonded device lists come straight from the platform. Results reach a single
 * GlobalEventListener either directly or through GlobalEventReceiver, which the manager registers.
 * Adapter on/off and bond-state changes are posted as global events through
 * RideBluetoothEventSender. With a null activity nothing is built, so manager-backed calls return
 * null, false or empty lists, and startScan and connect report failure events. After destroy,
 * startScan, connect and createBond are skipped.
 */
package com.cytavel.rm.lite.ble

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.cytavel.rm.lite.ble.bean.LiteBleDeviceData
import com.cytavel.rm.lite.ble.event.LiteRideBluetoothGlobalEvent
import com.cytavel.rm.lite.ble.event.RideBluetoothEventSender
import com.cytavel.rm.lite.ble.g.BleLogger
import com.cytavel.rm.lite.ble.util.BluetoothSupportChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * init makes three registrations: the state listener, the scan receiver on the manager and the
 * bond receiver on the activity. destroy undoes them.
 */
class LiteRideBluetoothManager(
    private val activity: Activity?
) : BleLifecycleBase() {

    private var manager: LiteRideBluetoothManager2? = null

    private var stateReceiver: LiteRideBluetoothStateReceiver? = null

    private var listener: ManagerCallbacks.GlobalEventListener? = null

    /**
     * Only requestMtu uses this scope. It runs on the main dispatcher, and the SupervisorJob stops
     * one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val scanReceiver: GlobalEventReceiver = GlobalEventReceiver()

    /**
     * On power-off the manager is released before STATE_OFF is posted. On power-on only STATE_ON
     * is posted, and every other state is ignored.
     */
    private val stateListener: (LiteRideBluetoothState) -> Unit = { state ->
        when (state) {
            LiteRideBluetoothState.STATE_OFFLite -> {
                manager?.release()
                RideBluetoothEventSender.post(LiteRideBluetoothGlobalEvent.STATE_OFF)
            }

            LiteRideBluetoothState.STATE_ONLite -> {
                RideBluetoothEventSender.post(LiteRideBluetoothGlobalEvent.STATE_ON)
            }

            else -> {

            }
        }
    }

    private val bondReceiver = BondStateReceiver()

    /**
     * With a null activity, manager and stateReceiver stay null. The configuration caps the scan
     * cache at 100 entries and sets a connect timeout of 5 * 1000L = 5000 ms.
     */
    init {
        // 只需要用Application初始化即可
        activity?.let {
            val configure = LiteRideBluetoothConfigure(
                application = it.application,
                scanCacheMaxSize = 100,
                connectTimeout = 5 * 1000L
            )
            manager = LiteRideBluetoothManager2(configure)
            stateReceiver = LiteRideBluetoothStateReceiver(it.application)
            stateReceiver?.addListener(stateListener)
            manager?.registerReceiver(scanReceiver)
            // The bond receiver is registered on the activity itself, so destroy unregisters it
            // from that same activity.
            val filter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            it.registerReceiver(bondReceiver, filter)
        }

    }

    /**
     * The same listener goes to scanReceiver, so direct callbacks and forwarded events land in one
     * place. Passing null silences both.
     */
    fun setListener(listener: ManagerCallbacks.GlobalEventListener?) {
        this.listener = listener
        scanReceiver.listener = this.listener
    }

    fun getManager(): LiteRideBluetoothManager2? {
        return manager
    }

    /**
     * Hands the given context to manager.enableBluetooth and does nothing without a manager.
     */
    fun attachContext(context: Context) {
        manager?.enableBluetooth(context)
    }

    fun release() {
        manager?.release()
    }

    /**
     * 开始扫描支持指定 localName 的设备。
     * 使用 [getScanResults] 可随时获取当前扫描出来的设备。
     */
    fun startScan(timeout: Long = 30_000L, localName: String) {
        runIfAlive {
            val devicesApi = manager?.macAddressProvider
            // The elvis branch runs when there is no manager or provider, or when the call yields
            // null. It reports SCAN_FAILED straight to the listener with a null intent.
            devicesApi?.startScan(timeout, localName) ?: run {
                listener?.onEvent(LiteRideBluetoothGlobalEvent.SCAN_FAILED, null)
            }
        }
    }

    /**
     * This call is not wrapped in runIfAlive, so it still reaches the provider after destroy.
     */
    fun stopScan() {
        val devicesApi = manager?.macAddressProvider
        devicesApi?.stopScan()
    }

    fun getScanResults(): List<LiteBleDeviceData> {
        val devicesApi = manager?.macAddressProvider
        // Without a manager this returns a new empty list, not null.
        return devicesApi?.getScannedDevices() ?: ArrayList()
    }

    fun findDevice(localName: String, name: String? = null): BluetoothDevice? {
        return manager?.getDeviceByName(localName, name)
    }

    fun connect(scanDevice: BluetoothDevice) {
        runIfAlive {
            // Same fallback as startScan: CONNECT_FAILED goes to the listener directly when the
            // chain yields null.
            manager?.connectDevice(scanDevice) ?: run {
                listener?.onEvent(LiteRideBluetoothGlobalEvent.CONNECT_FAILED, null)
            }
        }
    }

    /**
     * The nullable Boolean is passed unchanged to manager.reportPowerState.
     */
    fun setReconnect(reconnect: Boolean?) {
        manager?.reportPowerState(reconnect)
    }

    /**
     * Returns false when there is no manager or no connector.
     */
    fun isConnected(): Boolean = manager?.connectorInstance?.isConnected() ?: false

    fun disconnect() {
        manager?.connectorInstance?.disconnect()
    }

    fun getConnectedDevices(context: Context?): ArrayList<LiteBleDeviceData> {
        val bleDeviceDatas = ArrayList<LiteBleDeviceData>()
        // A null context returns an empty list.
        val bluetoothManager =
            context?.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
                ?: return bleDeviceDatas
        // Queries the platform GATT profile directly and does not use manager, so this works even
        // when activity was null.
        val connectedDeviceList = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT)
        connectedDeviceList?.let {
            bleDeviceDatas.addAll(connectedDeviceList.map { device ->
                BluetoothSupportChecker.toBleDeviceData(device, device.name)
            })
        }
        return bleDeviceDatas
    }

    fun getBondedDevices(): ArrayList<LiteBleDeviceData> {
        // A null default adapter yields an empty list. Each bonded device is converted along with
        // its current name.
        val liteBleDeviceDataList = BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.map {
            BluetoothSupportChecker.toBleDeviceData(it, it.name)
        }?.let {
            ArrayList(it)
        }
        return ArrayList(liteBleDeviceDataList ?: emptyList())
    }

    fun getServices(deviceId: String): ArrayList<BluetoothGattService>? {
        // deviceId is passed as the name argument with an empty localName. The possibly null
        // result goes to connector.getServices.
        val device = findDevice("", deviceId)
        val connector = manager?.connectorInstance
        return connector?.getServices(device)
    }

    /**
     * Characteristics are looked up by service id on the current connector. The result is null
     * when there is no connector.
     */
    fun getCharacteristics(serviceId: String): List<BluetoothGattCharacteristic>? {
        val connector = manager?.connectorInstance
        return connector?.getCharacteristics(serviceId)
    }

    fun requestMtu(deviceId: String, mtu: Int) {
        // The MTU result is stored as a Boolean extra, extra_ride_bluetooth_event_mtu, in a bare
        // Intent and sent with REQUEST_MTU straight to the listener. With no listener the result
        // is dropped.
        scope.launch {
            manager?.connectorInstance?.requestMtu(deviceId, mtu, { result ->
                listener?.let {
                    val intent = Intent()
                    intent.putExtra(
                        "extra_ride_bluetooth_event_mtu",
                        result.isSuccess
                    )
                    it.onEvent(LiteRideBluetoothGlobalEvent.REQUEST_MTU, intent)
                }
            })
            BleLogger.log("开始 mtu request---> 11")
        }
    }

    fun createBond(device: BluetoothDevice) {
        runIfAlive {
            // An already bonded device reports BOND_SUCCESS at once, without calling createBond.
            when (device.bondState) {
                BluetoothDevice.BOND_BONDED -> {
                    RideBluetoothEventSender.post(
                        LiteRideBluetoothGlobalEvent.BOND_SUCCESS,
                        device.name,
                        device.address
                    )
                }

                else -> {
                    // A false return means the bond request could not start, so BOND_FAILED is
                    // posted here. On true, the outcome arrives later through BondStateReceiver.
                    val isSuccess = device.createBond()
                    if (!isSuccess) {
                        RideBluetoothEventSender.post(
                            LiteRideBluetoothGlobalEvent.BOND_FAILED,
                            device.name,
                            device.address
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns the connector's current GATT, or null when there is no manager or connector.
     */
    fun getGatt(): BluetoothGatt? = manager?.connectorInstance?.getCurrentGatt()

    /**
     * markDestroyed runs first, so guarded calls stop even if a later step throws. A throw in any
     * step skips every step after it.
     */
    fun destroy() {
        try {
            markDestroyed()
            stateReceiver?.removeListener(stateListener)
            manager?.unregisterReceiver(scanReceiver)
            manager?.release()
            listener = null
            activity?.unregisterReceiver(bondReceiver)
        } catch (e: Exception) {
            // 释放过程中的异常直接忽略
        }
    }

    /**
     * Forwards only intents whose extras hold a LiteRideBluetoothGlobalEvent under
     * extra_ride_bluetooth_event. The whole intent is passed on so listeners can read any other
     * extras.
     */
    class GlobalEventReceiver : BroadcastReceiver() {
        var listener: ManagerCallbacks.GlobalEventListener? = null

        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            val event =
                intent.extras?.getSerializable("extra_ride_bluetooth_event") as? LiteRideBluetoothGlobalEvent
                    ?: return
            listener?.onEvent(event, intent)
        }
    }

    /**
     * The companion is named, so callers reach the type as
     * LiteRideBluetoothManager.ManagerCallbacks.GlobalEventListener. Because it is a fun
     * interface, a lambda can be passed for it.
     */
    companion object ManagerCallbacks {

        fun interface GlobalEventListener {
            fun onEvent(event: LiteRideBluetoothGlobalEvent, intent: Intent?)
        }
    }

    /**
     * Turns bond-state broadcasts into global events. A missing state extra defaults to
     * BluetoothDevice.ERROR, which matches no branch.
     */
    class BondStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) {
                val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
                val bondState =
                    intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                val previousBondState =
                    intent.getIntExtra(
                        BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
                        BluetoothDevice.ERROR
                    )
                when (bondState) {
                    // device can be null, so the posted name and address can be null too.
                    BluetoothDevice.BOND_BONDED -> RideBluetoothEventSender.post(
                        LiteRideBluetoothGlobalEvent.BOND_SUCCESS,
                        device?.name,
                        device?.address
                    )

                    // BOND_NONE counts as failure only right after BOND_BONDING. BONDING to NONE
                    // posts BOND_FAILED, while BONDED to NONE posts nothing, and BOND_BONDING
                    // itself posts nothing.
                    BluetoothDevice.BOND_NONE -> if (previousBondState == BluetoothDevice.BOND_BONDING) {
                        RideBluetoothEventSender.post(
                            LiteRideBluetoothGlobalEvent.BOND_FAILED,
                            device?.name,
                            device?.address
                        )
                    }
                }
            }
        }
    }
}
