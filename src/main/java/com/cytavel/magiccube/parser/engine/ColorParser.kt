/*
 * Always returns a colour int: null input, or anything that fails to parse, gives
 * Color.TRANSPARENT instead of an exception.
 */
package com.cytavel.magiccube.parser.engine

import android.graphics.Color

/** Reads template colours: #RGB, #RRGGBB, #AARRGGBB, rgb(r,g,b), rgba(r,g,b,a) with a in 0..1, and colour names. */
object ColorParser {

    fun parse(value: String?): Int {
        val text = value?.trim()?.lowercase() ?: return Color.TRANSPARENT
        return try {
            when {
                // The short form is widened by doubling each digit, so "#f0a" becomes "#ff00aa";
                // other hex lengths go to Color.parseColor.
                text.startsWith("#") && text.length == 4 ->
                    Color.parseColor("#" + text.substring(1).map { "$it$it" }.joinToString(""))
                text.startsWith("rgb") -> {
                    val parts = text.substringAfter("(").substringBefore(")").split(",").map { it.trim() }
                    // Alpha is scaled from 0..1 and truncated, so 0.5 gives 127; with no fourth
                    // part it is 255. Fewer than three parts throw and end as transparent.
                    val alpha = parts.getOrNull(3)?.toFloat()?.let { (it * 255).toInt() } ?: 255
                    Color.argb(alpha, parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
                }
                else -> Color.parseColor(text)
            }
        } catch (e: Exception) {
            Color.TRANSPARENT
        }
    }

    fun parseColor(value: String?): Int = parse(value)
}
