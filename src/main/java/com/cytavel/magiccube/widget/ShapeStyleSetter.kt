/*
 * Setters for a widget's outline: per-corner or uniform radius, shadow, dashed stroke, stroke
 * colour and width, plus a listener for pressed-state changes.
 */
package com.cytavel.magiccube.widget

import androidx.annotation.ColorInt

interface ShapeStyleSetter {
    fun setCornerRadii(topStart: Float, topEnd: Float, bottomEnd: Float, bottomStart: Float)
    fun setShadow(shadowColor: Int, shadowRadius: Float, dx: Float, dy: Float)
    fun setDashed(dashed: Boolean, dashWidth: Float, dashGap: Float)
    fun setPressedStateChangedListener(listener: PressedStateListener?)
    fun setRadius(radiusDp: Float)
    fun setStrokeColor(@ColorInt color: Int)
    fun setStrokeWidth(width: Float)
}
