/*
 * Decides whether a feature described by StartupGreyMessage runs in degraded mode. An explicit
 * switch list read from the "Platform" module config decides first: status "0" forces degradation
 * and "1" rules it out. With no matching switch, the message's own version range and the global
 * isDegradeMode flag decide. The parsed switch list is cached after the first non-blank read,
 * while a blank value is re-read on every call.
 */
package com.cytavel.startupprotect.degrade

import com.blankj.utilcode.util.AppUtils
import com.cytavel.configcenterclient.ConfigCenterManager
import com.talrelia.cknetworking.util.JsonUtils
import com.cytavel.startupprotect.protection.ProtectionEventReporter
import com.cytavel.startupprotect.protection.StartupProtectionManager
import kotlin.math.min

object DegradeChecker {

    private const val KEY_NAME = "keyName"
    private const val KEY_FROM_VERSION = "fromVersion"
    private const val KEY_TO_VERSION = "toVersion"
    private const val KEY_STATUS = "status"

    /**
     * Set once parsing succeeds; nothing here resets it, so config changes after that are not
     * picked up in this process.
     */
    private var configCache: ArrayList<HashMap<*, *>>? = null

    fun shouldDegrade(startupGreyMessage: StartupGreyMessage): Boolean {
        val version = AppUtils.getAppVersionName()
        // Each call scans the cached list again. The second call is reached only when the first
        // one returned false or null.
        if (matchDegradeSwitch(startupGreyMessage) == true) {
            // 主动降级
            return true
        }

        if (matchDegradeSwitch(startupGreyMessage) == false) {
            // 被忽略了
            return false
        }

        if (!isInVersionRange(version, startupGreyMessage.fromVersion, startupGreyMessage.toVersion)) {
            // 版本不匹配
            return false
        }
        // isDegradeMode is nullable, and only an explicit true degrades.
        return StartupProtectionManager.getConfig().isDegradeMode == true
    }

    private fun isInVersionRange(current: String?, from: String?, to: String?): Boolean {
        // With both ends null, the current version is accepted without comparison, even when it is
        // null.
        if (from == null && to == null) return true
        // The range includes from and excludes to: with from "5.1" and to "5.3", "5.1" and "5.2.9"
        // match but "5.3" does not. A null from, or a null or empty to, leaves that end of the range open.
        return compareVersion(current, from) >= 0 && (to.isNullOrEmpty() || compareVersion(to, current) > 0)
    }

    /**
     * Compares dot-separated segments, first by length and then character by character, so
     * equal-length numeric segments order numerically. For example, "5.10" vs "5.9" gives length
     * diff 1, so 5.10 is greater. When all shared segments are equal, more segments wins: "5.2" vs
     * "5.2.1" returns -1. Only the sign is meaningful, and null sorts below any version.
     */
    fun compareVersion(version1: String?, version2: String?): Int {
        if (version1 == null && version2 == null) {
            return 0
        }
        if (version1 == null) {
            return -1
        }
        if (version2 == null) {
            return 1
        }
        val versionArr1 = version1.split(".")
        val versionArr2 = version2.split(".")
        var i = 0
        var diff = 0
        val len = min(versionArr1.size, versionArr2.size)
        // diff takes the length difference and then the compareTo result, so the loop stops at the
        // first segment where either is nonzero, keeping that value.
        while (i < len && (versionArr1[i].length - versionArr2[i].length).also { diff = it } == 0
            && versionArr1[i].compareTo(versionArr2[i]).also { diff = it } == 0
        ) {
            i++
        }
        return if (diff != 0) {
            diff
        } else versionArr1.size - versionArr2.size
    }

    /**
     * 命中主动降级开关
     * true: 降级 0 的， false:  不降级 1 的，null: 没有配置，走被动降级逻辑
     */
    fun matchDegradeSwitch(startupGreyMessage: StartupGreyMessage): Boolean? {
        try {
            // A blank value returns null without caching, so the next call reads the config center
            // again.
            if (configCache == null) {
                val value =
                    ConfigCenterManager.abTest.getModuleConfig("Platform").getString("union_degrade_switch", "")
                if (!value.isNullOrBlank()) {
                    configCache = JsonUtils.fromJsonList(value, HashMap::class.java)
                } else {
                    return null
                }
            }
            // fromJsonList may yield null, which is treated as no switch configured.
            if (configCache == null) return null
            val list: List<Map<*, *>?> = configCache as List<Map<*, *>?>
            // The first non-null entry whose name and version match decides the result; a name or
            // version mismatch moves on to the next entry.
            for (item in list) {
                if (item == null) continue
                // An entry without keyName applies to every key.
                if (item[KEY_NAME] != null && item[KEY_NAME] != startupGreyMessage.keyName) {
                    // 当前的 key 不匹配
                    continue
                }
                // 版本匹配
                if (!isInVersionRange(AppUtils.getAppVersionName(), item[KEY_FROM_VERSION] as? String, item[KEY_TO_VERSION] as? String)) {
                    continue
                }
                // Any status other than the strings "0" or "1" ends the scan with null instead of
                // trying later entries.
                val status = item[KEY_STATUS]
                return when (status) {
                    "0" -> true
                    "1" -> false
                    else -> null
                }
            }
        } catch (e: Exception) {
            // Any exception here, parse or cast, is reported and then falls through to null, so
            // passive degradation applies.
            ProtectionEventReporter.reportCommonError(e.message)
        }
        return null
    }

}
