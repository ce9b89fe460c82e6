/*
 * Holds process-wide unit state: the setters store the screen scales and an error callback that
 * parse uses, and until they run parse scales by 1. parse multiplies lengths by rpxScale, the
 * pixels per rpx. The object also checks whether a context's activity can still be used.
 */
package com.cytavel.magiccube.parser.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.cytavel.magiccube.model.MagicUnit
import com.cytavel.magiccube.model.MagicValue

/**
 * Turns template lengths into screen pixels, scaled to the screen width: "rpx" against a 750-unit design width,
 * "px" and plain numbers against a 375-unit one, "%" stays a percent. CubeManager.init sets the scales.
 */
object RpxParser {
    private var density = 1f
    private var scaledDensity = 1f
    private var rpxScale = 1f
    private var errorCallback: ((String) -> Unit)? = null

    /** Opens a link that no handler of the card took. */
    var defaultUrlHandler: ((String) -> Unit)? = null

    fun setDensity(value: Float) {
        density = value
    }

    fun setScaledDensity(value: Float) {
        scaledDensity = value
    }

    fun setRpxScale(value: Float) {
        rpxScale = value
    }

    fun setErrorCallback(callback: (String) -> Unit) {
        errorCallback = callback
    }

    fun parse(value: String?): MagicValue {
        val text = value?.trim()
        // Trimming comes first, so null, empty and blank input all give zero pixels.
        if (text.isNullOrEmpty()) return MagicValue.zeroPixel
        if (text == "auto") return MagicValue(0f, MagicUnit.AUTO)
        return try {
            when {
                // "rpx" is tested before "px", because it also ends with "px"; "50%" stays 50
                // percent.
                text.endsWith("%") -> MagicValue(text.dropLast(1).toFloat(), MagicUnit.PERCENT)
                // With rpxScale 1.44, "100rpx" gives 144 px.
                text.endsWith("rpx") -> MagicValue(text.dropLast(3).toFloat() * rpxScale, MagicUnit.PIXEL)
                // px and bare numbers count twice as much as rpx: "100px" and "100" both give 288
                // px at that scale.
                text.endsWith("px") -> MagicValue(text.dropLast(2).toFloat() * rpxScale * 2, MagicUnit.PIXEL)
                else -> MagicValue(text.toFloat() * rpxScale * 2, MagicUnit.PIXEL)
            }
        } catch (e: NumberFormatException) {
            // Text like "10em" fails toFloat and yields an undefined 0 instead of throwing; the
            // message shows the untrimmed input.
            errorCallback?.invoke("invalid length: $value")
            MagicValue(0f, MagicUnit.UNDEFINED)
        }
    }

    fun isActivityFinishing(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed

    /** True when the context leads to an activity that is still alive, or to no activity at all. */
    fun isValidActivity(context: Context?): Boolean {
        // A null context gives false. The first Activity found while unwrapping decides the
        // result, whatever wrappers lie beyond it.
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return !isActivityFinishing(current)
            current = current.baseContext
        }
        return context != null
    }
}
