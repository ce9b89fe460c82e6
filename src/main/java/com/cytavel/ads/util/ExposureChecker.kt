package com.cytavel.ads.util

import android.graphics.Rect
import android.view.Display
import android.view.View
import com.cytavel.ads.dataservice.model.HBAdsValidExposeConfig
import com.cytavel.ads.ext.log
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.configcenterclient.getObject

/**
 * 曝光检查工具，负责检查 View 的可见性、尺寸、区域占比等。
 * 提供静态方法：[checkVisibility]（基础检查）、[checkExposure]（曝光检查）。
 */
object ExposureChecker {

    /** 一半的百分比（50%） */
    const val PERCENT_HALF = 50
    /** 完整百分比（100%） */
    const val PERCENT_FULL = 100

    /** 最小有效尺寸（px） */
    const val MIN_SIZE_DP = 20

    /** 结果：屏幕未点亮 */
    const val RESULT_NO_DISPLAY = 1
    /** 结果：View 不可见（visibility=GONE/INVISIBLE） */
    const val RESULT_NOT_SHOWN = 2
    /** 结果：View 尺寸过小 */
    const val RESULT_TOO_SMALL = 3
    /** 结果：View 面积占比不足 */
    const val RESULT_LOW_AREA = 4

    /** 结果：通过所有检查 */
    const val RESULT_VISIBLE = 0

    /**
     * 精准曝光阈值配置（从 ConfigCenter 加载）。
     * 包含 valid_time 和 thresholds。
     */
    val validConfig: HBAdsValidExposeConfig by lazy {
        (ConfigCenterManager.requireInstance().getModuleConfig("Platform")
            .getObject("ads_valid_expose_config", HBAdsValidExposeConfig::class.java) ?: HBAdsValidExposeConfig())
            .also {
                log("精准曝光配置：[${it.valid_time}, ${it.thresholds}]")
            }
    }

    /** 精准曝光最小曝光时长，从配置加载 */
    val validExposeTime: Long by lazy { validConfig.adsValidExposeTime }
    /** 精准曝光最小面积占比（%），从配置加载 */
    val validExposePercent: Long by lazy { validConfig.adsValidExposePercent }

    /** 复用的 Rect 对象，避免每次检查都创建新对象 */
    private val sharedRect = Rect()

    /**
     * 检查屏幕是否处于点亮状态（息屏时不应上报曝光）。
     *
     * @param view 待检查的 View，通过其 display 判断
     */
    private fun isDisplayOn(view: View): Boolean {
        // Display is null while the view is detached from a window, so a detached view counts as
        // screen off.
        val display = view.display
        return display != null && display.state == Display.STATE_ON
    }

    /**
     * 检查 View 是否设置为可见（visibility == VISIBLE 且未被隐藏）。
     *
     * @param view 待检查的 View
     */
    private fun isViewShown(view: View): Boolean {
        return view.isShown
    }

    /**
     * 检查 View 尺寸是否达到最小有效尺寸阈值。
     *
     * @param view   待检查的 View
     * @param strict true = 最小尺寸为屏幕宽度的 70%、屏幕高度的一半，false = 最小尺寸为 20 × 20
     */
    private fun isLargeEnough(view: View, strict: Boolean): Boolean {
        return view.width >= getMinWidth(strict) && view.height >= getMinHeight(strict)
    }

    /**
     * Strict width scales with the screen: on a 1080 px wide screen the view needs at least 756
     * px.
     */
    private fun getMinWidth(strict: Boolean): Int = if (strict) (AndroidIdHelper.getScreenWidth() * .7).toInt() else MIN_SIZE_DP
    /**
     * Strict height is half the screen: on a 2400 px tall screen the view needs at least 1200 px.
     */
    private fun getMinHeight(strict: Boolean): Int = if (strict) (AndroidIdHelper.getScreenHeight() / 2) else MIN_SIZE_DP

    /**
     * 综合检查 View 是否满足曝光条件：屏幕点亮 → visibility → 尺寸 → 面积占比。
     *
     * @param view     待检查的 View
     * @param percent  面积占比阈值（%）
     * @param strict   true = 使用较大的最小尺寸，false = 使用固定的最小尺寸
     * @return         [RESULT_VISIBLE] 或其他错误码
     */
    fun checkExposure(view: View, percent: Long, strict: Boolean): Int {
        // Checks run cheapest first and stop at the first failure, so the returned code names only
        // the earliest failed condition.
        if (!isDisplayOn(view)) {
            return RESULT_NO_DISPLAY
        }

        if (!isViewShown(view)) {
            return RESULT_NOT_SHOWN
        }

        if (!isLargeEnough(view, strict)) {
            return RESULT_TOO_SMALL
        }

        if (!isAreaVisible(view, percent)) {
            return RESULT_LOW_AREA
        }
        return RESULT_VISIBLE
    }

    /**
     * 检查 View 在视口中的可见面积是否达到阈值。
     * 使用 [getGlobalVisibleRect] 计算 View 已绘制区域与视口的交集面积。
     *
     * @param view   待检查的 View
     * @param percent 可见面积占比阈值（%），如 50 表示需至少 50% 可见
     * @return       true = 可见面积 ≥ 阈值
     */
    private fun isAreaVisible(view: View, percent: Long): Boolean {
        var visibleRate = false
        // A view without window focus, for example under a dialog, never counts as visible here.
        if (view.visibility == View.VISIBLE && view.parent != null && view.hasWindowFocus()) {
            // sharedRect is reused across calls and has no lock, so callers are expected to check
            // from one thread, normally the UI thread.
            sharedRect.setEmpty()
            // False means the view has no part inside the visible window area at all.
            if (!view.getGlobalVisibleRect(sharedRect)) {
                return false
            }
            val widthVisible = sharedRect.height().toLong() * sharedRect.width()
            val wholeWidthVisible = view.height.toLong() * view.width
            // Cross-multiplying avoids integer division: 60x100 visible of a 100x100 view gives
            // 6000*100 >= 10000*50, which passes at percent 50. A zero-area view never passes.
            if (wholeWidthVisible > 0 && widthVisible * 100 >= wholeWidthVisible * percent) {
                visibleRate = true
            }
        }
        return visibleRate
    }

    /**
     * 基础可见性检查（宽松版）：仅检查屏幕/显示/有效尺寸/可见面积 > 0。
     *
     * @param view 待检查的 View
     * @return     [RESULT_VISIBLE] 或其他错误码
     */
    fun checkVisibility(view: View): Int {
        // Same order as checkExposure, but any positive size is accepted and any visible pixel is
        // enough.
        if (!isDisplayOn(view)) {
            return RESULT_NO_DISPLAY
        }

        if (!isViewShown(view)) {
            return RESULT_NOT_SHOWN
        }

        // A zero width or height reports RESULT_TOO_SMALL instead of reaching the area check.
        if (view.width > 0 && view.height > 0) {
            return if (hasVisibleArea(view)) {
                RESULT_VISIBLE
            } else {
                RESULT_LOW_AREA
            }
        }
        return RESULT_TOO_SMALL
    }

    /**
     * 检查 View 是否具有可见区域（与视口有任意交集即返回 true）。
     * 与 [isAreaVisible] 的区别：此方法仅要求可见面积 > 0，不检查百分比阈值。
     *
     * @param view 待检查的 View
     * @return     true = View 在可视区域内有任意交集
     */
    private fun hasVisibleArea(view: View): Boolean {
        var visibleRate = false
        if (view.visibility == View.VISIBLE && view.parent != null && view.hasWindowFocus()) {
            sharedRect.setEmpty()

            if (!view.getGlobalVisibleRect(sharedRect)) {
                return false
            }

            val widthVisible = sharedRect.height().toLong() * sharedRect.width()
            val wholeWidthVisible = view.height.toLong() * view.width
            // Unlike isAreaVisible, even one visible pixel passes.
            if (wholeWidthVisible > 0 && widthVisible > 0) {
                visibleRate = true
            }
        }
        return visibleRate
    }
}
