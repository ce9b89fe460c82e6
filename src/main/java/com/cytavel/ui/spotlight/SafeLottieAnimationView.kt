/*
 * A Lottie view that swallows an exception thrown while drawing and then stops drawing.
 */
package com.cytavel.ui.spotlight

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView

open class SafeLottieAnimationView : LottieAnimationView {

    private var drawFailed = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    open fun release() {}

    /**
     * Once an exception is caught, drawFailed stays true because nothing here clears it. From then
     * on every frame returns without calling super and draws nothing.
     */
    override fun onDraw(canvas: Canvas?) {
        if (drawFailed) return
        try {
            super.onDraw(canvas)
        } catch (e: Exception) {
            drawFailed = true
        }
    }
}
