/*
 * Collects battery-related usage figures for the app process and reports them as custom log
 * events. One shared instance keeps running totals for network traffic, location use, wake locks,
 * alarm calls and process lifetime in a key-value store, refreshed every ten seconds. When
 * startMatrix runs, it first reports whatever the store already holds and clears it. It then takes
 * a traffic baseline, installs hooks and starts the endless polling loop. saveBatteryInfo
 * separately logs a one-off snapshot of current, temperature and charge. The hook-based counters
 * are collected only when supportHook allows it.
 */
package com.cytavel.apm.matrix.battery

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.apm.matrix.battery.entity.BatteryApplyInfo
import com.cytavel.apm.matrix.battery.entity.BatteryBasicInfo
import com.cytavel.hiubt.event.CustomUbtEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BatteryMetricManager {

    /**
     * Set by getInstance to the application context, and it must be set before any lazy member
     * below is first read.
     */
    lateinit var context: Context

    private val batteryApplyClient: BatteryApplyClient by lazy {
        BatteryApplyClient(context)
    }
    private val sp: SpHandler by lazy {
        SpHandler(context)
    }
    /**
     * Epoch seconds at instance creation; saveProcessLive subtracts it to get the alive time.
     */
    private var processInitTime = System.currentTimeMillis() / 1000//s
    private var initNetFlow: Long = 0
    /**
     * A value of 0 means no interval is open; the duration fields hold the sum of closed intervals
     * in seconds.
     */
    private var lastStartLocTime = 0L
    private var lastWakeTime = 0L
    private var locWorkDuration = 0L
    private var wakeDuration = 0L

    private val mBatteryManager by lazy {
        context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
    }

    companion object {

        const val MATRIX_TYPE_APPLICATION = "1"
        const val TAG = "BatteryMetricManager"
        const val EVENT_BATTERY_APPLY = "android.metric.info"
        const val EVENT_BATTERY_BASIC = "android.power.info"

        /**
         * Polling interval in milliseconds (10 s).
         */
        const val POOL_RATE = 10 * 1000L

        /**
         * The getter builds a new event object on every access.
         */
        val APM_BATTERY_EVENT: CustomUbtEvent
            get() = CustomUbtEvent("apm_battery", "platform")

        @Volatile
        private var instance: BatteryMetricManager? = null

        /**
         * Double-checked locking: only the first caller's context is kept, and later contexts are
         * ignored.
         */
        fun getInstance(context: Context): BatteryMetricManager {
            if (instance == null) {
                synchronized(BatteryMetricManager::class) {
                    if (instance == null) {
                        instance = BatteryMetricManager().apply {
                            this.context = context.applicationContext
                        }
                    }
                }
            }
            return instance!!
        }
    }

    fun startMatrix() {
        GlobalScope.launch(Dispatchers.IO) {
            // Runs before the hooks and polling start, so the stored figures are reported and
            // cleared before new counts are written.
            saveLocalResult()
            // Baseline for saveNetFlow, which stores the traffic accumulated since this point.
            initNetFlow = batteryApplyClient.getNetFlow()
            if (supportHook()) {
                // 目前监听定位服务、闹钟调用、wakelock
                batteryApplyClient.hookLocationManager {
                    // true opens an interval and false closes it; start at 100 s and stop at 130 s
                    // adds 30. A false with nothing open is ignored, and a second true moves the
                    // start time forward.
                    if (it) {
                        lastStartLocTime = System.currentTimeMillis() / 1000
                    } else {
                        if (lastStartLocTime > 0) {
                            locWorkDuration += System.currentTimeMillis() / 1000 - lastStartLocTime
                            lastStartLocTime = 0L
                        }
                    }
                }
                // Each reported set bumps the stored alarm count at once, not at the next poll.
                batteryApplyClient.hookAlarmManager {
                    if (it) {
                        saveAlarmSet()
                    }
                }
                batteryApplyClient.hookWakeLock {
                    if (it) {
                        lastWakeTime = System.currentTimeMillis() / 1000
                    } else {
                        if (lastWakeTime > 0) {
                            wakeDuration += System.currentTimeMillis() / 1000 - lastWakeTime
                            lastWakeTime = 0L
                        }
                    }
                }
            }
            // The loop never ends, so this coroutine lives as long as the process.
            startPollingSave()
        }
    }

    // Instantaneous battery current in microamperes, as BatteryManager reports it.
    private fun getElectricityNow(): Int =
        mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)

    // Battery temperature in tenths of a degree Celsius from the sticky battery broadcast, 0 if unknown.
    private fun getBatteryTemp(): Int =
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) ?: 0

    fun saveBatteryInfo(context: Context, activityName: String) {
        GlobalScope.launch(Dispatchers.IO) {
            val info = BatteryBasicInfo().apply {
                timePower = System.currentTimeMillis()
                activity = activityName
                process = ""
                electricity = getElectricityNow()
                temperature = getBatteryTemp()
                energy = getBatteryLeft(mBatteryManager)
            }
            val params = hashMapOf<String, String>()
            params["timePower"] = info.timePower.toString()
            params["activity"] = info.activity
            // Values 0 and Int.MIN_VALUE are treated as no reading and left out.
            if (info.electricity != 0 && info.electricity != Int.MIN_VALUE) {
                params["electricity"] = info.electricity.toString()
            }
            // Temperature and remaining energy are sent only when positive.
            if (info.temperature > 0) {
                params["temperature"] = info.temperature.toString()
            }
            if (info.energy > 0) {
                params["energy"] = info.energy.toString()
            }
            params["process"] = info.process
            HuskyAPM.saveCustomLog(EVENT_BATTERY_BASIC, params)
        }
    }

    private suspend fun saveLocalResult() {
        delay(2000)
        val info = BatteryApplyInfo().apply {
            timeCons = sp.get("collect_time_mills", 0L) as Long
            netFlow = sp.get("net_flow_kb", 0) as Int
            gps = sp.get("loc_duration_sec", 0) as Int
            alarm = sp.get("alarm_count", 0) as Int
            wakelock = sp.get("wake_lock_sec", 0) as Int
            periodType = "1"
            alive = sp.get("process_alive_sec", 0) as Int
            processName = ""
        }
        // Both values are written by saveProcessLive, so this reports only when at least one poll
        // ran since the last clear.
        if (info.timeCons > 0 && info.alive > 0) {
            val params = hashMapOf<String, String>()
            params["timeCons"] = info.timeCons.toString()
            params["netFlow"] = info.netFlow.toString()
            params["gps"] = info.gps.toString()
            params["alarm"] = info.alarm.toString()
            params["wakelock"] = info.wakelock.toString()
            params["periodType"] = info.periodType
            params["alive"] = info.alive.toString()
            params["processName"] = info.processName
            HuskyAPM.saveCustomLog(EVENT_BATTERY_APPLY, params)
            sp.clear()
        }
    }

    private fun saveNetFlow() {
        // Traffic since the startMatrix baseline, narrowed to Int.
        val flow = (batteryApplyClient.getNetFlow() - initNetFlow).toInt()
        sp.put("net_flow_kb", flow)
    }

    private fun saveLocDuration() {
        // Writes only while an interval is open; with locWorkDuration 30 and a fix open for 20 s,
        // it stores 50. Otherwise the stored value stays as last written.
        val totalDuration =
            if (lastStartLocTime > 0) System.currentTimeMillis() / 1000 - lastStartLocTime else 0
        if (totalDuration > 0) {
            sp.put("loc_duration_sec", (locWorkDuration + totalDuration).toInt())
        }
    }

    private fun saveAlarmSet() {
        // Read, add one, write back.
        val count = sp.get("alarm_count", 0) as Int + 1
        sp.put("alarm_count", count)
    }

    private fun saveWakeDuration() {
        // Same scheme as location: wakeDuration 10 plus a lock held for 5 s stores 15.
        val totalWake = if (lastWakeTime > 0) System.currentTimeMillis() / 1000 - lastWakeTime else 0
        if (totalWake > 0) {
            sp.put("wake_lock_sec", (wakeDuration + totalWake).toInt())
        }
    }

    private fun saveProcessLive() {
        // Seconds since instance creation; collect_time_mills records this poll in epoch
        // milliseconds.
        val duration = System.currentTimeMillis() / 1000 - processInitTime
        sp.put("process_alive_sec", duration.toInt())
        sp.put("collect_time_mills", System.currentTimeMillis())
    }

    private suspend fun startPollingSave() {
        withContext(Dispatchers.IO) {
            // The first save happens one interval after start.
            delay(POOL_RATE)
            while (true) {
                saveNetFlow()
                saveProcessLive()
                if (supportHook()) {
                    saveLocDuration()
                    // The wake total is written only while the client reports a held wake lock.
                    if (batteryApplyClient.wakelockStatus)
                        saveWakeDuration()
                }
                delay(POOL_RATE)
            }
        }
    }

    private fun supportHook(): Boolean {
        // The stored hook_forbid flag disables hooking, and hooking also needs API level 21
        // through 29 inclusive.
        return !sp.get("hook_forbid", false as Boolean) && Build.VERSION.SDK_INT in 21..29
    }

}
