/*
 * Sets up the hybrid web container once at startup and offers process checks. initHbWebContainer
 * first reads a cached A/B test result and derives two flags from its version ID. It then passes
 * app info, suppliers, a WebView factory, an event callback and an offline URL filter to
 * initialize, and sets the user agent last. The event callback closes over the two flags, so their
 * values stay fixed for that configuration. isMainProcess uses getProcessName to match the current
 * pid against the running processes.
 */
package com.hb.saas.smartev.helper

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.bundlelibrary.util.AppInfo
import com.cytavel.hb.logoracle.HBLogOracle
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hb.logoracle.service.model.LogFlags
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.initialize
import com.cytavel.hb.web.offline.OfflineConfig
import com.cytavel.hb.web.view.OhoWebView
import com.cytavel.hiubt.HiUbtManager

object HbWebContainerHelper {

    /**
     * Carries everything initHbWebContainer needs; the two provider lambdas are handed to the
     * container unchanged as suppliers.
     */
    data class HbWebContainerInitConfig(
        val env: String,
        val appName: String,
        val serverGateway: String,
        val application: Application,
        val debug: Boolean,
        val dynamicConfig: String?,
        val userGuidProvider: () -> String,
        val cityCodeProvider: () -> String
    )

    /**
     * 初始化容器配置
     */
    fun initHbWebContainer(config: HbWebContainerInitConfig) {
        // 检查AB测试状态
        val abTestResult = AbTestManager.getInstance().getABTestCacheResultWithId(
            config.application,
            "202505201136395120",
            "202505201136413324"
        )

        /**
         * The shared version ID also appears in the next check, so it turns on both tracking
         * channels, while each other ID turns on only one.
         */
        val shouldStartUbt = "202505201136413324" == abTestResult.versionID ||
                "202505201136413830" == abTestResult.versionID

        val shouldStartLogOracle = "202505201141079937" == abTestResult.versionID ||
                "202505201136413830" == abTestResult.versionID

        // 初始化Web容器
        initialize(config.application) {
            configureInfo {
                env = config.env
                serverGateway = config.serverGateway
                appName = config.appName
                // The user GUID and the city code are read through their suppliers on each use.
                setUserIdSupplier(config.userGuidProvider)
                setExtraSupplier(config.cityCodeProvider)
                userId = config.dynamicConfig
            }
            addConfigBlock {

                setDebugEnabled(config.debug)
                setFlag1(true)
                setFlag2(false)

                // 设置WebView构建工厂
                setWvFactory { context ->
                    OhoWebView(context)
                }

                // Runs for each tracked event; each channel has its own try, so a failure in one
                // still lets the other run and never reaches the container.
                setUbtConfig { pointId, categoryId, businessInfo ->
                    if (shouldStartUbt) {
                        try {
                            HiUbtManager.getInstance()
                                .trackPointEvent(pointId, categoryId, businessInfo)
                        } catch (e: Exception) {
                            // 忽略异常，不影响主流程
                        }
                    }

                    if (shouldStartLogOracle) {
                        try {
                            HBLogOracle.track(
                                LogEvent(categoryId, pointId, null, businessInfo, LogFlags.second())
                            )
                        } catch (e: Exception) {
                            // 忽略异常，不影响主流程
                        }
                    }
                }
                // The filter accepts every URL, null included, so the offline option is not
                // limited to particular pages.
                addOfflineOption(object :OfflineConfig.UrlFilter{
                    override fun matchesUrl(url: String?): Boolean {
                        return true
                    }
                })
            }
        }

        // 设置WebView自定义标识
        HbWebFacade.setUserAgent(
            ";app=smartev;systemCode=sazk0002;tenantId=t_cn_fnix;version=" + AppInfo.getVersionName(
                config.application
            ) + ";webContainer=realm_" + HbWebFacade.getVersion()
        )
    }

    /**
     * JvmStatic lets Java call this as a plain static method. A null context gives false, and so
     * does a blank name from getProcessName, since it cannot equal the package name.
     */
    @JvmStatic
    fun isMainProcess(context: Context?): Boolean {
        if (context == null) return false
        val packageName = context.packageName
        val processName: String = getProcessName(context)
        return packageName == processName
    }

    fun getProcessName(context: Context): String {
        val pid = Process.myPid()
        var processName = ""
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list is treated as empty, which leaves the name blank; if several entries
        // match the pid, the last one wins.
        for (process in manager.runningAppProcesses ?: emptyList()) {
            if (process.pid == pid) {
                processName = process.processName
            }
        }
        return processName
    }

}
