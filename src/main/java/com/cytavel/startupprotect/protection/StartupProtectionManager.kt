/*
 * install loads the stored crash record from JSON, counts the start, runs the crash check, saves,
 * refreshes config and installs CrashReporter, in that order. handleCrash and
 * onTrackedActivityMatched change the same in-memory record and write it straight back through
 * saveCrashInfo. checkStartupCrashes is the only code here that sets the safe-mode flags.
 */
package com.cytavel.startupprotect.protection

import android.app.Application
import com.cytavel.publicbundle.preference.PreferenceHelper
import com.cytavel.startupprotect.blacklist.CacheCleaner
import com.cytavel.startupprotect.crash.CrashReporter
import com.cytavel.startupprotect.protection.RepeatCrashChecker.checkRepeatByGroup
import com.talrelia.cknetworking.util.JsonUtils

/**
 * Start-up protection: keeps this install's crash record (StartupCrashInfo) in its preference
 * store, counts crashes during start-up, and after repeated start-up crashes clears the caches
 * and enters safe mode. install() is called once from the Application.
 */
object StartupProtectionManager {
    private const val PREF_NAME = "startup_protection"
    private const val CRASH_INFO_KEY = "KEY_STARTUP_CRASH_INFO"
    /**
     * 3,600,000 ms; the hour-based durations are multiplied by it, so 12.0f hours gives 43,200,000
     * ms.
     */
    private const val HOUR_MILLIS = 3600 * 1000

    @JvmStatic
    var application: Application? = null

    @JvmStatic
    var isDebug: Boolean = false

    /**
     * Set in install; saveCrashInfo and the store getters throw if they are called before it.
     */
    lateinit var preferenceHelper: PreferenceHelper

    var startupCrashInfo: StartupCrashInfo = StartupCrashInfo()

    // Limits and intervals; StartupProtectConfig.refreshConfig overwrites them from the config center.
    var continuousCrashVisibleLimit = 5
    var continuousCrashInvisibleLimit = 3
    var homepageCrashVisibleLimit = 5
    var homepageCrashInvisibleLimit = 3
    var showFixView = true
    var startupCount = 2
    var protectionDuringTime = 7.0f
    var repeatDuringTime = 12.0f
    var repeatExceptionDuringTime = 0.3f
    var degradeDuringTime = 3.0f

    private var configLoaded = false

    /**
     * Loads the crash record, counts this start, enters safe mode when the previous starts
     * crashed too often, then installs the crash guard.
     */
    @JvmStatic
    @JvmOverloads
    fun install(application: Application, debug: Boolean = false) {
        this.application = application
        isDebug = debug
        preferenceHelper = PreferenceHelper.getInstance(application, PREF_NAME)
        // A missing or unparsable stored record falls back to a fresh StartupCrashInfo instead of
        // failing install.
        startupCrashInfo = preferenceHelper.getString(CRASH_INFO_KEY, null)
            ?.let { runCatching { JsonUtils.fromJson(it, StartupCrashInfo::class.java) }.getOrNull() }
            ?: StartupCrashInfo()
        startupCrashInfo.startupCount = (startupCrashInfo.startupCount ?: 0) + 1
        // Runs before refreshConfig, so the limits used here are the field defaults unless they
        // were set earlier; with the default of 3, a crash count of 3 passes the first test.
        checkStartupCrashes()
        saveCrashInfo(startupCrashInfo)
        // configLoaded is true only when refreshConfig returns without throwing; an exception is
        // not rethrown.
        configLoaded = runCatching { StartupProtectConfig.refreshConfig() }.isSuccess
        CrashReporter.install()
    }

    @JvmStatic
    fun isConfigLoaded(): Boolean = configLoaded

    @JvmStatic
    fun isDebugMode(): Boolean = isDebug

    @JvmStatic
    fun getConfigStore(): PreferenceHelper = preferenceHelper

    @JvmStatic
    fun getConfigProvider(): PreferenceHelper = preferenceHelper

    @JvmStatic
    fun getConfig(): StartupCrashInfo = startupCrashInfo

    @JvmStatic
    fun saveCrashInfo(info: StartupCrashInfo) {
        startupCrashInfo = info
        preferenceHelper.putString(CRASH_INFO_KEY, JsonUtils.toJson(info))
    }

    @JvmStatic
    fun getRepeatFixInterval(): Long = (repeatDuringTime * HOUR_MILLIS).toLong()

    /**
     * With the default of 0.3f, this is 1,080,000 ms, about 18 minutes.
     */
    @JvmStatic
    fun getRepeatExceptionInterval(): Long = (repeatExceptionDuringTime * HOUR_MILLIS).toLong()

    /**
     * A crash caught by the guard: counted as a start-up crash, and safe mode is entered once the
     * count reaches the silent limit.
     */
    @JvmStatic
    fun handleCrash() {
        val info = startupCrashInfo
        // Null counts start from 0, so the first crash sets both counters to 1.
        info.startupCrashCount = (info.startupCrashCount ?: 0) + 1
        info.totalCrashCount = (info.totalCrashCount ?: 0) + 1
        info.lastCrashTime = System.currentTimeMillis()
        saveCrashInfo(info)
        checkStartupCrashes()
    }

    /** The crash hit the tracked (home) activity: counted as a home-page crash. */
    @JvmStatic
    fun onTrackedActivityMatched() {
        val info = startupCrashInfo
        info.homepageCrashCount = (info.homepageCrashCount ?: 0) + 1
        saveCrashInfo(info)
    }

    private fun checkStartupCrashes() {
        val info = startupCrashInfo
        // Below the silent limit nothing happens; for example, a count of 2 against the default
        // limit of 3 returns here.
        if ((info.startupCrashCount ?: 0) < continuousCrashInvisibleLimit) {
            return
        }
        // A false result from checkRepeatByGroup for the STARTUP group skips safe mode and leaves
        // the counters as they are.
        if (!info.checkRepeatByGroup(GroupEnum.STARTUP)) {
            return
        }
        // Caches are cleared only when install has stored an application.
        application?.let {
            CacheCleaner.clearCacheDir(it)
            CacheCleaner.clearExternalCache(it)
        }
        info.isSafeMode = true
        info.isHappenSafeMode = true
        info.isTrigSafeMode = true
        info.resetCount(false)
        // Saving after the flags and the reset carries safe mode over to the next start.
        saveCrashInfo(info)
    }
}
