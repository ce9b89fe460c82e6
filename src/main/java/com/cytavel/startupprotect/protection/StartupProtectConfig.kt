/*
 * Pulls startup-protection settings from the remote "Platform" config module and from two cached
 * A/B results. It persists them in the manager's PreferenceHelper and mirrors the numeric limits
 * and durations into StartupProtectionManager fields. refreshConfig dereferences
 * StartupProtectionManager.application with !!, so it must run after that is set. The two
 * is...Enabled getters only read the store, so they return false until a refresh has written true.
 * Every write goes through the private put extension, which picks the typed setter from the
 * value's runtime type.
 */
package com.cytavel.startupprotect.protection

import com.cytavel.abtest.core.AbTestManager
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.publicbundle.preference.PreferenceHelper
import com.cytavel.startupprotect.blacklist.isNotBlank

object StartupProtectConfig {
    private const val AUTO_PROTECTION_KEY = "KEY_AUTO_PROTECTION"
    private const val AUTO_PROTECTION_AB_KEY = "KEY_AUTO_PROTECTION_AB"

    /**
     * Declared as a getter, so each access reads the manager's current preferenceHelper instead of
     * one captured at init.
     */
    val store: PreferenceHelper
        get() = StartupProtectionManager.preferenceHelper

    const val AUTO_FIX_PROTECT_SWITCH_KEY = "OPEN_AUTO_FIX_PROTECT_SWITCH"
    private const val STARTUP_PROTECT_KEY = "OPEN_STARTUP_PROTECT"
    private const val STARTUP_PROTECT_TEST_KEY = "OPEN_STARTUP_PROTECT_TEST"
    private const val STARTUP_CHILD_THREAD_PROTECT_KEY = "OPEN_STARTUP_CHILD_THREAD_PROTECT"
    private const val CONTINUOUS_CRASH_INVISIBLE_LIMIT_KEY =
        "KEY_CONTINUOUS_CRASH_INVISIBLE_LIMIT_COUNT"
    private const val CONTINUOUS_CRASH_VISIBLE_LIMIT_KEY =
        "KEY_CONTINUOUS_CRASH_VISIBLE_LIMIT_COUNT"
    private const val HOMEPAGE_CRASH_INVISIBLE_LIMIT_KEY =
        "KEY_HOMEPAGE_CRASH_INVISIBLE_LIMIT_COUNT"
    private const val HOMEPAGE_CRASH_VISIBLE_LIMIT_KEY =
        "KEY_HOMEPAGE_CRASH_VISIBLE_LIMIT_COUNT"
    private const val SHOW_FIX_VIEW_KEY = "KEY_SHOW_FIX_VIEW"
    private const val PROTECTION_DURING_TIME_KEY = "KEY_PROTECTION_DURING_TIME"
    private const val REPEAT_DURING_TIME_KEY = "KEY_REPEAT_DURING_TIME"
    private const val REPEAT_EXCEPTION_DURING_TIME_KEY = "KEY_REPEAT_EXCEPTION_DURING_TIME"
    private const val DEGRADE_DURING_TIME_KEY = "KEY_DEGRADE_DURING_TIME"
    private const val DEGRADE_RECOVER_VERSIONS_KEY = "auto_degrade_recover_versions"
    private const val APP_STARTUP_COUNT_KEY = "KEY_APP_STARTUP_COUNT"

    /**
     * These fallbacks are passed to the config center as string defaults and are used again when a
     * value fails to parse.
     */
    private const val CONTINUOUS_CRASH_VISIBLE_DEFAULT = 5
    private const val CONTINUOUS_CRASH_INVISIBLE_DEFAULT = 3
    private const val HOMEPAGE_CRASH_VISIBLE_DEFAULT = 5
    private const val HOMEPAGE_CRASH_INVISIBLE_DEFAULT = 3
    private const val STARTUP_COUNT_DEFAULT = 2
    // 用于计算毫秒数
    private const val DAY_MILLIS = 24 * 3600 * 1000
    /**
     * HOUR_MILLIS is 3,600,000 and DAY_MILLIS is 86,400,000; both fit in an Int.
     */
    private const val HOUR_MILLIS = 3600 * 1000

    /**
     * In the parse-failure fallbacks below, STARTUP_DURING_TIME_DEFAULT is multiplied by
     * DAY_MILLIS and the repeat defaults by HOUR_MILLIS.
     */
    private const val STARTUP_DURING_TIME_DEFAULT = 7.0f
    private const val DEGRADE_DURING_TIME_DEFAULT = 3.0f

    private const val REPEAT_DURING_TIME_DEFAULT = 12.0f
    private const val REPEAT_EXCEPTION_DURING_TIME_DEFAULT = 0.3f

    /**
     * Returns the value refreshConfig last stored from app_continuous_crash_open_autofix, or false
     * if nothing has been stored yet.
     */
    fun isAutoProtectionEnabled(): Boolean {
        return store.getBoolean(AUTO_PROTECTION_KEY, false)
    }

    /**
     * Returns the stored outcome of the "autofix" A/B argument, or false before the first refresh.
     */
    fun isAutoProtectionAbEnabled(): Boolean {
        return store.getBoolean(AUTO_PROTECTION_AB_KEY, false)
    }

    /**
     * 刷新相关配置
     */
    @Suppress("KotlinConstantConditions","DEPRECATION")
    fun refreshConfig() {
        // All remote values are read first, each from the "Platform" module with a string default.
        // The parsing and writing that follow use only these locals.
        val continuousCrashVisibleLimitCountStr = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("app_continuous_crash_obvious_fix", CONTINUOUS_CRASH_VISIBLE_DEFAULT.toString())
        val continuousCrashInvisibleLimitCountStr = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("app_continuous_crash_silence_fix", CONTINUOUS_CRASH_INVISIBLE_DEFAULT.toString())
        val homepageCrashVisibleLimitCountStr = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("app_homepage_crash_obvious_fix", HOMEPAGE_CRASH_VISIBLE_DEFAULT.toString())
        val homepageCrashInvisibleLimitCountStr = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("app_homepage_crash_silence_fix", HOMEPAGE_CRASH_INVISIBLE_DEFAULT.toString())
        val showFixViewSwitch = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("app_continuous_crash_show_fixview_v1", "1")
        val startupCountStr = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("app_boot_protection_appstartup_count", STARTUP_COUNT_DEFAULT.toString())
        val protectionDuringTimeStr = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("app_boot_protection_maxcheck_duration", STARTUP_DURING_TIME_DEFAULT.toString())
        val degradeDuringTimeStr = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("auto_degrade_recover_during", DEGRADE_DURING_TIME_DEFAULT.toString())
        val repeatDuringTimeStr = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("repeat_crash_duration", REPEAT_DURING_TIME_DEFAULT.toString())
        val repeatExceptionDuringTimeStr = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("repeat_exception_crash_duration", REPEAT_EXCEPTION_DURING_TIME_DEFAULT.toString())
        val startupProtectChildThreadSwitch = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("app_boot_protection_child_thread", "0")
        // STARTUP_PROTECT_TEST_KEY serves both as the remote config name and as the local store
        // key.
        val startupProtectTestSwitch = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getBoolean(STARTUP_PROTECT_TEST_KEY, false)
        val autoProtectionSwitch = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getBoolean("app_continuous_crash_open_autofix", true)
        // The blacklist defaults to an empty string and is stored further down only when
        // non-blank.
        val crashBlackList = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("STARTUP_CRASH_BLACKLIST", "")
        val degradeRecoverVersions = ConfigCenterManager.abTest
            .getModuleConfig("Platform")
            .getString("auto_degrade_recover_versions", "")

        // Each numeric setting follows this pattern. A blank value leaves both the store and the
        // manager field untouched. Because toInt() runs before store.put, a bad value such as
        // "abc" throws before anything is written, and the manager field falls back to the
        // default, here 5.
        if (isNotBlank(continuousCrashVisibleLimitCountStr)) {
            StartupProtectionManager.continuousCrashVisibleLimit = try {
                store.put(CONTINUOUS_CRASH_VISIBLE_LIMIT_KEY, continuousCrashVisibleLimitCountStr!!.toInt())
                continuousCrashVisibleLimitCountStr.toInt()
            } catch (e: Exception) {
                CONTINUOUS_CRASH_VISIBLE_DEFAULT
            }
        }
        if (isNotBlank(continuousCrashInvisibleLimitCountStr)) {
            StartupProtectionManager.continuousCrashInvisibleLimit = try {
                store.put(CONTINUOUS_CRASH_INVISIBLE_LIMIT_KEY, continuousCrashInvisibleLimitCountStr!!.toInt())
                continuousCrashInvisibleLimitCountStr.toInt()
            } catch (e: Exception) {
                CONTINUOUS_CRASH_INVISIBLE_DEFAULT
            }
        }
        if (isNotBlank(homepageCrashVisibleLimitCountStr)) {
            StartupProtectionManager.homepageCrashVisibleLimit = try {
                store.put(HOMEPAGE_CRASH_VISIBLE_LIMIT_KEY, homepageCrashVisibleLimitCountStr!!.toInt())
                homepageCrashVisibleLimitCountStr.toInt()
            } catch (e: Exception) {
                HOMEPAGE_CRASH_VISIBLE_DEFAULT
            }
        }

        if (isNotBlank(homepageCrashInvisibleLimitCountStr)) {
            StartupProtectionManager.homepageCrashInvisibleLimit = try {
                store.put(HOMEPAGE_CRASH_INVISIBLE_LIMIT_KEY, homepageCrashInvisibleLimitCountStr!!.toInt())
                homepageCrashInvisibleLimitCountStr.toInt()
            } catch (e: Exception) {
                HOMEPAGE_CRASH_INVISIBLE_DEFAULT
            }
        }

        // "1" stores and assigns true, any other number such as "2" stores and assigns false, and
        // non-numeric text stores nothing and assigns false.
        if (isNotBlank(showFixViewSwitch)) {
            StartupProtectionManager.showFixView = try {
                val showFixView = showFixViewSwitch!!.toInt()
                store.put(SHOW_FIX_VIEW_KEY, showFixView == 1)
                showFixView == 1
            } catch (e: Exception) {
                false
            }
        }
        // On a parse failure the manager's startupCount falls back to 2, and the store keeps its
        // previous value.
        if (isNotBlank(startupCountStr)) {
            StartupProtectionManager.startupCount = try {
                store.put(APP_STARTUP_COUNT_KEY, startupCountStr!!.toInt())
                startupCountStr.toInt()
            } catch (e: Exception) {
                STARTUP_COUNT_DEFAULT
            }
        }
        // Durations are parsed as Float. A good value such as "7.0" is stored and assigned as 7.0.
        // A parse failure leaves the store unchanged and assigns 7.0 × 86,400,000 = 604,800,000.
        if (isNotBlank(protectionDuringTimeStr)) {
            StartupProtectionManager.protectionDuringTime = try {
                store.put(PROTECTION_DURING_TIME_KEY, protectionDuringTimeStr!!.toFloat())
                protectionDuringTimeStr.toFloat()
            } catch (e: Exception) {
                STARTUP_DURING_TIME_DEFAULT * DAY_MILLIS
            }
        }
        if (isNotBlank(repeatDuringTimeStr)) {
            // Parse-failure fallback: 12 × 3,600,000 = 43,200,000.
            StartupProtectionManager.repeatDuringTime = try {
                store.put(REPEAT_DURING_TIME_KEY, repeatDuringTimeStr!!.toFloat())
                repeatDuringTimeStr.toFloat()
            } catch (e: Exception) {
                REPEAT_DURING_TIME_DEFAULT * HOUR_MILLIS
            }
        }

        if (isNotBlank(repeatExceptionDuringTimeStr)) {
            // Parse-failure fallback: 0.3 × 3,600,000, about 1,080,000 after float rounding.
            StartupProtectionManager.repeatExceptionDuringTime = try {
                store.put(REPEAT_EXCEPTION_DURING_TIME_KEY, repeatExceptionDuringTimeStr!!.toFloat())
                repeatExceptionDuringTimeStr.toFloat()
            } catch (e: Exception) {
                REPEAT_EXCEPTION_DURING_TIME_DEFAULT * HOUR_MILLIS
            }
        }

        if (isNotBlank(degradeDuringTimeStr)) {
            StartupProtectionManager.degradeDuringTime = try {
                store.put(DEGRADE_DURING_TIME_KEY, degradeDuringTimeStr!!.toFloat())
                degradeDuringTimeStr.toFloat()
            } catch (e: Exception) {
                STARTUP_DURING_TIME_DEFAULT * DAY_MILLIS
            }
        }
        // Stored as true only for exactly "1". Only the store is written; no manager field is
        // changed.
        if (isNotBlank(startupProtectChildThreadSwitch)) {
            store.put(STARTUP_CHILD_THREAD_PROTECT_KEY, startupProtectChildThreadSwitch == "1")
        }

        // Reads a cached A/B result. If the manager has no application, the !! throws out of
        // refreshConfig, after all the settings above have already been written.
        val result = AbTestManager.getInstance().getABTestCacheResultWithId(
            StartupProtectionManager.application!!.applicationContext,
            "202208051740483288",
            "202208051740491792",
            null, null
        )
        // True only when the "boot_protection" argument is exactly "1"; a missing versionArgs map
        // stores false.
        store.put(STARTUP_PROTECT_KEY, "1" == result.versionArgs?.get("boot_protection"))
        store.put(STARTUP_PROTECT_TEST_KEY, startupProtectTestSwitch ?: false)
        store.put(AUTO_PROTECTION_KEY, autoProtectionSwitch ?: false)

        // A blank blacklist keeps whatever list was stored before.
        if (isNotBlank(crashBlackList)) {
            store.put("STARTUP_CRASH_BLACKLIST", crashBlackList)
        }
        // Written even when blank. If the value is null, put matches no branch and nothing is
        // written.
        store.put(DEGRADE_RECOVER_VERSIONS_KEY, degradeRecoverVersions)

        val autoProtectionABResult = AbTestManager.getInstance().getABTestCacheResultWithId(
            StartupProtectionManager.application!!.applicationContext,
            "202211231707206085",
            "202211231707246786",
            null, null
        )
        // Only the exact string "true" under "autofix" enables it; anything else, including a
        // missing argument, stores false.
        store.put(AUTO_PROTECTION_AB_KEY, "true" == autoProtectionABResult.versionArgs?.get("autofix"))
    }

    /**
     * Dispatches on the runtime type to the matching typed setter. Null and any other type, such
     * as Double or Long, are ignored without error.
     */
    private fun PreferenceHelper.put(key: String, value: Any?) {
        when (value) {
            is Int -> putInt(key, value)
            is Float -> putFloat(key, value)
            is Boolean -> putBoolean(key, value)
            is String -> putString(key, value)
        }
    }
}
