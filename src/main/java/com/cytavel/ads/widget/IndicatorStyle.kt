/*
 * Holds mutable indicator settings with defaults for a bar-type indicator that is shown, with a
 * fixed width and height. Only normalColor uses the context, and it is resolved once from a color
 * resource at construction.
 */
package com.cytavel.ads.widget

import android.content.Context
import androidx.core.content.ContextCompat
import com.cytavel.ads.R
import com.cytavel.ads.widget.container.HBContainerAdView

/**
 * @property indicatorType 指示器类型
 * @property normalColor 未选中颜色
 * @property selectedColor 已选中颜色
 * @property showIndicator 是否展示指示器
 *
 */
class IndicatorStyle(context: Context) {
    var normalColor: Int = ContextCompat.getColor(context, R.color.hb_ad_color_10a_12161a)
    var selectedColor: Int = -1
    var indicatorType: HBContainerAdView.IndicatorType = HBContainerAdView.IndicatorType.TYPE_BAR
    var indicatorWidth: Float = 8f
    var indicatorHeight: Float = 10f
    var showIndicator: Boolean = true
}
