/*
 * Bridges Bluetooth requests from a web layer to a LiteRideBluetoothManager and returns each
 * answer as JSON through LiteBleEventListener, tagged with a callback id. Most request methods
 * store or remove a callback id in callbackIds under a fixed key and then call the manager. Some
 * reply at once; others leave the reply to eventListener, which maps manager events by ordinal to
 * the stored ids. The Activity overload of connect must run first, because it creates the manager,
 * sets context and registers for ON_DESTROY teardown. Adapter status comes from getBluetoothState,
 * which checks permissions and may start a short discovery as a probe.
 */
package com.hb.saas.smartev.webkit.hybridJs.lite.ble

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.dalbelio.hybrid.JsonUtil
import com.cytavel.rm.lite.ble.LiteRideBluetoothManager
import com.cytavel.rm.lite.ble.bean.LiteBleDeviceData
import com.cytavel.rm.lite.ble.event.LiteRideBluetoothGlobalEvent
import com.cytavel.rm.lite.ble.g.BleLogger
import com.cytavel.rm.lite.ble.util.BluetoothSupportChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Keeps one manager per instance, created lazily by connect and dropped by disconnect or destroy;
 * requests that arrive while it is null do nothing and send no reply, except those that reply from
 * local state.
 */
class LiteHLBleOperateClient : LifecycleObserver, LiteBleActionHandler {
    /**
     * Receives every reply. Most successes and all event reports go to onDeviceChanged; only a
     * failed write in writeDescriptor goes to onServiceChanged.
     */
    var callback: LiteBleEventListener? = null
    private var bleClient: LiteRideBluetoothManager? = null
    private var context: Context? = null
    /**
     * Maps a request or listener key to the latest callback id for it. A repeat call overwrites
     * the earlier id, so only the newest caller of a key receives later events.
     */
    private val callbackIds = hashMapOf<String, String>()
    /**
     * Remembers the target of the last write so that event ordinal 26 can attach the returned
     * value to it; it stays null until writeDescriptor runs.
     */
    private var characteristicData: LiteCharacteristicData? = null

    /**
     * Stores the id and context, and on first use creates the manager and registers the lifecycle
     * observer. Both branches then report adapter state the same way, so a second call only
     * re-reports state or reattaches the context.
     */
    override fun connect(callbackId: String, context: Activity) {
        this.callbackIds["openBluetoothAdapter"] = callbackId
        this.context = context
        if (bleClient == null) {
            // Only a LifecycleOwner activity gets the ON_DESTROY hook; for any other activity the
            // manager lives until disconnect.
            if (context is LifecycleOwner) {
                context.lifecycle.addObserver(this)
            }
            bleClient = LiteRideBluetoothManager(context)
            bleClient?.setListener(eventListener)
            if (BluetoothSupportChecker.isSupported()) {
                // Sends the state both to this request's id and to the state-change listener id,
                // as dispatchAdapterState does for any key other than the listener's own.
                dispatchAdapterState("openBluetoothAdapter", context)
            } else {
                bleClient?.attachContext(context)
            }
        } else {
            if (BluetoothSupportChecker.isSupported()) {
                dispatchAdapterState("openBluetoothAdapter", context)
            } else {
                bleClient?.attachContext(context)
            }
        }
    }

    /**
     * Releases and destroys the manager, then always reports the adapter as unavailable, whether
     * or not a manager existed.
     */
    override fun disconnect(callbackId: String, context: Activity) {
        this.callbackIds["closeBluetoothAdapter"] = callbackId
        bleClient?.release()
        bleClient?.destroy()
        bleClient = null
        dispatchAdapterStateDisabled("closeBluetoothAdapter", context)
    }

    /**
     * Registers the listener that dispatchAdapterState and event ordinals 0 and 1 report to; the
     * single-argument disconnect removes it.
     */
    override fun connect(callbackId: String) {
        callbackIds["onBluetoothAdapterStateChange"] = callbackId
    }

    override fun disconnect(callbackId: String) {
        callbackIds.remove("onBluetoothAdapterStateChange")
    }

    /**
     * Reports state through the same helpers as connect, but never creates the manager, so it
     * works before connect has run.
     */
    override fun getBleState(callbackId: String, context: Activity) {
        callbackIds["getBluetoothAdapterState"] = callbackId
        if (BluetoothSupportChecker.isSupported()) {
            dispatchAdapterState("getBluetoothAdapterState", context)
        } else {
            dispatchAdapterStateDisabled("getBluetoothAdapterState", context)
        }
    }

    /**
     * Starts a scan with the timeout scaled by 1000; a null timeout passes 30000, and 5 passes
     * 5000. The empty JSON reply is sent at once, before any device is found.
     */
    override fun writeValue(callbackId: String, timeout: Long?, service: String) {
        this.callbackIds["startBluetoothDevicesDiscovery"] = callbackId
        bleClient?.startScan((timeout ?: 30) * 1000, service)
        callback?.onDeviceChanged(
            JsonUtil.toJson(""),
            this.callbackIds["startBluetoothDevicesDiscovery"] ?: ""
        )
    }

    /**
     * This method and getDevices register and unregister the id that receives found devices
     * (ordinal 4) and scan stops (ordinals 3, 5 and 6).
     */
    override fun getServices(callbackId: String) {
        this.callbackIds["onBluetoothDeviceFound"] = callbackId
    }

    override fun getDevices(callbackId: String) {
        this.callbackIds.remove("onBluetoothDeviceFound")
    }

    /**
     * Replies with the manager's connected devices under the key devices; the devices value is
     * null when no manager exists.
     */
    override fun closeAdapter(callbackId: String) {
        val connectedDevices = bleClient?.getConnectedDevices(context)
        callback?.onDeviceChanged(JsonUtil.toJson(mapOf("devices" to connectedDevices)), callbackId)
    }

    override fun openAdapter(callbackId: String) {
        val bondedDevices = bleClient?.getBondedDevices()
        callback?.onDeviceChanged(JsonUtil.toJson(mapOf("devices" to bondedDevices)), callbackId)
    }

    override fun getBluetoothState(callbackId: String) {
        val scanResults = bleClient?.getScanResults()
        callback?.onDeviceChanged(JsonUtil.toJson(scanResults), callbackId)
    }

    /**
     * Stops the scan and removes the found-device id, so later scan events are sent with no stored
     * id.
     */
    override fun startDiscovery(callbackId: String) {
        bleClient?.stopScan()
        this.callbackIds.remove("onBluetoothDeviceFound")
    }

    /**
     * These paired methods register and remove listener ids for connection state, characteristic
     * value changes and bond state, in that order; eventListener and readValue read the same keys.
     */
    override fun stopDiscovery(callbackId: String) {
        this.callbackIds["onBLEConnectionStateChange"] = callbackId
    }

    override fun getConnectedDevices(callbackId: String) {
        this.callbackIds.remove("onBLEConnectionStateChange")
    }

    override fun getDeviceName(callbackId: String) {
        this.callbackIds["onBLECharacteristicValueChange"] = callbackId
    }

    override fun isAvailable(callbackId: String) {
        this.callbackIds.remove("onBLECharacteristicValueChange")
    }

    override fun isDiscovering(callbackId: String) {
        this.callbackIds["onBLEBondStateChange"] = callbackId
    }

    override fun onDiscoveryResult(callbackId: String) {
        this.callbackIds.remove("onBLEBondStateChange")
    }

    /**
     * Needs context set by the Activity overload of connect, because the bonded check uses
     * context!! and throws otherwise.
     */
    override fun readValue(callbackId: String, deviceId: String) {
        val findDevice = bleClient?.findDevice("", deviceId)
        val bluetoothGatt = bleClient?.getGatt()
        // Report the current state when the device is unknown or already bonded to the active gatt
        if (findDevice == null || (BluetoothSupportChecker.isDeviceBonded(
                context!!,
                findDevice
            ) && bluetoothGatt?.device?.address == deviceId)
        ) {
            val data = LiteBleConnectStateData(
                findDevice?.name ?: "",
                findDevice?.address ?: "",
                findDevice != null && BluetoothSupportChecker.isDeviceBonded(context!!, findDevice)
            )
            this.callback?.onDeviceChanged(
                JsonUtil.toJson(data),
                this.callbackIds["onBLEConnectionStateChange"] ?: ""
            )
            return
        }
        bluetoothGatt?.device?.address.equals(deviceId, true)
        // Drops any existing link first, so the manager holds at most one connection; the outcome
        // arrives later as event ordinal 10, 11 or 12.
        if (bleClient?.isConnected() == true) {
            bleClient?.disconnect()
        }
        bleClient?.connect(findDevice)
    }

    /**
     * Lists the discovered services of the connected device. The flag passed with each UUID is
     * true when the service type is 0.
     */
    override fun readRssi(callbackId: String, deviceId: String) {
        this.callbackIds["getBLEDeviceServices"] = callbackId
        val services = bleClient?.getServices(deviceId)
        val devices = arrayListOf<LiteBleDeviceService>()

        services?.forEach {
            devices.add(LiteBleDeviceService(it.uuid.toString(), it.type == 0))
        }
        callback?.onDeviceChanged(
            JsonUtil.toJson(LiteBleDeviceServices(devices)),
            this.callbackIds["getBLEDeviceServices"] ?: ""
        )
    }

    /**
     * Replies only when the manager returns a characteristic list; with no manager or a null list,
     * no reply is sent.
     */
    override fun writeCharacteristic(callbackId: String, deviceId: String, serviceId: String) {
        this.callbackIds["getBLEDeviceCharacteristics"] = callbackId
        val characteristics = bleClient?.getCharacteristics(serviceId)
        if (characteristics != null) {
            val list = arrayListOf<LiteBleDeviceCharacterData>()
            characteristics.forEach {
                val uuid = it.getUuid().toString()
                val property: Int = it.getProperties()
                val properties = LiteBleDeviceCharacterDataProperties().apply {
                    // Kotlin infix and binds tighter than >, so each flag tests one bit. With
                    // properties 0x12 (READ 0x02 plus NOTIFY 0x10), read and notify are true, and
                    // write and indicate are false.
                    this.read = property and BluetoothGattCharacteristic.PROPERTY_READ > 0
                    this.write = property and BluetoothGattCharacteristic.PROPERTY_WRITE > 0
                    this.indicate =
                        property and BluetoothGattCharacteristic.PROPERTY_INDICATE > 0
                    this.notify = property and BluetoothGattCharacteristic.PROPERTY_NOTIFY > 0
                }
                list.add(LiteBleDeviceCharacterData(uuid, properties))
            }
            callback?.onDeviceChanged(
                JsonUtil.toJson(LiteBleDeviceCharacters(list)),
                callbackId
            )
        }
    }

    /**
     * Stores the write target for event ordinal 26 before the write starts, so a response event
     * can be matched to it.
     */
    override fun writeDescriptor(
        callbackId: String,
        deviceId: String,
        serviceId: String,
        characteristicId: String,
        value: String
    ) {

        this.callbackIds["writeBLECharacteristicValue"] = callbackId
        characteristicData = LiteCharacteristicData(deviceId, serviceId, characteristicId)

        // Runs on a fresh IO coroutine after a 100 ms delay, so the write result reaches the
        // callback on a background thread and after this method returns.
        CoroutineScope(Dispatchers.IO).launch {
            delay(100)
            bleClient?.getManager()?.writeData(serviceId, characteristicId, value) {
                if (it) {
                    callback?.onDeviceChanged(JsonUtil.toJson(""), callbackId)
                } else {
                    callback?.onServiceChanged(JsonUtil.toJson(""), callbackId)
                }
            }
        }
    }

    /**
     * Sends no reply here; any value read comes back through eventListener.
     */
    override fun notifyCharacteristic(
        callbackId: String,
        deviceId: String,
        serviceId: String,
        characteristicId: String
    ) {

        this.callbackIds["readBLECharacteristicValue"] = callbackId

        bleClient?.getManager()?.readData(deviceId, serviceId, characteristicId)
    }

    /**
     * Passes the callback id straight to the manager and stores nothing in callbackIds.
     */
    override fun readCharacteristic(
        callbackId: String,
        deviceId: String,
        serviceId: String,
        characteristicId: String
    ) {
        bleClient?.getManager()
            ?.subscribeNotify(callbackId, deviceId, serviceId, characteristicId)
    }

    /**
     * The request result comes back as event ordinal 18 and is reported under mtuRequestResult to
     * the id stored here.
     */
    override fun setMtu(callbackId: String, deviceId: String, mtu: Int) {
        this.callbackIds["setBLEMTU"] = callbackId
        bleClient?.requestMtu(deviceId, mtu)
    }

    /**
     * Only updates the manager's reconnect flag and acknowledges at once; no connection is closed
     * here.
     */
    override fun setNotify(callbackId: String, reconnect: Boolean?) {
        this.callbackIds["closeBLEConnection"] = callbackId
        bleClient?.setReconnect(reconnect)

        callback?.onDeviceChanged(
            JsonUtil.toJson(""),
            this.callbackIds["closeBLEConnection"] ?: ""
        )
    }

    /**
     * Starts bonding for a known device; the result then arrives as event ordinal 28 or 29. An
     * unknown device gets a failed bond state at once, sent to the bond listener id rather than to
     * this request's id.
     */
    override fun getCharacteristics(callbackId: String, deviceId: String) {
        this.callbackIds["createBLEBond"] = callbackId
        val find = bleClient?.findDevice("", deviceId)
        if (find != null) {
            bleClient?.createBond(find)
        } else {
            callback?.onDeviceChanged(
                JsonUtil.toJson(
                    LiteBleBondStateData(
                        "",
                        deviceId,
                        false
                    )
                ), this.callbackIds["onBLEBondStateChange"] ?: ""
            )
        }
    }

    /**
     * Called by the lifecycle on ON_DESTROY, and callable directly; unlike disconnect it sends no
     * state report.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun destroy() {
        bleClient?.destroy()
        bleClient = null
    }

    /**
     * Turns manager events into JSON replies. Every extra is read up front, with an empty string
     * or false when the intent or extra is missing, and each branch uses only the extras it needs.
     */
    private val eventListener =
        object : LiteRideBluetoothManager.ManagerCallbacks.GlobalEventListener {
            override fun onEvent(event: LiteRideBluetoothGlobalEvent, data: Intent?) {
                val deviceJson = data?.getStringExtra("extra_ride_bluetooth_event_read_data") ?: ""
                val name = data?.getStringExtra("extra_ride_bluetooth_event_name") ?: ""
                val address = data?.getStringExtra("extra_ride_bluetooth_event_address") ?: ""
                // Comparing to true also turns a null intent into false.
                val mtuResult = data?.getBooleanExtra("extra_ride_bluetooth_event_mtu", false) == true
                val serviceId = data?.getStringExtra("extra_ride_bluetooth_event_service_id") ?: ""
                val characteristicId = data?.getStringExtra("extra_ride_bluetooth_event_characteristic_id")
                    ?: ""
                // Branches are keyed by the event's ordinal in LiteRideBluetoothGlobalEvent
                when (event.ordinal) {
                    0 -> {
                        dispatchAdapterState("onBluetoothAdapterStateChange", context)
                    }

                    1 -> {
                        dispatchAdapterStateDisabled("onBluetoothAdapterStateChange", context)
                    }

                    4 -> {
                        // Builds the found device from the name extra alone; the address extra is
                        // not used in this branch.
                        val bluetoothDeviceData = BluetoothSupportChecker.toDeviceData(name)
                        val devices = LiteBleDevicesData()
                        devices.devices =
                            arrayListOf<LiteBleDeviceData>().apply { add(bluetoothDeviceData) }
                        BleLogger.log("SCAN_FIND: " + JsonUtil.toJson(devices))
                        callback?.onDeviceChanged(
                            JsonUtil.toJson(devices),
                            callbackIds["onBluetoothDeviceFound"] ?: ""
                        )
                    }

                    3, 5, 6 -> {
                        BleLogger.log("SCAN_STOP")
                        callback?.onDeviceChanged(
                            JsonUtil.toJson(""),
                            callbackIds["onBluetoothDeviceFound"] ?: ""
                        )
                    }

                    18 -> {
                        val map = LinkedHashMap<String, Boolean>()
                        map["mtuRequestResult"] = mtuResult
                        callback?.onDeviceChanged(
                            JsonUtil.toJson(map),
                            callbackIds["setBLEMTU"] ?: ""
                        )
                    }

                    10 -> {
                        callback?.onDeviceChanged(
                            JsonUtil.toJson(
                                LiteBleConnectStateData(
                                    name,
                                    address,
                                    true
                                )
                            ),
                            callbackIds["onBLEConnectionStateChange"] ?: ""
                        )
                    }

                    11, 12 -> {
                        callback?.onDeviceChanged(
                            JsonUtil.toJson(
                                LiteBleConnectStateData(
                                    name,
                                    address,
                                    false
                                )
                            ),
                            callbackIds["onBLEConnectionStateChange"] ?: ""
                        )
                    }

                    20 -> {
                        callback?.onDeviceChanged(
                            JsonUtil.toJson(
                                LiteBleReadData(
                                    address,
                                    serviceId,
                                    characteristicId,
                                    deviceJson
                                )
                            ),
                            callbackIds["onBLECharacteristicValueChange"] ?: ""
                        )
                    }

                    26 -> {
                        // A response that arrives before any writeDescriptor call has no target,
                        // so the event is dropped by leaving onEvent.
                        characteristicData ?: return

                        characteristicData?.value = deviceJson

                        callback?.onDeviceChanged(
                            JsonUtil.toJson(characteristicData),
                            callbackIds["onBLECharacteristicValueChange"] ?: ""
                        )
                    }

                    28 -> {
                        callback?.onDeviceChanged(
                            JsonUtil.toJson(
                                LiteBleBondStateData(
                                    name,
                                    address,
                                    true
                                )
                            ),
                            callbackIds["onBLEBondStateChange"] ?: ""
                        )
                    }

                    29 -> {
                        callback?.onDeviceChanged(
                            JsonUtil.toJson(
                                LiteBleBondStateData(
                                    name,
                                    address,
                                    false
                                )
                            ),
                            callbackIds["onBLEBondStateChange"] ?: ""
                        )
                    }

                    else -> {
                    }
                }
            }
        }

    /**
     * Computes the adapter state once and sends it to the state-change listener and then to the
     * requested key. When the key is the listener itself, it sends only once, avoiding a
     * duplicate.
     */
    private fun dispatchAdapterState(type: String, context: Context?) {
        val data = LiteBleStateData(
            available = isBluetoothEnabled(context),
            discovering = false,
            getBluetoothState(context)
        )

        if (type != "onBluetoothAdapterStateChange") {
            this.callback?.onDeviceChanged(
                JsonUtil.toJson(data),
                this.callbackIds["onBluetoothAdapterStateChange"] ?: ""
            )
        }

        this.callback?.onDeviceChanged(
            JsonUtil.toJson(data),
            this.callbackIds[type] ?: ""
        )
    }

    /**
     * Same fan-out as dispatchAdapterState, but with available forced to false; the status code is
     * still computed from the live adapter.
     */
    private fun dispatchAdapterStateDisabled(type: String, context: Context?) {
        val data = LiteBleStateData(
            available = false,
            discovering = false,
            getBluetoothState(context)
        )

        if (type != "onBluetoothAdapterStateChange") {
            this.callback?.onDeviceChanged(
                JsonUtil.toJson(data),
                this.callbackIds["onBluetoothAdapterStateChange"] ?: ""
            )
        }

        this.callback?.onDeviceChanged(
            JsonUtil.toJson(data),
            this.callbackIds[type] ?: ""
        )
    }

    @SuppressLint("MissingPermission")
    private fun isBluetoothEnabled(context: Context?): Boolean {
        // True only for 10001, which getBluetoothState returns when permissions pass and the
        // adapter is enabled.
        return getBluetoothState(context) == 10001
    }

    @SuppressLint("MissingPermission")
    private fun getBluetoothState(context: Context?): Int {
        context ?: return 10000
        var isCanScan: Boolean
        try {
            var status = 10001
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return 10000

            //如果没获取定位权限,直接认为蓝牙状态是未授权的
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31 and above, both the scan and connect permissions are needed; on 23 to
                // 30 only fine location is checked, and below 23 no check is done.
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    status = 10002
                    Log.e("checkPermission DEBUG", "SDK_INT >= 31")
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    status = 10002
                    Log.e("checkPermission DEBUG", "SDK_INT >= 23   ACCESS_FINE_LOCATION")
                }
            }
            if (status == 10001) {//进一步验证是否真的可以扫描
                if (bluetoothAdapter.isEnabled) {//如果蓝牙开启了
                    isCanScan = false
                    try {
                        // An ongoing discovery is cancelled and counted as proof that scanning
                        // works, without starting a new one.
                        if (bluetoothAdapter.isDiscovering) {
                            bluetoothAdapter.cancelDiscovery()
                            isCanScan = true//潜在假设：正在蓝牙扫描中，说明蓝牙可用
                        } else {
                            // Starts a real discovery as a probe; a false return makes the status
                            // 10002.
                            isCanScan =
                                bluetoothAdapter.startDiscovery()//开启扫描，并根据结果判断蓝牙是否可用
                            if (isCanScan) {//假如返回是true
                                //注册扫描广播
                                context.registerReceiver(
                                    object : BroadcastReceiver() {
                                        // Cancels discovery on the first found device or on the
                                        // finish broadcast, then unregisters itself, so each
                                        // probe's receiver handles at most one such broadcast.
                                        override fun onReceive(context: Context?, intent: Intent?) {
                                            if (BluetoothDevice.ACTION_FOUND == intent?.action || BluetoothAdapter.ACTION_DISCOVERY_FINISHED == intent?.action) {
                                                //结束扫描
                                                bluetoothAdapter.cancelDiscovery()
                                                context?.unregisterReceiver(this)
                                            }
                                        }
                                    }, IntentFilter(BluetoothDevice.ACTION_FOUND).apply { addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED) }
                                )
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("checkPermission DEBUG", "bluetoothAdapter.startDiscovery$e")
                        // A thrown exception during the probe, for example from a missing
                        // permission, returns 10002 directly.
                        return 10002
                    }
                    if (!isCanScan) {
                        Log.e("checkPermission DEBUG", "!isCanScan")
                        status = 10002//如果这里依然无法扫描，判断蓝牙不可用
                    }
                }
            }
            //扫描后再次判断
            return if (status == 10002) {
                status
            } else {
                // Checks isEnabled again after the probe, so an adapter that turned off meanwhile
                // yields 10000.
                if (bluetoothAdapter.isEnabled) 10001 else 10000
            }
        } catch (e: java.lang.Exception) {
        }
        // Reached when the outer catch swallows an exception, which then reads as 10000.
        return 10000
    }
}
