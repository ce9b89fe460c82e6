/*
 * A Lottie view that swallows exceptions thrown while drawing. After the first failure it logs the
 * message and skips every later onDraw. The flag is never reset, so the view stays blank for the
 * rest of its lifetime.
 */
package com.cytavel.ads.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.cytavel.android.component.logger.core.LoggerManager

class SafeLottieAnimationView : LottieAnimationView {
    private var drawFailed = false

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas) {
        if (drawFailed) return
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            drawFailed = true
            LoggerManager.e(e.message)
        }
    }

    // 空实现，屏蔽父类行为
    override fun cancelAnimation() {
    }

}
