package com.cytavel.ads.library_ads_base.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * View 通用工具类。<br>
 */
object ViewUtils {
    /**
     * 判断Activity是否已Finish/Destroy<br>
     *
     * @param activity activity
     * @return boolean
     */
    fun isActivityAlive(activity: Activity?): Boolean {
        // A null activity counts as not alive, so callers can pass the result of findActivity
        // directly.
        if (activity == null) return false

        if (activity.isFinishing) return false
        // A finishing activity is treated as dead before it is destroyed, so no new UI work starts
        // on it.
        return !activity.isDestroyed
    }

    /**
     * 获取Context对应的Activity页面
     * <br></br>
     * 该方法默认获取只向上溯两层，如原上下文为Application及其他，则返回null<br></br>
     *
     * @param context  Context
     * @param maxLayer 向上父类 ContextWrapper 的获取层级
     * @return 当前Activity
     */
    fun findActivity(context: Context?, maxLayer: Int = 2): Activity? {
        if (context == null) return null
        if (context is Activity) return context

        var tmp: Context? = context
        var interval = 0
        // Unwraps at most maxLayer baseContext levels. With the default 2, an Activity wrapped
        // three times is not found and null is returned.
        while (tmp is ContextWrapper && interval < maxLayer) {
            tmp = tmp.baseContext
            if (tmp is Activity) return tmp
            interval++
        }

        return null
    }

    /**
     * 解析整型字符串<br>
     *
     * @param intStr 整型字符串
     * @return 当字符串无法解析为数字时，会返回零。
     */
    fun parseIntOrZero(intStr: String?): Int {
        if (intStr.isNullOrEmpty()) return 0
        try {
            // Decimal and exponent strings are accepted. "12.9" gives 12 because toInt truncates,
            // and values beyond the Int range wrap instead of failing.
            return intStr.toBigDecimalOrNull()?.toInt() ?: 0
        } catch (e: Exception) {
        }
        return 0
    }

    /**
     * 移动子Views到另一View中。
     * <br></br>
     *
     * @param localView 当前ViewGroup（含有子Views）
     * @param targetView 另一Views
     */
    fun moveChildrenTo(localView: ViewGroup?, targetView: ViewGroup?) {
        if (localView == null || targetView == null) return
        if (localView.childCount == 0) return

        // The count is captured first because every removal shifts the remaining children down.
        // Index 0 is always the next child, and their order is kept.
        val childCount = localView.childCount
        for (i in 0 until childCount) {
            val child = localView.getChildAt(0)
            if (child != null) {
                localView.removeView(child)
                targetView.addView(child)
            }
        }

        // targetView becomes the only child of localView. It must have no parent yet, otherwise
        // addView throws.
        localView.addView(targetView)
    }

    /**
     * 去掉View容器包裹<br>
     *
     * @param localView 当前ViewGroup
     * @param targetView 当前view
     */
    fun unwrapView(localView: ViewGroup?, targetView: View?) {
        if (localView == null || targetView == null) return

        if (targetView is ViewGroup) {
            // An empty wrapper is left attached. Only a non-empty one, or a plain View, is
            // removed.
            if (targetView.childCount == 0) return

            val childCount = targetView.childCount
            for (i in 0 until childCount) {
                // Children are appended to the end of localView, not placed where the wrapper was.
                val child = targetView.getChildAt(0)
                if (child != null) {
                    targetView.removeView(child)
                    localView.addView(child)
                }
            }

            localView.removeView(targetView)
        } else {
            localView.removeView(targetView)
        }
    }

    @JvmStatic
    fun show(view: View?) {
        view?.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.visibility = View.GONE
    }

    @JvmStatic
    fun visible(view: View?) = show(view)

    @JvmStatic
    fun gone(view: View?) = hide(view)

    /** Takes the view out of its parent, if it has one. */
    @JvmStatic
    fun detachFromParent(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    /** True when a part of [view] is shown inside the on-screen area of [parent] (a scrolling container). */
    @JvmStatic
    fun isVisibleInParent(view: View, parent: View): Boolean {
        val viewRect = Rect()
        val parentRect = Rect()
        if (!view.isShown || !view.getGlobalVisibleRect(viewRect) || !parent.getGlobalVisibleRect(parentRect)) {
            return false
        }
        return Rect.intersects(viewRect, parentRect)
    }

    /** True when the whole of [view] is shown on screen. */
    @JvmStatic
    fun isFullyVisible(view: View): Boolean {
        val rect = Rect()
        return view.isShown && view.getGlobalVisibleRect(rect) &&
            rect.width() >= view.width && rect.height() >= view.height
    }
}
