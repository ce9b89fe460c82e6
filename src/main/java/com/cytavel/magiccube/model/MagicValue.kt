/*
 * Pairs a float with a MagicUnit; every conversion returns the raw value whatever the unit, so 2.6
 * gives 2 from toInt and 3 from toRoundedInt.
 */
package com.cytavel.magiccube.model

import kotlin.math.roundToInt

class MagicValue(val value: Float, val unit: MagicUnit) {

    fun toRoundedInt(): Int = value.roundToInt()
    fun toInt(): Int = value.toInt()
    fun toFloat(): Float = value
    fun toPx(): Float = value

    companion object {
        fun floatToInt(value: Float): Int = value.toInt()

        val zeroPixel = MagicValue(0f, MagicUnit.PIXEL)
        val hundredPercent = MagicValue(100f, MagicUnit.PERCENT)
    }
}
