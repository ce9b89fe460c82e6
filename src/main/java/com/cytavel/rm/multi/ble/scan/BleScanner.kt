/*
 * Runs a BLE scan with a timeout and publishes its lifecycle as global events. startScan checks
 * the adapter and the location permission. scanWithDelay then schedules stopScan on the
 * main-thread handler and starts the platform scan. Each named result becomes device info, is
 * announced through EventRelay and is stored in the optional DeviceCache. The scanning flag lets
 * the platform scan be started or stopped only once per cycle, and the EventRelay attached flag
 * decides whether incoming results are processed.
 */
package com.cytavel.rm.multi.ble.scan

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import com.cytavel.rm.multi.ble.MultiRideBluetoothConfigure
import com.cytavel.rm.multi.ble.b.DeviceCacheImpl
import com.cytavel.rm.multi.ble.event.MultiRideBluetoothGlobalEvent
import com.cytavel.rm.multi.ble.event.RideBluetoothEventSender
import com.cytavel.rm.multi.ble.util.BleFeatureGate
import com.cytavel.rm.multi.ble.helper.BleScanHelper
import com.cytavel.rm.multi.ble.a.MultiBleDeviceData
import com.yanzhenjie.permission.AndPermission
import java.util.concurrent.atomic.AtomicBoolean

class BleScanner(private val configure: MultiRideBluetoothConfigure) : ScanCallback(), ScanController {
    /**
     * Built on first use. It is null when useScanCache is false, and the lookups below then fall
     * back to an empty list or an empty string.
     */
    val deviceCache by lazy {
        if (configure.useScanCache) DeviceCache(
            configure.application,
            maxSize = configure.scanCacheMaxSize
        ) else null
    }
    private val eventRelay by lazy { EventRelay() }
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Set only by the compareAndSet in startScanInternal and cleared by stopScan or by the adapter
     * check in startScan.
     */
    private val scanning = AtomicBoolean(false)
    /**
     * Serialises attaching and starting in startScanInternal against result handling in
     * onScanResult.
     */
    private val lock: Any = Any()

    override fun startScan(delay: Long) {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // When Bluetooth is unavailable the scan fails at once: SCAN_FAILED and SCANNER_ON_DETACH
        // are sent, but SCAN_STOP is not, because stopScan is not called.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            //蓝牙未开启
            scanning.set(false)
            eventRelay.onEvent(MultiRideBluetoothGlobalEvent.SCAN_FAILED)
            //事件结束
            eventRelay.onDetach()
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            val permission = Manifest.permission.ACCESS_FINE_LOCATION
            // A missing permission is requested asynchronously. Scanning starts only from
            // onGranted. A denial goes through stopScan, which, with no scan running, only cancels
            // pending callbacks and sends the detach and stop events.
            if (ActivityCompat.checkSelfPermission(configure.application, permission) == PackageManager.PERMISSION_DENIED) {
                AndPermission.with(configure.application).runtime()
                    .permission(permission)
                    .onGranted {
                        //扫描权限已授权
                        scanWithDelay(bluetoothAdapter, delay)
                    }
                    .onDenied {
                        //扫描权限被拒绝
                        stopScan()
                    }.start()
            } else {
                scanWithDelay(bluetoothAdapter, delay)
            }
        } else {
            scanWithDelay(bluetoothAdapter, delay)
        }
        return
    }

    @SuppressLint("MissingPermission")
    private fun scanWithDelay(bluetoothAdapter: BluetoothAdapter? = null, delay: Long) {
        // The delay acts as a timeout. stopScan is posted before the scan starts, so it runs after
        // delay milliseconds even if startScanInternal starts nothing; an earlier stopScan removes
        // this pending call.
        handler.postDelayed({
            stopScan()
        }, delay)
        //开始扫描
        startScanInternal(bluetoothAdapter)
    }

    @SuppressLint("MissingPermission")
    private fun startScanInternal(adapter: BluetoothAdapter? = null) {
        // startScan passes the adapter it already checked; the fallback and the repeated enabled
        // check cover calls that pass none.
        val bluetoothAdapter = adapter ?: BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled) {
            //蓝牙未开启
            return
        }

        // onAttach runs even when a scan is already active, so a second startScan sends
        // SCANNER_ON_ATTACH again without starting another platform scan.
        synchronized(lock) {
            //开始扫描
            eventRelay.onAttach()

            //如果scanning原来是false，那么设置成true，并且返回true
            if (scanning.compareAndSet(false, true)) {
                try {
                    //开始扫描
                    BleScanHelper.startScan(
                        bluetoothAdapter = bluetoothAdapter,
                        application = configure.application,
                        filters = null,
                        settings = buildScanSettings(),
                        callback = this
                    )
                } catch (e: Exception) {
                    // stopScan after a failed start clears the flag set by compareAndSet, so a
                    // later startScan can try again.
                    e.printStackTrace()
                    stopScan()
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun stopScan() {
        // Only the call that flips the flag from true to false stops the platform scan. The
        // cleanup after this block runs on every call, so repeated calls send SCANNER_ON_DETACH
        // and SCAN_STOP again.
        if (scanning.compareAndSet(true, false)) {
            try {
                //结束扫描
                val adapter = BluetoothAdapter.getDefaultAdapter() ?: return
                if (adapter.isEnabled) {
                    BleScanHelper.stopScan(adapter, this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Removes every pending callback on this handler, which here is the timeout posted by
        // scanWithDelay.
        handler.removeCallbacksAndMessages(null)
        eventRelay.onDetach()
        eventRelay.onStop()
    }

    override fun getScanResults(): List<MultiBleDeviceData> {
        return deviceCache?.getDevices() ?: mutableListOf()
    }

    override fun getNameByAddress(address: String): String {
        return deviceCache?.getNameByAddress(address) ?: ""
    }

    override fun getScanDeviceAddressByInfo(localName: String, address: String?): String {
        return deviceCache?.getAddressByName(localName) ?: ""
    }

    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        super.onScanResult(callbackType, result)
        result ?: return

        // Results that arrive while detached, such as late callbacks after stopScan, are dropped.
        if (eventRelay.attached.get()) {
            // Devices whose name is empty are skipped. The name is read again for the device info
            // and the cache key, with an empty-string fallback.
            synchronized(lock) {
                //找到一个设备
                if (eventRelay.hasName(result)) {
                    //只有有名称的设备才参与
                    val deviceName = BleFeatureGate.getDeviceName(result)
                    val deviceInfo = BleFeatureGate.toDeviceInfo(deviceName ?: "", result.device, result.rssi)
                    eventRelay.onFind(deviceInfo)
                    deviceCache?.addDevice(deviceName ?: "", result.device)
                }
            }
        }
    }

    override fun onScanFailed(errorCode: Int) {
        super.onScanFailed(errorCode)
        // A platform failure ends the scan through the same path as the timeout, so listeners get
        // SCAN_STOP rather than SCAN_FAILED.
        stopScan()
    }

    private fun buildScanSettings(): ScanSettings {
        val builder = ScanSettings.Builder()
        //扫描模式：
        //SCAN_MODE_LOW_POWER = 0；默认的。用最少的扫描间隔去扫描。低功耗
        //SCAN_MODE_BALANCED = 1；折衷方案。用时间间隔比较大的方式扫描。  平衡
        //SCAN_MODE_LOW_LATENCY = 2；最高频率的扫描。 //高功耗
        builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED)
        return builder.build()
    }

    /**
     * Stops any scan and empties the device cache; the cache object itself stays in use if
     * scanning starts again.
     */
    fun release() {
        stopScan()
        deviceCache?.clear()
    }

    /**
     * Forwards scan lifecycle hooks to RideBluetoothEventSender. Its attached flag is what
     * onScanResult checks before handling a result.
     */
    private inner class EventRelay : ScanEventHandler() {
        var attached: AtomicBoolean = AtomicBoolean(false)
        override fun onAttach() {
            super.onAttach()
            attached.set(true)
            RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.SCANNER_ON_ATTACH)
        }

        override fun onDetach() {
            super.onDetach()
            attached.set(false)
            RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.SCANNER_ON_DETACH)
        }

        override fun onFind(scanResult: String) {
            RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.SCAN_FIND, scanResult)
        }

        override fun onEvent(event: MultiRideBluetoothGlobalEvent) {
            RideBluetoothEventSender.sendEvent(event)
        }

        override fun onStop() {
            RideBluetoothEventSender.sendEvent(MultiRideBluetoothGlobalEvent.SCAN_STOP)
        }
    }

    /**
     * Wraps DeviceCacheImpl and ties its persistence to the activity lifecycle. On every activity
     * pause the cache is saved and idle cleanup stops; on every resume idle cleanup restarts.
     */
    class DeviceCache(
        application: Application,
        enableMemoryCache: Boolean = false,
        maxSize: Int = 100
    ) {
        /**
         * BleScanner builds this without enableMemoryCache, so ensureDeviceCache is not called for
         * its instance.
         */
        private val cache = DeviceCacheImpl(application, maxSize = maxSize).apply {
            if (enableMemoryCache) {
                ensureDeviceCache()
            }
        }

        init {
            application.registerActivityLifecycleCallbacks(object :
                Application.ActivityLifecycleCallbacks {
                override fun onActivityPaused(activity: Activity) {
                    cache.save()
                    cache.stopIdleCleanup()
                }

                override fun onActivityResumed(activity: Activity) {
                    cache.startIdleCleanup()
                }

                override fun onActivityCreated(
                    activity: Activity,
                    savedInstanceState: Bundle?
                ) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }

            })
        }

        fun addDevice(localName: String, device: BluetoothDevice) {
            cache.addDevice(
                localName, device
            )
        }

        fun getDevices(): List<MultiBleDeviceData> {
            // A null list from the implementation becomes an empty list.
            return cache.getDeviceList() ?: mutableListOf()
        }

        fun getAddressByName(localName: String): String? {
            return cache.getAddress(localName)
        }

        fun getNameByAddress(address: String): String? {
            return cache.getNameByAddress(address)
        }

        fun removeDevice(localName: String) {
            cache.removeDevice(localName)
        }

        fun clear() {
            cache.clearAll()
        }
    }
}
