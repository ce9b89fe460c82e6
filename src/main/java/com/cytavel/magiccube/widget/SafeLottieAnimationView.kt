/*
 * A Lottie view that stops drawing after its first drawing exception. onDraw catches the
 * exception, logs its message and sets drawFailed, and every later onDraw returns at once, so the
 * view stays blank instead of crashing.
 */
package com.cytavel.magiccube.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.cytavel.android.component.logger.core.LoggerManager

/**
 * Lottie绘制容错
 *
 */
class SafeLottieAnimationView : LottieAnimationView {

    private var drawFailed: Boolean = false

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    fun recycle() {
        // 空实现
    }

    override fun onDraw(canvas: Canvas?) {
        // 绘制失败一次后不再绘制
        if (drawFailed) return
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            // Never reset, so this instance draws nothing from now on, whatever animation it later
            // gets.
            drawFailed = true
            LoggerManager.e(e.message)
        }
    }
}
