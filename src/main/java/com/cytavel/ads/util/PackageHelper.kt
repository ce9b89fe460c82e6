/*
 * Wraps PackageManager lookups and activity launches, and routes ad links through macro
 * replacement before MobileAds opens them. getVersionSummaryForIntent chains queryResolveInfos
 * into joinVersionSummary; startIfResolvable and launchPackage both start activities in a new task
 * with the host package name as an extra. runOnNthCall is the one stateful member: lastCallTime
 * and callCount are shared by every caller of the object.
 */
package com.cytavel.ads.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.cytavel.ads.MobileAds
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.reporter.AdTrackReporter

/**
 * 包管理工具类
 *
 * 收敛与应用/组件可解析性、版本号拼接、启动第三方应用等相关的工具方法。
 */
object PackageHelper {

    val instance: PackageHelper get() = this


    // 当前计数窗口开始的时间戳
    private var lastCallTime = 0L
    // 连续调用计数器
    private var callCount = 1

    /**
     * 在 intervalMs 时间窗口内连续调用达到 makeSublings 次时执行 block。
     *
     * 说明：
     * - 距离窗口开始超过 intervalMs 的调用会重新开始计数，本次不执行 block；
     * - 执行 block 后计数重置。
     */
    fun runOnNthCall(makeSublings: Int = 2, intervalMs: Int = 1000, block: () -> Unit) {
        val now = System.currentTimeMillis()
        // 若距离窗口开始超过 intervalMs，重置计数
        if (now - lastCallTime > intervalMs) {
            lastCallTime = now
            callCount = 1
        } else {
            callCount++
            if (callCount == makeSublings) {
                block()
                callCount = 1 // 执行后重置计数
            }
        }
    }

    /**
     * 查询可响应给定 Intent 的组件列表。
     */
    fun queryResolveInfos(context: Context, intent: Intent): List<ResolveInfo> {
        return try {
            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which is what
            // an implicit startActivity can reach; any failure gives an empty list.
            context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        } catch (e: Throwable) {
            emptyList()
        }
    }

    /**
     * 获取指定包名的 versionName。
     */
    fun getVersionName(context: Context, packageName: String): String {
        return context.packageManager.getPackageInfo(packageName, 0).versionName
    }

    /**
     * 将解析到的组件列表按固定格式拼接为版本摘要。
     */
    fun joinVersionSummary(context: Context, infos: List<ResolveInfo>): String {
        return try {
            val sb = StringBuilder()
            // Two matches, a at 1.0 and b at 2.1, build "a-1.0,_b-2.1," and lose the final comma;
            // one package not found makes the whole summary empty, and an empty list gives an
            // empty string.
            for ((index, info) in infos.withIndex()) {
                if (index > 0) sb.append("_")
                sb.append(info.activityInfo.packageName)
                    .append("-")
                    .append(getVersionName(context, info.activityInfo.packageName))
                    .append(",")
            }
            val s = sb.toString()
            if (s.endsWith(",")) s.substring(0, s.length - 1) else s
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * 为给定 Intent 组装可解析的组件版本摘要。
     *
     * - 查询可响应组件 -> 逐个取 "包名-versionName," -> 以下划线连接 -> 去掉末尾逗号。
     */
    fun getVersionSummaryForIntent(context: Context, intent: Intent): String {
        val list = queryResolveInfos(context, intent)
        return joinVersionSummary(context, list)
    }

    /**
     * 启动指定包名的第三方应用（附带宿主包名参数）。
     *
     * @return true 表示已发起启动；false 表示找不到启动入口。
     */
    fun launchPackage(context: Context, packageName: String): Boolean {
        val launch = context.packageManager.getLaunchIntentForPackage(packageName)
        // Unlike startIfResolvable, an exception from startActivity is not caught and reaches the
        // caller.
        return if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launch.putExtra("com.android.browser.application_id", context.packageName)
            context.startActivity(launch)
            true
        } else {
            false
        }
    }

    /**
     * 若 Intent 有可解析组件则启动，并附加宿主包名参数。
     *
     * @return true 表示成功发起；false 表示无可解析组件或启动异常。
     */
    fun startIfResolvable(context: Context, intent: Intent): Boolean {
        return try {
            val infos = queryResolveInfos(context, intent)
            if (infos.isNotEmpty()) {
                // The caller's intent is changed in place; with its component cleared,
                // startActivity resolves it from its action, data and categories rather than one
                // fixed class.
                intent.component = null
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("com.android.browser.application_id", context.packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                true
            } else {
                false
            }
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * 检测应用是否已安装。
     */
    fun isPackageInstalled(context: Context, pkgName: String) = kotlin.runCatching {
        context.packageManager.getPackageInfo(pkgName, 0)
    }.getOrNull() != null

    /**
     * 判断指定包名的应用是否处于启用状态。
     *
     * @param context   上下文
     * @param pkgName    应用包名
     * @return 如果应用存在且处于启用状态返回 true，否则返回 false（包括包名为空、未安装、已禁用或获取异常）
     */
    fun isPackageEnabled(context: Context, pkgName: String): Boolean {
        // A blank name returns false before PackageManager is asked; a missing package throws and
        // also gives false.
        if (pkgName.isBlank()) return false
        return try {
            val enabledFlag =
                context.packageManager.getApplicationInfo(pkgName, 0).enabled
            enabledFlag
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * 打开广告跳转链接。
     *
     * - 链接非空时先结合当前 creative 替换其中的宏；
     * - 再通过 [MobileAds] 打开，并附带 extraMsg。
     */
    fun openAdLink(
        context: Context,
        creative: HBAdCreativeBean?,
        url: String?,
        extraMsg: String? = null
    ) {
        // Null or blank URLs skip macro replacement and go to openLink unchanged; a null creative
        // passes a null UUID to replaceMacros.
        val resolvedUrl = if (!url.isNullOrBlank()) {
            AdTrackReporter.replaceMacros(context, url, creative?._liveUUID, creative)
        } else {
            url
        }
        MobileAds.openLink(context, resolvedUrl, extraMsg)
    }
}
