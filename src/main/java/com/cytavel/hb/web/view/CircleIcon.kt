/*
 * A fixed-size view that redraws whenever setOfflineModeStatue or setFps changes its state.
 */
package com.cytavel.hb.web.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * The debug panel's floating round button: green while offline mode is on, grey when off, with the page's fps.
 */
class CircleIcon(context: Context) : View(context) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 48 dp in pixels, for example 144 at density 3.
     */
    private val size = (48 * context.resources.displayMetrics.density).toInt()
    private var offlineMode = false
    private var fps = 0

    fun setOfflineModeStatue(enable: Boolean) {
        offlineMode = enable
        invalidate()
    }

    fun setFps(fps: Int) {
        this.fps = fps
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Layout specs are ignored, so the view is always a square of size by size.
        setMeasuredDimension(size, size)
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = if (offlineMode) Color.rgb(46, 125, 50) else Color.GRAY
        canvas.drawCircle(width / 2f, height / 2f, width / 2f, paint)
        paint.color = Color.WHITE
        // Text height is a third of the view, for example 48 px on a 144 px icon; the baseline is
        // lowered by a third of that so the digits sit near the centre.
        paint.textSize = height / 3f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(fps.toString(), width / 2f, height / 2f + paint.textSize / 3, paint)
    }
}
