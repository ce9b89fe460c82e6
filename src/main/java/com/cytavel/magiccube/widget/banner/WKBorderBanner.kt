/*
 * Wraps a Banner so that a shared BorderDrawer paints its border, corner radii and shadow, and
 * reports press changes to a PressedStateListener. BorderDrawer gets two drawing hooks: one in
 * draw() before the view's own drawing, and one in onDraw() after the content has been drawn. The
 * shape setters only pass their values on to the drawer, so the next draw pass uses them.
 */
package com.cytavel.magiccube.widget.banner

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.magiccube.util.BorderDrawer
import com.cytavel.magiccube.widget.PressedStateListener
import com.cytavel.magiccube.widget.ShapeStyleSetter
import com.cytavel.magiccube.widget.banner.adapter.BannerAdapter

class WKBorderBanner<T, BA : BannerAdapter<T, out RecyclerView.ViewHolder>> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Banner<T, BA>(context, attrs, defStyleAttr), ShapeStyleSetter {

    /**
     * Set through setPressedStateChangedListener; while it is null, press changes are not
     * reported.
     */
    private var pressedStateListener: PressedStateListener? = null

    /**
     * Built with this view, so BorderDrawer is tied to this banner for its whole life; each shape
     * setter writes into this one instance.
     */
    private val border = BorderDrawer(context, this)

    override fun setPressedStateChangedListener(listener: PressedStateListener?) {
        this.pressedStateListener = listener
    }

    override fun draw(canvas: Canvas?) {
        // Runs before super.draw, so anything BorderDrawer paints here sits beneath the view's own
        // drawing.
        canvas?.let { border.draw(canvas) }
        super.draw(canvas)
    }

    override fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        border.setCornerRadii(topLeft, topRight, bottomRight, bottomLeft)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Runs after super.onDraw, so this hook is called once the banner's content is already on
        // the canvas.
        canvas?.let { border.onDraw(it) }
    }

    override fun setRadius(radiusDp: Float) {
        // Truncates toward zero before handing on the radius, so 4.7 becomes 4 and 0.9 becomes 0.
        border.setRadius(radiusDp.toInt())
    }

    /**
     * 给View设置一个边框
     *
     * @param strokeWidth  描边宽度
     * @param fillColor    填充色（未使用）
     * @param strokeColor  描边色
     */
    fun setBorder(strokeWidth: Float, fillColor: Float, strokeColor: Int) {
        border.strokeColor = strokeColor
        border.strokeWidth = strokeWidth
    }

    override fun setDashed(dash: Boolean, dashWidth: Float, dashGap: Float) {
    }

    override fun setStrokeWidth(width: Float) {
        border.strokeWidth = width
    }

    override fun setStrokeColor(color: Int) {
        border.strokeColor = color
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        // The listener is told only after super.setPressed has updated the view's own pressed
        // state.
        pressedStateListener?.onPressedChanged(pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
    }

    /**
     * 设置View的阴影
     *
     * @param shadowColor  阴影颜色，为0时不设置阴影
     * @param shadowRadius 阴影大小
     */
    override fun setShadow(shadowColor: Int, shadowRadius: Float, offsetX: Float, offsetY: Float) {
        // A color of 0 skips the call altogether, so a shadow set earlier stays in the drawer.
        if (shadowColor != 0) {
            border.setShadow(shadowColor, shadowRadius, offsetX, offsetY)
        }
    }

    open fun clearBorder() {
    }
}
