/*
 * Draws a translucent dark overlay with one transparent circular hole. updateSpot stores the
 * circle and requests a redraw, and onDraw paints the dim rectangle in an offscreen layer, then
 * erases the circle before merging the layer back.
 */
package com.cytavel.ui.spotlight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Xfermode
import android.util.AttributeSet
import android.view.View
import com.cytavel.ui.R

class SpotLightMaskView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {

    private val paint = Paint()
    private val clearMode: Xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    private var centerX = 0F
    private var centerY = 0F
    private var radius = 0F

    private var saveCount = 0

    init {
        paint?.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint?.apply {
            // The offscreen layer makes CLEAR erase only the overlay, not content behind the view.
            saveCount = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
            color = resources.getColor(R.color.hmui_config_color_70_pure_black)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), this)
            xfermode = clearMode
            // The center is offset by radius, so updateSpot(10, 20, 30) stores radius 29.5 and
            // draws the hole centered at (39.5, 49.5).
            canvas.drawCircle(
                    centerX + radius, centerY + radius, radius, this
            )
            // The paint is reused, so the next frame's rectangle must draw without CLEAR.
            xfermode = null
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * 更新聚光灯信息
     */
    fun updateSpot(centerX: Float, centerY: Float, radius: Float) {
        this.centerX = centerX
        this.centerY = centerY
        this.radius = radius - 0.5F
        invalidate()
    }

    fun reset() {

    }
}
