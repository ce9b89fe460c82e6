/*
 * Mutable settings for one floating window: slide direction, gravity, position and margin pairs,
 * size (wrap content by default), animation duration in milliseconds, start visibility, and the
 * tag FloatManager keys windows by. The margin pair is the first x and y that FloatLayout reports.
 */
package com.cytavel.vehicle.ui.floatwindow

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

/**
 *  这里把FloatLayout的一些配置写到这里，供外面动态配置
 * 配置项包括 [direction] 基本参数 [gravity] [position] [margin]
 */
class FloatConfig {
    @SlideDirection.Direction
    var direction = 0
    var gravity = Gravity.START or Gravity.TOP
    var position = Pair(0, 0)
    var margin = Pair(0, 0)
    var width = FrameLayout.LayoutParams.WRAP_CONTENT
    var height = FrameLayout.LayoutParams.WRAP_CONTENT
    var duration: Long = 200
    var tag: String = DEFAULT_TAG
    var visibility = View.VISIBLE

    companion object {
        const val DEFAULT_TAG = "vehicle"
    }
}
