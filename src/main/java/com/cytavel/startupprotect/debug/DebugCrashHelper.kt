/*
 * Lets a debug build throw a chosen test exception at fixed startup points. Settings are read once
 * from preferences into a DebugCrashInfo: crashTimeType selects which crashIfTimeType hook fires
 * and crashType selects the exception. Firing removes the stored settings so the next launch runs
 * normally. The in-memory copy is not reset, so it stays in effect for the rest of the process.
 */
package com.cytavel.startupprotect.debug

import com.cytavel.publicbundle.preference.PreferenceHelper
import com.talrelia.cknetworking.util.JsonUtils
import com.cytavel.startupprotect.protection.DebugCrashInfo
import com.cytavel.startupprotect.protection.StartupProtectionManager

object DebugCrashHelper {

    private const val PREF_NAME = "SP_STARTUP_CRASH"
    private const val STARTUP_INFO_KEY = "KEY_STARTUP_INFO"
    private const val DEBUG_INFO_KEY = "KEY_STARTUP_DEBUG_INFO"

    /**
     * Loaded on first use and cached. Later preference writes in the same process are not seen,
     * and clearDebugInfo does not reset it. A null parse result falls back to the all-zero
     * default.
     */
    private val crashInfoLazy = lazy { readDebugInfo() ?: DebugCrashInfo() }

    private fun getCachedInfo(): DebugCrashInfo = crashInfoLazy.value

    private fun getPrefs(): PreferenceHelper {
        return PreferenceHelper.getInstance(StartupProtectionManager.application, PREF_NAME)
    }

    private fun readDebugInfo(): DebugCrashInfo? {
        // With no stored value the default has crashTimeType 0, which matches none of the hooks.
        val str = getPrefs().getString(DEBUG_INFO_KEY, null as String?) ?: return DebugCrashInfo()
        return JsonUtils.fromJson(str, DebugCrashInfo::class.java)
    }

    fun clearDebugInfo() {
        getPrefs().remove(DEBUG_INFO_KEY)
    }

    fun crashIfTimeType1() {
        if (getCachedInfo().crashTimeType == 1) {
            throwTestCrash()
        }
    }

    fun crashIfTimeType2() {
        if (getCachedInfo().crashTimeType == 2) {
            throwTestCrash()
        }
    }

    fun crashIfTimeType3() {
        if (getCachedInfo().crashTimeType == 3) {
            throwTestCrash()
        }
    }

    fun crashIfTimeType4() {
        if (getCachedInfo().crashTimeType == 4) {
            throwTestCrash()
        }
    }

    /**
     * Uses the same type 4 condition as crashIfTimeType4. If that hook did not throw, for example
     * when crashType is outside 1..5, this hook still matches, because the cached info is
     * unchanged.
     */
    fun crashIfTimeType4Again() {
        if (getCachedInfo().crashTimeType == 4) {
            throwTestCrash()
        }
    }

    /**
     * 仅调试模式下，按 crashType 抛出测试异常，并清除调试配置
     */
    private fun throwTestCrash() {
        // In non-debug builds this returns before clearing, so the stored settings remain.
        if (!StartupProtectionManager.isDebug) return
        val throwable = when (getCachedInfo().crashType) {
            1 -> NullPointerException("test NullPointerException")
            2 -> IndexOutOfBoundsException("test IndexOutOfBoundsException")
            3 -> OutOfMemoryError("test OutOfMemoryError")
            4 -> ClassNotFoundException("test ClassNotFoundException")
            5 -> NumberFormatException("test NumberFormatException")
            else -> null
        }
        // Cleared before throwing, because the throw ends the caller. Any crashType outside 1..5
        // still clears the settings but throws nothing.
        clearDebugInfo()
        if (throwable != null) throw throwable
    }

}
