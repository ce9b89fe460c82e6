/*
 * Stateless helpers around Context and the app's own package: whether a Context's Activity can
 * still be used, finding an Activity behind ContextWrapper layers, whether the process is in the
 * foreground, and building an AppInfo from the package's versionName and name plus AdsManager's
 * system code.
 */
package com.cytavel.ads.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import com.cytavel.ads.base.http.request.info.AppInfo
import android.app.ActivityManager
import java.util.UUID

object AppHelper {

    val instance: AppHelper get() = this

    /**
     * The result is only the foreground check of isAppInForeground; any throwable from it is
     * turned into false.
     */
    fun isDeviceCompatible(context: Context): Boolean {
        return try {
            // 检查应用是否在前台
            isAppInForeground(context)
        } catch (th: Throwable) {
            // 出现任何异常或错误时返回 false
            false
        }
    }

    /**
     * 判断 Context 是否为有效的 Activity 环境
     * 检查 Activity 是否已销毁，避免因 Context 失效导致崩溃
     */
    fun isActivityValid(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        // Non-Activity contexts such as an Application pass, since only an Activity can be
        // finishing or destroyed.
        if (context is Activity) {
            // 检查 Activity 是否正在销毁
            if (context.isFinishing) {
                return false
            }
            // API 17+ 检查 Activity 是否已销毁
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (context.isDestroyed) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 从 Context 中查找 Activity。
     *
     * 说明：
     * 1. 直接命中 Activity：立即返回；
     * 2. 利用 ContextWrapper 的 baseContext 向下穿透，默认穿透 2 层；
     * 3. 超过深度或链尾仍非 Activity，则返回 null。
     */
    fun findActivity(context: Context?, depth: Int = 2): Activity? {
        if (context == null) return null
        if (context is Activity) return context

        var ctx: Context = context
        var current = 0
        // Each pass unwraps one layer, so with depth 2 a wrapper around a wrapper around an
        // Activity is found on the second pass, while one more layer returns null.
        while (ctx is ContextWrapper && current < depth) {
            ctx = ctx.baseContext
            if (ctx is Activity) {
                return ctx
            }
            current++
        }
        return null
    }

    fun generateUniqueId(): String {
        return UUID.randomUUID().toString().replace("-", "")
    }

    /**
     * 构建应用信息对象
     */
    fun buildAppInfo(context: Context): AppInfo {
        return AppInfo().apply {
            ver = getAppVersion(context)
            packageName = getAppPackageName(context)
            systemCode = AdsManager.getSystemCode()
        }
    }

    fun getAppVersion(context: Context): String {
        // A null versionName becomes an empty string.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }

    fun getAppPackageName(context: Context): String {
        return context.packageName
    }

    /** Whether this app's process is in the foreground. */
    fun isAppInForeground(context: Context): Boolean {
        val info = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(info)
        // getMyMemoryState fills in the calling process's state; smaller importance values are
        // more foreground, so only IMPORTANCE_FOREGROUND or lower counts.
        return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }
}
