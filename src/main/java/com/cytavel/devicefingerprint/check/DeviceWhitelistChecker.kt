/*
 * Decides whether data collection should run on this device. It compares Build.MODEL and
 * Build.VERSION.RELEASE against a JSON list of model and version pairs read from the "bike" module
 * config. shouldCollect is the entry point; checkWhitelist parses the list with Gson and returns
 * false on the first match. A missing key, bad JSON or any exception all lead to true, so
 * collecting is the default.
 */
package com.cytavel.devicefingerprint.check

import android.os.Build
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.devicefingerprint.entity.Deviceconfig

object DeviceWhitelistChecker {
    private const val WHITELIST_CONFIG_KEY = "foreground_check_white_list"
    private const val TAG = "ForgroundApp"

    fun shouldCollect(): Boolean {
        return try {
            checkWhitelist(getDeviceModel(), getSystemVersion())
        } catch (e: Exception) {
            e.printStackTrace()
            // An error while reading the device or the config leads to collecting rather than
            // skipping.
            true
        }
    }

    private fun checkWhitelist(model: String, systemVersion: String): Boolean {
        // The null default means an absent key skips parsing entirely.
        val result = ConfigCenterManager.abTest.getModuleConfig("bike").getString(WHITELIST_CONFIG_KEY, null)
        Log.d(TAG, "结果$result")

        // 转换为 List<Deviceconfig>
        if (result != null) {
            try {
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Deviceconfig objects.
                val typeToken = object : TypeToken<List<Deviceconfig>>() {}
                val configs = gson.fromJson<List<Deviceconfig>>(result, typeToken.type)

                // 遍历检查是否存在匹配（忽略大小写）
                for (config in configs) {
                    // Both fields must match. For example, an entry "pixel 7"/"14" matches a
                    // device reporting "Pixel 7"/"14", but not "Pixel 7"/"13".
                    if (config.model.equals(model, ignoreCase = true) &&
                        config.systemVersion.equals(systemVersion, ignoreCase = true)
                    ) {
                        Log.d(TAG, "白名单匹配，不进行采集")
                        return false
                    }
                }
            } catch (e: Exception) {
                // Parse errors are swallowed and fall through to return true.
                e.printStackTrace()
            }
        }
        return true
    }


    private fun getDeviceModel(): String {
        return Build.MODEL
    }

    private fun getSystemVersion(): String {
        return Build.VERSION.RELEASE
    }
}
