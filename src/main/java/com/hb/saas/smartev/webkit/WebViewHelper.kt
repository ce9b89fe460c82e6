/*
 * Stateless helpers for web screens: running a block with exceptions caught, measuring system bar
 * heights, and converting pixels to dp. On API 30 and above the bar heights come from the decor
 * view's root insets, and older versions defer to ImmersionBar.
 */
package com.hb.saas.smartev.webkit

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.WindowInsets
import com.gyf.barlibrary.ImmersionBar

object WebViewHelper {

    /**
     * 执行 block，出现异常时打印并回调 onError
     */
    fun runSafely(
        onError: ((Exception) -> Unit) = {},
        traceName: String,
        block: () -> Unit
    ) {
        // Only Exception is caught, so Errors still propagate; the default onError does nothing.
        try {
            block()
        } catch (exception: Exception) {
            exception.printStackTrace()
            onError(exception)
        }
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // rootWindowInsets is null until the decor view is attached, so this returns 0 if
            // called too early.
            activity.window.decorView.rootWindowInsets?.getInsets(WindowInsets.Type.systemBars())?.top ?: 0
        } else {
            ImmersionBar.getStatusBarHeight(activity)
        }
    }

    /**
     * 获取底部导航栏高度
     *
     */
    fun getNavigationBarHeight(activity: Activity): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.decorView.rootWindowInsets?.getInsets(WindowInsets.Type.systemBars())?.bottom ?: 0
        } else {
            ImmersionBar.getNavigationBarHeight(activity)
        }
    }

    fun pxToDp(context: Context, px: Int): Float {
        val displayMetrics = context.resources.displayMetrics
        // For example, 96 px at density 3.0 gives 32.0 dp.
        return px / displayMetrics.density
    }
}
