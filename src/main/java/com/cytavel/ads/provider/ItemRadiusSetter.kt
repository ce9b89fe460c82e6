package com.cytavel.ads.provider

/**
 * The radiusDp names suggest dp, but nothing here converts units; implementations decide.
 */
interface ItemRadiusSetter {
    fun setStrokeWidthColor(width: Float, radius: Float, color: Int)

    /**
     * 设置左上角圆角
     */
    fun setItemRadiusTopLeft(radiusDp: Float)

    /**
     * 设置右上角圆角
     */
    fun setItemRadiusTopRight(radiusDp: Float)

    /**
     * 设置左下角圆角
     */
    fun setItemRadiusBottomLeft(radiusDp: Float)

    /**
     * 设置右下角圆角
     */
    fun setItemRadiusBottomRight(radiusDp: Float)

    /**
     * 设置部分圆角
     * @param radiusTopLeftDp 左上角半径
     * @param radiusTopRightDp 右上角半径
     * @param radiusBottomLeftDp 左下角半径
     * @param radiusBottomRightDp 右下角半径
     */
    fun setRadius(radiusTopLeftDp: Float, radiusTopRightDp: Float, radiusBottomLeftDp: Float, radiusBottomRightDp: Float)

    /**
     * 设置圆角
     */
    fun setItemRadius(radiusDp: Float)

    /**
     * 设置左侧圆角
     * @param radiusDp 两个角的弧度
     */
    fun setItemRadiusLeft(radiusDp: Float)

    /**
     * 设置右侧圆角
     * @param radiusDp 两个角的弧度
     */
    fun setItemRadiusRight(radiusDp: Float)

    /**
     * 设置顶部圆角
     * @param radiusDp 两个角的弧度
     */
    fun setItemRadiusTop(radiusDp: Float)

    /**
     * 设置底部圆角
     * @param radiusDp 两个角的弧度
     */
    fun setItemRadiusBottom(radiusDp: Float)

}
