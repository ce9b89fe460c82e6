/*
 * Gives the two checks that choose the scan engine. One compares a cached A/B test result with a
 * fixed version id, and the other tests whether the HMS scan kit classes can be loaded at runtime.
 * The object holds no state, and each call repeats its lookup.
 */
package com.cytavel.hb.hybrid.ui.scan.a

import android.content.Context
import com.cytavel.abtest.core.AbTestManager

/**
 * 扫码引擎检查器
 * 用于检查设备是否支持华为HMSScanKit扫码功能
 */
object ScanEngineChecker {

    /**
     * 检查是否支持华为HMSScanKit扫码
     * 通过尝试加载HMSScanKit核心类来判断SDK是否集成
     * 
     * @param context Android上下文
     * @return true表示支持华为HMSScanKit扫码，false表示不支持
     */
    @JvmStatic
    fun isHmsScanKitAvailable(context: Context): Boolean {

        // 检查核心类是否存在
        return hasClasses(
            "com.huawei.hms.hmsscankit.RemoteView",
            "com.huawei.hms.hmsscankit.OnResultCallback",
            "com.huawei.hms.hmsscankit.OnLightVisibleCallBack",
            "com.huawei.hms.hmsscankit.ScanUtil",
            "com.huawei.hms.ml.scan.HmsScan"
        )
    }

    /**
     * 检查指定的类是否存在
     * @param classNames 类名列表
     * @return true表示所有类都存在
     */
    private fun hasClasses(vararg classNames: String): Boolean {
        // all stops at the first class that fails to load; its ClassNotFoundException is caught
        // and gives false.
        return try {
            classNames.all { className ->
                Class.forName(className)
                true
            }
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    /**
     * 检查AB实验是否命中指定版本
     */
    @JvmStatic
    fun isAbVersionMatched(context: Context): Boolean {
        val abTestResult = AbTestManager.getInstance()
            .getABTestCacheResultWithId(context, "202507171152227472", "202507171152237011")
        // True only when the cached versionID equals this exact id; any other value gives false.
        return "202507171152237571" == abTestResult.versionID
    }
}
