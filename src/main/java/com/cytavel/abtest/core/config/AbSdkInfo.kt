/*
 * Holds the A/B SDK's shared app info provider, which stays null until set, and reports the SDK
 * version from its build config.
 */
package com.cytavel.abtest.core.config

import com.cytavel.abtest.AbTestBuildConfig

/**
 * The A/B SDK's version and the app's info provider (set by AbTestManager.init).
 */
object AbSdkInfo {

    @JvmStatic
    @Volatile
    var appInfoProvider: AppInfoProvider? = null

    @JvmStatic
    fun getSdkVersion(): String = AbTestBuildConfig.VERSION_NAME
}
