package com.cytavel.ads.library_ads_base.ui

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import com.cytavel.ads.library_ads_base.common.AdsHolder
import com.cytavel.ads.library_ads_base.spi.AdEventReporter
import com.cytavel.ads.library_ads_base.spi.AdSupportChecker
import com.cytavel.publicbundle.util.PageIdUtils

/**
 * 广告基础环境对接助手类<br>
 *
 *
 * 用于对接广告运行的基本环境<br>
 */
object AppHelper {
    /**
     * Created on first use and bound to the main looper, so posts from any thread run on the UI
     * thread.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * 获取当前基础环境是否已接受隐私协议<br>
     *
     * @return boolean
     */
    val isPrivacyAccepted: Boolean
        get() = AdsHolder.isEnabled

    /**
     * adConfig 相关配置获取 <br>
     *
     * @return the adConfig
     */
    fun getAdConfig(): AdEventReporter? {
        return AdsHolder.configHelper
    }

    /**
     * 获取当前隐私协议检测器<br>
     *
     * @return the privacy policy checker
     */
    fun getPrivacyPolicyChecker(): AdSupportChecker? {
        return AdsHolder.helper
    }

    /**
     * 设置隐私协议检测器<br>
     *
     * @param privacyPolicyChecker the privacy policy checker
     */
    fun setPrivacyPolicyChecker(privacyPolicyChecker: AdSupportChecker) {
        AdsHolder.helper = privacyPolicyChecker
    }

    /**
     * 获取当前application<br>
     *
     * @return application
     */
    val application: Application
        get() = checkNotNull(AdsHolder.application) { "AdsConfig is not registered" }

    /**
     * The delay is in milliseconds, and the runnable is always posted, even when called from the
     * main thread.
     */
    fun runOnMainDelayed(delay: Long, runnable: Runnable) {
        mainHandler.postDelayed(runnable, delay)
    }

    fun runOnMainThread(runnable: Runnable) {
        // Runs inline when already on the main thread, so the runnable may finish before this
        // method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /**
     * 读取应用名称，读取失败时返回默认名称<br>
     */
    fun getAppName(context: Context): String {
        // Fallback name used when the package lookup fails or the label resolves to an empty
        // string.
        var appName = "示例"
        val packageManager = context.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
            val labelRes = packageInfo.applicationInfo.labelRes
            appName = PageIdUtils.defaultIfEmpty(context.resources.getString(labelRes), "示例")
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package falls back to the default name.
            return appName
        } catch (e: Resources.NotFoundException) {
            // A bad label resource id makes getString throw; fall back to the default name.
            return appName
        }
        return appName
    }
}
