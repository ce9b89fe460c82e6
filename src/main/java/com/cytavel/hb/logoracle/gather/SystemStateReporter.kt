/*
 * Watches device and app state (battery level, network changes, Bluetooth state, screen on/off,
 * foreground/background and memory use) and sends each change as an "app_apm" LogEvent. initialize
 * stores the callback and then registers every receiver, callback and observer on the application,
 * but only when the config's bit-1 switch is on. Each listener goes through the companion's
 * dispatch methods to sendEvent, which drops the event if the weakly held callback has already
 * been collected.
 */
package com.cytavel.hb.logoracle.gather

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.BatteryManager
import android.os.Bundle
import android.os.Process
import com.cytavel.hb.logoracle.gather.internal.AppLifecycleBackgroundObserver
import com.cytavel.hb.logoracle.gather.internal.NoOpActivityCallbacks
import com.cytavel.hb.logoracle.service.LogOracleConfig
import com.cytavel.hb.logoracle.service.LogOracleInitializer
import com.cytavel.hb.logoracle.service.ResultCallback
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.LogFlags
import com.cytavel.hiubt.utils.NetworkStatusUtils
import java.lang.ref.WeakReference

class SystemStateReporter : LogOracleInitializer {

    /**
     * Holds the callback weakly; before initialize or after the callback is collected, every event
     * is silently dropped.
     */
    private var eventCallRef: WeakReference<ResultCallback?>? = null

    private val backgroundObserver = AppLifecycleBackgroundObserver()

    //电池（比较特殊，长广播）
    private val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A null context returns from onReceive without reporting.
                reportBatteryLevel(context ?: return)
            }
        }
        private fun reportBatteryLevel(context: Context) {
            // The capacity is read from BatteryManager instead of the intent's extras; a failed
            // cast or exception gives null and no event, and a value of 57 is sent as "57%".
            val batteryLevel = try {
                (context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager)
                    ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            } catch (e: Exception) {
                null
            }
            batteryLevel?.let {
                SystemStateReporter.dispatchEvent(
                    this@SystemStateReporter, "apm_battery",
                    mapOf("battery" to "${it}%")
                )
            }
        }
    }

    private val screenReceiver:BroadcastReceiver  = object :BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Any other action is ignored; screen on is reported as screen_lock "false".
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> {
                   //发送屏幕已开启事件
                    SystemStateReporter.dispatchEvent(
                        this@SystemStateReporter, "apm_screen_lock",
                        mapOf("screen_lock" to "false")
                    )
                }
                Intent.ACTION_SCREEN_OFF -> {
                    //发送屏幕锁屏事件
                    SystemStateReporter.dispatchEvent(
                        this@SystemStateReporter, "apm_screen_lock",
                        mapOf("screen_lock" to "true")
                    )
                }
            }
        }
    }
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null && action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                // A missing extra defaults to BluetoothAdapter.ERROR and, like any state not
                // listed, is sent as "UN_KNOW".
                val status = when (intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR
                )) {
                    BluetoothAdapter.STATE_ON -> "STATE_ON"
                    BluetoothAdapter.STATE_OFF -> "STATE_OFF"
                    BluetoothAdapter.STATE_TURNING_ON -> "STATE_TURNING_ON"
                    BluetoothAdapter.STATE_TURNING_OFF -> "STATE_TURNING_OFF"
                    else -> "UN_KNOW"
                }
                SystemStateReporter.dispatchEvent(
                    this@SystemStateReporter, "apm_bluetooth_status",
                    mapOf("status" to status)
                )
            }
        }
    }

    override fun initialize(config: LogOracleConfig, eventCall: ResultCallback) {
        // With the switch off, no callback is stored and nothing is registered.
        if (!config.isBit1Enabled) return
        // Stored before any registration, because the sticky battery broadcast can be delivered as
        // soon as its receiver is registered.
        eventCallRef = WeakReference(eventCall)
        val app = config.app
        registerBatteryReceiver(app)
        registerNetworkCallback(app)
        registerBluetoothReceiver(app)
        registerActivityCallbacks(app)
        // A failure to start the foreground observer is printed, and the screen receiver is still
        // registered afterwards.
        try {
            observeAppForeground()
        }catch (e:Exception){
            e.printStackTrace()
        }
        registerScreenReceiver(app)
    }

    /**
     * 注册电池广播接收器
     */
    private fun registerBatteryReceiver(application: Application) {
        val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        application.registerReceiver(batteryReceiver, filter) //系统的这个广播是粘值广播
    }

    /**
     * 注册网络监听
     */
    private fun registerNetworkCallback(application: Application) {
        val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A request built with no extra settings is used, and both callbacks send the same event
        // id with the type read from NetworkStatusUtils at callback time, not from the Network
        // argument.
        connectivityManager?.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    //网络可用时的回调
                    val networkStatus = NetworkStatusUtils.getNetworkType(application);
                    SystemStateReporter.dispatchEvent(
                        this@SystemStateReporter,
                        "apm_network_reachable",
                        mapOf("networkStatus" to networkStatus)
                    )
                }
                override fun onLost(network: Network) {
                    //网络不可用时的回调
                    val networkStatus = NetworkStatusUtils.getNetworkType(application);
                    SystemStateReporter.dispatchEvent(
                        this@SystemStateReporter,
                        "apm_network_reachable",
                        mapOf("networkStatus" to networkStatus)
                    )
                }
            }
        )
    }

    /**
     * 监听蓝牙广播
     */
    private fun registerBluetoothReceiver(application: Application) {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        application.registerReceiver(bluetoothReceiver, filter)
    }

    /**
     * 注册Activity生命周期回调
     */
    private fun registerActivityCallbacks(application: Application) {
        // Memory is reported on every activity creation and every destruction.
        application.registerActivityLifecycleCallbacks(object : NoOpActivityCallbacks() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                super.onActivityCreated(activity, savedInstanceState)
                dispatchMemoryUsage(this@SystemStateReporter, activity)
            }
            override fun onActivityDestroyed(activity: Activity) {
                super.onActivityDestroyed(activity)
                dispatchMemoryUsage(this@SystemStateReporter, activity)
            }
        })
    }

    /**
     * 上报手机内存可用
     */
    private fun reportMemoryUsage(context: Context) {
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        mActivityManager?.let { manager ->
            val memoryInfo = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(memoryInfo)
            // Bytes are turned into MB by integer division, so 3,221,225,472 becomes 3072 and
            // 1,500,000,000 becomes 1430.
            val availMem = memoryInfo.availMem / 1048576L
            val totalMem = memoryInfo.totalMem / 1048576L
            val currentMem = getAppMemoryUsage(context) / 1048576L
            sendEvent(
                "apm_memory_usage",
                mapOf(
                    "memory_use" to "${currentMem.toInt()}MB",
                    "memory_total" to "${totalMem.toInt()}MB",
                    "memory_avail" to "${availMem.toInt()}MB"
                )
            )
        }
    }

    /**
     * 检测当前应用前后台状态
     */
    private fun observeAppForeground() {
        backgroundObserver.registerObserver()
        // The listener receives isBackground, so the value is inverted: moving to the background
        // sends app_active "false".
        backgroundObserver.setListener { isBackground ->
            SystemStateReporter.dispatchEvent(
                this@SystemStateReporter, "apm_app_active",
                mapOf("app_active" to (!isBackground).toString())
            )
        }
    }

    private fun registerScreenReceiver(application: Application) {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON) //打开屏幕广播
        filter.addAction(Intent.ACTION_SCREEN_OFF) //锁屏广播
        application.registerReceiver(screenReceiver, filter)
    }


    /**
     * 发送事件
     */
    private fun sendEvent(eventId: String, params: Map<String, String>? = null) {
        // Every event gets empty flags, the fixed category "app_apm" and no eventProperty; the
        // parameters travel as businessInfo.
        eventCallRef?.get()?.onResult(
            LogFlags.empty(),
            LogEvent(
                categoryId = "app_apm",
                eventId = eventId,
                eventProperty = null,
                businessInfo = params
            )
        )
    }

    /**
     * 获取App内存使用情况
     */
    private fun getAppMemoryUsage(context: Context): Long {
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val pid = Process.myPid()
            val infoList = activityManager.runningAppProcesses
            var totalPss = 0L
            // Only the entry whose pid matches this process counts, and its private-dirty size in
            // kB becomes bytes through the multiply below: 51,200 kB gives 52,428,800 bytes, which
            // reportMemoryUsage shows as "50MB".
            for (processInfo in infoList) {
                if (processInfo.pid == pid) {
                    val memInfo = activityManager.getProcessMemoryInfo(intArrayOf(processInfo.pid))
                    totalPss += memInfo[0].totalPrivateDirty.toLong()
                }
            }
            totalPss * 1024
        } catch (e: Exception) {
            // Any exception, such as a failed cast, gives 0, which is reported as "0MB".
            0
        }
    }
    /**
     * Each method only forwards to the given instance's private sendEvent or reportMemoryUsage.
     */
    companion object {
        // 静态方法转发，方便内部类调用
        fun dispatchEvent(instance: SystemStateReporter, eventType: String, params: Map<String, String>?) {
            instance.sendEvent(eventType, params)
        }
        fun dispatchMemoryUsage(instance: SystemStateReporter, context: Context) {
            instance.reportMemoryUsage(context)
        }
    }

}
