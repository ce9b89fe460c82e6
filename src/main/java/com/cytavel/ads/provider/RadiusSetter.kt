/*
 * Declares setters for corner radii and a frame; RoundCornerHelper has methods with the same names
 * and parameters. Despite the Dp names, nothing here converts units.
 */
package com.cytavel.ads.provider

interface RadiusSetter {
    fun setStrokeWidthColor(width: Float, radius: Float, color: Int)
    fun setRadiusTopLeft(radiusDp: Float)
    fun setRadiusTopRight(radiusDp: Float)
    fun setRadiusBottomLeft(radiusDp: Float)
    fun setRadiusBottomRight(radiusDp: Float)
    fun setRadius(radiusTopLeftDp: Float, radiusTopRightDp: Float, radiusBottomLeftDp: Float, radiusBottomRightDp: Float)
    fun setRadius(radiusDp: Float)
    fun setRadiusLeft(radiusDp: Float)
    fun setRadiusRight(radiusDp: Float)
    fun setRadiusTop(radiusDp: Float)
    fun setRadiusBottom(radiusDp: Float)
}
