/*
 * Runs BLE scans and turns each named scan result into a SCAN_FIND event. startScan checks the
 * adapter and, on API 23 and later, the fine location permission; it then schedules a stopScan
 * after the timeout and starts the platform scan with this object as the ScanCallback.
 * onScanResult hands each result to a HandlerThread worker. The worker drops unnamed results and
 * those arriving while the listener is detached, resolves the rest through
 * BluetoothSupportChecker.resolver, posts the event to the main thread and optionally caches the
 * device. The scanning, workerAlive and connected flags are shared across threads; release stops
 * the scan, clears the cache and ends the worker.
 */
package com.cytavel.rm.lite.ble.scan

import android.Manifest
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
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import androidx.core.app.ActivityCompat
import com.cytavel.rm.lite.ble.LiteRideBluetoothConfigure
import com.cytavel.rm.lite.ble.cache.DeviceCacheImpl
import com.cytavel.rm.lite.ble.bean.LiteBleDeviceData
import com.cytavel.rm.lite.ble.event.LiteRideBluetoothGlobalEvent
import com.cytavel.rm.lite.ble.event.RideBluetoothEventSender
import com.cytavel.rm.lite.ble.util.BluetoothSupportChecker
import com.cytavel.rm.lite.ble.util.ScanCompat
import com.yanzhenjie.permission.AndPermission
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 扫描蓝牙设备的实现类, 使用{@link LiteRideBluetoothConfigure} 进行配置
 */
internal class BleScanner(private val configure: LiteRideBluetoothConfigure) : ScanCallback(),
    ScanApi {

    /**
     * Guards the platform scan: only the compareAndSet that flips it from false to true starts a
     * scan, and only the one that flips it back stops it, so repeated start or stop calls don't
     * reach ScanCompat twice.
     */
    private val scanning = AtomicBoolean(false)
    /**
     * Holds only the timeout runnable; stopScan clears every message on this handler to cancel a
     * pending timeout.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * A separate Handler on the same looper, so clearing mainHandler in stopScan doesn't drop
     * SCAN_FIND callbacks the worker has already posted here.
     */
    private val callbackHandler = Handler(Looper.getMainLooper())

    private val tag = "LiteBLEScannerDebug"

    // 扫描结果处理线程相关
    private var handlerThread: HandlerThread? = null
    /**
     * Handler on the worker looper; it is null whenever the worker is stopped, so callers copy it
     * to a local before use.
     */
    private var handler: Handler? = null
    /**
     * Message code the worker handler accepts; other codes are ignored.
     */
    private val scanMessageWhat = 1

    // 标记工作线程是否存活
    private val workerAlive = AtomicBoolean(false)

    private val lock = Any()

    private val eventListener by lazy {
        EventScanListener()
    }

    /**
     * Null when configure.useScanCache is false; the lookup methods then return an empty list or
     * an empty string.
     */
    internal val cache by lazy {
        if (configure.useScanCache)
            ScanCache(configure.application, maxSize = configure.scanCacheMaxSize)
        else null
    }

    /**
     * Builds a new worker only when the thread, its handler or the alive flag is missing, so
     * calling this at every scan entry point reuses a running worker. It synchronizes on this, the
     * same monitor as stopWorkerThread, so a rebuild and a teardown can't interleave.
     */
    private fun startWorkerThread() {
        synchronized(this) {
            if (handlerThread == null || !handlerThread!!.isAlive || handler == null || !workerAlive.get()) {
                // Tears down any partial worker first so a dead thread or stale handler isn't left
                // behind.
                stopWorkerThread()
                Log.d(tag, "初始化新的工作线程")

                handlerThread = HandlerThread("BLE-Scan-Worker").apply {
                    start()
                    Log.d(tag, "工作线程已启动: $name, 状态: ${if (isAlive) "活跃" else "未活跃"}")
                }
                // Bound to the worker looper, so handleMessage and the resolver run off the main
                // thread.
                handler = object : Handler(handlerThread!!.looper) {
                    override fun handleMessage(msg: Message) {
                        Log.d(tag, "handleMessage: what=${msg.what}")

                        if (msg.what == scanMessageWhat) {
                            val result = msg.obj as? ScanResult
                            result?.let {
                                try {
                                    Log.d(tag, "处理蓝牙扫描结果在线程: ${Thread.currentThread().name}")
                                    // Results are dropped while the listener is detached (after
                                    // stopScan), while the worker is shutting down, or when
                                    // neither the device nor the scan record carries a non-empty
                                    // name.
                                    if (eventListener.connected.get() && workerAlive.get() && eventListener.hasDeviceName(
                                            it
                                        )
                                    ) {
                                        // Uses the same fallback as hasDeviceName, so after that
                                        // check the name here is non-empty.
                                        val bleName =
                                            it.device?.name ?: it.scanRecord?.deviceName ?: ""

                                        val scannedResult =
                                            BluetoothSupportChecker.resolver.resolve(
                                                bleName, it.device, it.rssi
                                            )

                                        // Listener events are raised on the main thread; only the
                                        // resolving work stays on the worker.
                                        callbackHandler.post {
                                            Log.d(
                                                tag,
                                                "回调onScanSuccess在线程: ${Thread.currentThread().name}"
                                            )
                                            eventListener.onScanFound(scannedResult)
                                        }

                                        // Cached after the event is posted; skipped when the cache
                                        // is disabled.
                                        cache?.addDevice(
                                            bleName,
                                            it.device
                                        )
                                    }
                                } catch (e: Exception) {
                                    // Catching here keeps one bad result from ending the worker
                                    // looper.
                                    Log.e(tag, "处理扫描结果异常", e)
                                }
                            }
                        }
                    }
                }

                workerAlive.set(true)
            }
        }
    }

    /**
     * Clears workerAlive first so a message still being handled fails the check in handleMessage,
     * then drops queued messages before quitting the looper.
     */
    private fun stopWorkerThread() {
        synchronized(this) {
            Log.d(tag, "清理工作线程资源")
            workerAlive.set(false)

            handler?.removeCallbacksAndMessages(null)
            handler = null

            handlerThread?.quitSafely()
            try {
                // Waits at most 100 ms; the thread may still be finishing when the field is
                // cleared.
                handlerThread?.join(100)
            } catch (e: InterruptedException) {
                Log.e(tag, "等待工作线程结束时被中断", e)
            }

            handlerThread = null
        }
    }

    /**
     * With no adapter or Bluetooth off, this reports SCAN_FAILED followed by a detach. Otherwise
     * it starts the timed scan, first asking for fine location on API 23+ when that permission is
     * denied.
     */
    override fun startScan(timeout: Long, localName: String?) {
        startWorkerThread() // 确保在扫描开始前工作线程已初始化

        val adapter = BluetoothAdapter.getDefaultAdapter()

        if (adapter == null || !adapter.isEnabled) {
            scanning.set(false)
            eventListener.onGlobalEvent(LiteRideBluetoothGlobalEvent.SCAN_FAILED)
            eventListener.onDetach()
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(
                configure.application, Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            // The request is asynchronous: a grant continues with the timed scan, and a denial
            // goes through stopScan, which posts SCANNER_ON_DETACH and SCAN_STOP. The return below
            // keeps the scan from starting before the answer.
            AndPermission.with(configure.application).runtime()
                .permission(Manifest.permission.ACCESS_FINE_LOCATION).onGranted {
                    startScanWithTimeout(adapter, timeout, localName)
                }.onDenied {
                    stopScan()
                }.start()
            return
        }

        startScanWithTimeout(adapter, timeout, localName)
    }

    private fun startScanWithTimeout(
        adapter: BluetoothAdapter? = null, timeout: Long, localName: String?
    ) {
        startWorkerThread() // 确保工作线程已启动
        // Timeout is in milliseconds; for example, 10000 stops the scan 10 s later unless stopScan
        // runs first and removes this runnable. It is scheduled before startScanInternal checks
        // the adapter.
        mainHandler.postDelayed({
            stopScan()
        }, timeout)

        startScanInternal(adapter, localName)
    }

    private fun startScanInternal(adapter: BluetoothAdapter? = null, localName: String?) {
        startWorkerThread() // 确保工作线程已启动

        val realAdapter = adapter ?: BluetoothAdapter.getDefaultAdapter()

        if (realAdapter == null || !realAdapter.isEnabled) {
            return
        }

        // Attaching before the compareAndSet means a second call while scanning re-posts
        // SCANNER_ON_ATTACH without starting another scan.
        eventListener.onAttach()

        if (scanning.compareAndSet(false, true)) {
            try {
                // Results arrive through this object's onScanResult and onScanFailed.
                ScanCompat.startScan(
                    realAdapter,
                    configure.application,
                    null,
                    buildScanSettings(),
                    this,
                    localName
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // scanning is already true here, so stopScan resets it and sends the stop events.
                stopScan()
            }
        }
    }

    override fun stopScan() {
        // Only the caller that changes scanning from true to false stops the platform scan; the
        // cleanup and events below run on every call that gets past this block.
        if (scanning.compareAndSet(true, false)) {
            try {
                val adapter = BluetoothAdapter.getDefaultAdapter() ?: return

                if (adapter.isEnabled) {
                    ScanCompat.stopScan(adapter, this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Cancels the pending timeout so a later scan isn't stopped by an old timer.
        mainHandler.removeCallbacksAndMessages(null)

        // onDetach clears connected, so results already queued on the worker are dropped.
        eventListener.onDetach()
        eventListener.onScanStop()
    }

    override fun getScannedDevices(): MutableList<LiteBleDeviceData> {
        return cache?.getDevices() ?: mutableListOf()
    }

    override fun getNameByAddress(address: String): String {
        return cache?.getNameByAddress(address) ?: ""
    }

    /**
     * Looks up by name only, returning an empty string when the cache is off or holds no match.
     */
    override fun getScanDeviceAddressByInfo(localName: String, address: String?): String {
        return cache?.getAddressByName(localName) ?: ""
    }

    /**
     * Runs on whichever thread the platform uses for callbacks; the work is handed to the worker
     * to keep this short.
     */
    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        if (result == null) return

        // 如果工作线程不活跃或Handler为空，尝试重新初始化
        if (!workerAlive.get() || handler == null) {
            Log.d(tag, "工作线程不活跃或Handler为空，尝试重新初始化")
            startWorkerThread()
        }

        // Local copy, because stopWorkerThread can null the field from another thread between the
        // check and the send.
        val handler = handler
        if (handler != null && workerAlive.get()) {
            Log.d(tag, "onScanResult: 收到扫描结果，准备发送消息")
            val message = Message.obtain()
            message.what = scanMessageWhat
            message.obj = result
            Log.d(tag, "onScanResult: 工作线程存活状态: ${handlerThread?.isAlive}, Handler是否为空: ${true}")

            try {
                handler.sendMessage(message)

                Log.d(tag, "onScanResult: 消息已发送")
            } catch (e: Exception) {
                // A failed send only logs and rebuilds the worker; this result is not retried.
                Log.e(tag, "发送消息失败", e)
                // 尝试重新初始化工作线程
                startWorkerThread()
            }
        } else {
            Log.e(tag, "无法处理扫描结果：工作线程未就绪")
        }
    }

    /**
     * Any error code ends the scan the same way as a timeout or a manual stop.
     */
    override fun onScanFailed(errorCode: Int) {
        super.onScanFailed(errorCode)
        stopScan()
    }

    private fun buildScanSettings(): ScanSettings {
        // Balanced scan mode with no other settings.
        val builder = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_BALANCED)

        return builder.build()
    }

    internal fun release() {
        Log.d(tag, "release: 释放资源")
        // Stopping first keeps new results from reaching the worker or cache while they are torn
        // down.
        stopScan()

        cache?.clear()

        stopWorkerThread()
        Log.d(tag, "release: 资源已释放")
    }

    /**
     * Bridges scanner callbacks to RideBluetoothEventSender; its connected flag is what the worker
     * checks before delivering results.
     */
    private inner class EventScanListener() : ScanListener() {

        var connected: AtomicBoolean = AtomicBoolean(false)

        override fun onAttach() {
            super.onAttach()
            connected.set(true)
            RideBluetoothEventSender.post(LiteRideBluetoothGlobalEvent.SCANNER_ON_ATTACH)
        }

        override fun onDetach() {
            super.onDetach()
            connected.set(false)
            RideBluetoothEventSender.post(LiteRideBluetoothGlobalEvent.SCANNER_ON_DETACH)
        }

        override fun onScanFound(scanResult: String) {
            RideBluetoothEventSender.post(
                LiteRideBluetoothGlobalEvent.SCAN_FIND,
                scanResult
            )
        }

        override fun onGlobalEvent(errorCode: LiteRideBluetoothGlobalEvent) {
            RideBluetoothEventSender.post(errorCode)
        }

        override fun onScanStop() {
            RideBluetoothEventSender.post(LiteRideBluetoothGlobalEvent.SCAN_STOP)
        }
    }

    /**
     * 用于缓存设备信息的工具类
     */
    internal class ScanCache(
        application: Application,
        enableMemoryCache: Boolean = false,
        maxSize: Int = 100
    ) {
        /**
         * BleScanner does not pass enableMemoryCache, so ensureInitialized is not called for its
         * cache here; maxSize comes from configure.scanCacheMaxSize.
         */
        private val cache =
            DeviceCacheImpl(application, maxSize).apply { if (enableMemoryCache) ensureInitialized() }

        /**
         * Ties eviction to the foreground: it runs while an activity is resumed, and on every
         * pause the cache is persisted before eviction stops.
         */
        init {
            application.registerActivityLifecycleCallbacks(object :
                Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityResumed(activity: Activity) {
                    cache.startEviction()
                }

                override fun onActivityPaused(activity: Activity) {
                    cache.persist()
                    cache.stopEviction()
                }

                override fun onActivityStopped(activity: Activity) {
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                }
            })
        }

        /**
         * 添加设备到缓存
         */
        fun addDevice(localName: String, device: BluetoothDevice) {
            cache.cacheDevice(localName, device)
        }

        /**
         * 获取缓存的所有设备列表
         */
        fun getDevices(): MutableList<LiteBleDeviceData> {
            // A null from the underlying cache becomes an empty list.
            return cache.getDevices() ?: mutableListOf()
        }

        /**
         * 根据名称获取设备地址
         */
        fun getAddressByName(localName: String): String? {
            return cache.getAddress(localName)
        }

        /**
         * 根据地址获取设备名称
         */
        fun getNameByAddress(address: String): String? {
            return cache.getNameByAddress(address)
        }

        /**
         * 移除缓存的设备
         */
        fun removeDevice(localName: String) {
            cache.removeDevice(localName)
        }

        /**
         * 清除所有缓存的设备
         */
        fun clear() {
            cache.clearAll()
        }
    }
}
