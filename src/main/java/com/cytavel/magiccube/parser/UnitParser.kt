/*
 * Thin front for RpxParser. parseValue and parse are the same call, parseFloat takes a non-null
 * string and converts the MagicValue to Float, and isActivityDestroyed forwards to
 * RpxParser.isActivityFinishing.
 */
package com.cytavel.magiccube.parser

import android.app.Activity
import android.text.TextPaint
import android.text.style.CharacterStyle
import com.cytavel.magiccube.model.MagicValue
import com.cytavel.magiccube.parser.util.RpxParser

/** Reads template length values (see [RpxParser] for the units). */
object UnitParser {
    fun parseValue(value: String?): MagicValue = RpxParser.parse(value)

    fun parse(value: String?): MagicValue = RpxParser.parse(value)

    fun parseFloat(value: String): Float = RpxParser.parse(value).toFloat()

    fun isActivityDestroyed(activity: Activity): Boolean = RpxParser.isActivityFinishing(activity)

    /** Draws the text it covers in medium (fake bold) weight, as ad titles are shown. */
    open class Span : CharacterStyle() {
        override fun updateDrawState(tp: TextPaint) {
            // Set on every draw pass, so only the text under the span turns fake bold; TextSpan
            // and TitleSpan add nothing beyond their type.
            tp.isFakeBoldText = true
        }
    }

    /** A [Span] over a reward ad's name. */
    class TextSpan : Span()

    /** A [Span] over a banner ad's title. */
    class TitleSpan : Span()
}
