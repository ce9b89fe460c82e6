/*
 * Reads battery current, temperature and charge level, mostly by running cat on power_supply sysfs
 * nodes through execByRuntime, and reads the app's received network bytes through its uid. Each
 * reader parses the trimmed output as an integer and uses 0 when output is missing or not numeric.
 * On an exception it reports the command and error on the APM battery event and returns 0, while
 * execByRuntime reports and returns null.
 */
package com.cytavel.apm.matrix.battery

import android.content.Context
import android.content.pm.PackageManager
import android.net.TrafficStats
import android.os.BatteryManager
import com.cytavel.hiubt.HiUbtManager
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Strips every minus sign so charging and discharging give the same magnitude, then divides by
 * 1000; anything above 500 is reported as 0. Example: "-320000" gives 320, while "-1234567" gives
 * 1234 and so 0.
 */
val electricityNow: Int
    get() {
        return try {
            val method = "cat /sys/class/power_supply/battery/current_now"
            val result = execByRuntime(method)
                ?.trim()
                ?.replace("-", "")
                ?.toIntOrNull() ?: 0
            val mAValue = result / 1000
            if (Math.abs(mAValue) > 500) 0 else Math.abs(mAValue)
        } catch (e: Exception) {
            HiUbtManager.getInstance().trackEvent(BatteryMetricManager.APM_BATTERY_EVENT.apply {
                putBusinessInfo(
                    "method",
                    "cat /sys/class/power_supply/battery/current_now"
                )
                putBusinessInfo("error", e.toString())
            })
            e.printStackTrace()
            0
        }
    }

val batteryTemp: Int
    get() {
        return try {
            //大多数设备 temp 值都放大了 10 倍
            val tempOrigin = execByRuntime("cat /sys/class/power_supply/battery/temp")
                ?.trim()?.toIntOrNull() ?: 0
            // Values above 100 are taken as tenths: 365 becomes 36 through integer division, while
            // 35 is kept as is.
            if (tempOrigin > 100) tempOrigin / 10 else tempOrigin
        } catch (e: java.lang.Exception) {
            HiUbtManager.getInstance().trackEvent(BatteryMetricManager.APM_BATTERY_EVENT.apply {
                putBusinessInfo(
                    "method",
                    "cat /sys/class/power_supply/battery/temp"
                )
                putBusinessInfo("error", e.toString())
            })
            e.printStackTrace()
            0
        }
    }

//属性读取不到电量时，改为读取 sysfs 节点
fun getBatteryLeft(mBatteryManager: BatteryManager): Int {
    return try {
        val leftBattery: Int = mBatteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        // Integer.MIN_VALUE is what BatteryManager returns for an unsupported property; a reading
        // of 0 is treated the same way and also goes to the sysfs node, whose unparsable output
        // yields 0.
        if (leftBattery == Integer.MIN_VALUE || leftBattery == 0) {
            execByRuntime("cat /sys/class/power_supply/battery/capacity")
                ?.trim()?.toIntOrNull() ?: 0
        } else {
            leftBattery
        }
    } catch (e: Exception) {
        HiUbtManager.getInstance().trackEvent(BatteryMetricManager.APM_BATTERY_EVENT.apply {
            putBusinessInfo(
                "method",
                "cat /sys/class/power_supply/battery/capacity"
            )
            putBusinessInfo("error", e.toString())
        })
        e.printStackTrace()
        0
    }
}

fun getUid(mContext: Context): Int {
    try {
        val packageManager = mContext.packageManager
        val applicationInfo =
            packageManager.getApplicationInfo(mContext.packageName, PackageManager.GET_META_DATA)
        return applicationInfo.uid
    } catch (e: Exception) {
        e.printStackTrace()
        return -1
    }
}

fun getNetFlow(mContext: Context): Long {
    val uid = getUid(mContext)
    // Counts received bytes only and truncates to whole kilobytes, so 5000 bytes gives 4;
    // TrafficStats' unsupported value -1 also truncates to 0.
    return TrafficStats.getUidRxBytes(uid) / 1024
}

/**
 * Runs the command directly, without a shell, and collects its standard output in 4096-character
 * chunks until read reports end of stream, returning the trimmed text; any failure, including a
 * null command, is reported and returns null.
 */
fun execByRuntime(cmd: String?): String? {
    var proc: Process? = null
    var inputStreamReader: InputStreamReader? = null
    var buf: BufferedReader? = null
    return try {
        val runtime = Runtime.getRuntime()
        proc = runtime.exec(cmd)
        inputStreamReader = InputStreamReader(proc.inputStream)
        buf = BufferedReader(inputStreamReader)
        val stringBuilder = StringBuilder()
        val bytes = CharArray(4096)
        var read: Int
        while (buf.read(bytes).also { read = it } > 0) {
            stringBuilder.append(String(bytes, 0, read))
        }
        stringBuilder.toString().trim()
    } catch (e: Exception) {
        HiUbtManager.getInstance().trackEvent(BatteryMetricManager.APM_BATTERY_EVENT.apply {
            putBusinessInfo("method", "execByRuntime $cmd")
            putBusinessInfo("error", e.toString())
        })
        e.printStackTrace()
        null
    } finally {
        // Each release step has its own try, so a failure closing one stream does not skip the
        // other close or the process destroy.
        try {
            inputStreamReader?.close()
        } catch (e: Throwable) {
        }
        try {
            buf?.close()
        } catch (e: Throwable) {
        }
        try {
            proc?.destroy()
        } catch (e: Throwable) {
        }
    }
}
