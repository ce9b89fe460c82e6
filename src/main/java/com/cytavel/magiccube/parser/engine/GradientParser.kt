/*
 * parse checks the wrapper, splits its inside on commas, takes an optional leading angle and reads
 * the rest as colours through ColorParser. orientation then snaps the angle to a GradientDrawable
 * direction.
 */
package com.cytavel.magiccube.parser.engine

import android.graphics.drawable.GradientDrawable

/**
 * Reads a CSS-like linear gradient, "linear-gradient(90deg, #ff0000, #0000ff)": its angle (a multiple of
 * 45 degrees; 180deg, top to bottom, when none is given) and two or more colours.
 */
object GradientParser {

    class Gradient(val orientation: GradientDrawable.Orientation, val colors: IntArray) {
        fun getDrawable(): GradientDrawable = GradientDrawable(orientation, colors)
    }

    fun parse(value: String?): Gradient? {
        val text = value?.trim() ?: return null
        // Null, another function name or a missing closing parenthesis give null; the prefix check
        // ignores case.
        if (!text.startsWith("linear-gradient(", ignoreCase = true) || !text.endsWith(")")) return null
        val parts = text.substring(text.indexOf('(') + 1, text.length - 1).split(",").map { it.trim() }
        val angle = parts.firstOrNull()?.takeIf { it.endsWith("deg") }?.removeSuffix("deg")?.toFloatOrNull()
        // Without a "deg" angle every part is a colour, and fewer than two colours give null.
        // Unreadable colours become transparent.
        val colorParts = if (angle != null) parts.drop(1) else parts
        if (colorParts.size < 2) return null
        val colors = colorParts.map { ColorParser.parse(it) }.toIntArray()
        return Gradient(orientation(angle ?: 180f), colors)
    }

    private fun orientation(angle: Float): GradientDrawable.Orientation {
        // The angle is rounded to the nearest 45 and wrapped into 0..359. For example, 100deg
        // gives 90, LEFT_RIGHT, and -90deg gives 270, RIGHT_LEFT. 180 is the only value left for
        // the else branch, TOP_BOTTOM.
        return when ((((Math.round(angle / 45f) * 45) % 360) + 360) % 360) {
            0 -> GradientDrawable.Orientation.BOTTOM_TOP
            45 -> GradientDrawable.Orientation.BL_TR
            90 -> GradientDrawable.Orientation.LEFT_RIGHT
            135 -> GradientDrawable.Orientation.TL_BR
            225 -> GradientDrawable.Orientation.TR_BL
            270 -> GradientDrawable.Orientation.RIGHT_LEFT
            315 -> GradientDrawable.Orientation.BR_TL
            else -> GradientDrawable.Orientation.TOP_BOTTOM
        }
    }
}
