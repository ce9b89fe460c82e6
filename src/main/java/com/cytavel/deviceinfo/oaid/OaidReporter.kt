/*
 * Records OAID timing and cache-hit flags into DeviceInfoPrefs and turns SDK result codes into
 * readable text; each recorder does nothing for a null context and writes asynchronously through
 * apply.
 */
package com.cytavel.deviceinfo.oaid

import android.content.Context
import com.cytavel.deviceinfo.util.DeviceInfoPrefs

public object OaidReporter {

    public fun recordCacheHit(context: Context?): Unit {
        context?.let {
            DeviceInfoPrefs.getPrefs(it).edit()
                .putBoolean("readFromCache", true)
                .apply()
        }
    }

    public fun recordInitTime(context: Context?): Unit {
        context ?: return
        DeviceInfoPrefs.getPrefs(context).edit()
            .putString("oaidSdkInitTime", System.currentTimeMillis().toString())
            .apply()
    }

    public fun recordInitEndTime(context: Context?): Unit {
        context ?: return
        DeviceInfoPrefs.getPrefs(context).edit()
            .putString("oaidSdkInitEndTime", System.currentTimeMillis().toString())
            .apply()
    }

    /**
     * Codes not listed, and null, fall to the generic other-reason text.
     */
    public fun describeCode(code: Int?): String = when (code) {
        1 -> "初始化失败"
        1008610 -> "调用成功，获取接口是同步的"
        1008614 -> "调用成功，获取接口是异步的"
        1008616 -> "证书未初始化或证书无效"
        1008611 -> "不支持的厂商"
        1008612 -> "不支持的设备"
        1008613 -> "加载配置文件出错"
        1008615 -> "sdk 调用出错"
        else -> "sdk 其他原因"
    }
}
