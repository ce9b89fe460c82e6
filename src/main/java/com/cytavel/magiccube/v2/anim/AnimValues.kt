/*
 * Turns one named animation step into PropertyValuesHolders: a name maps to one or more property
 * names, and numbers may come as numbers or numeric strings. Colours animate as ints through
 * ArgbEvaluator, width and height as ints, and the rest as floats. Without a start value a holder
 * gets only the end value, which leaves the start to the animator.
 */
package com.cytavel.magiccube.v2.anim

import android.animation.ArgbEvaluator
import android.animation.PropertyValuesHolder
import android.animation.TimeInterpolator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import com.cytavel.magiccube.parser.engine.ColorParser

/**
 * The values of a JSON animation: the animated properties of WKAnimatorViewWrapper for an animation name
 * ("opacity", "translateX", "rotate", "scale", "width", "backgroundColor", ...) from its "from" to its
 * "value", durations and delays in ms, and the easing curve.
 */
object AnimValues {
    /**
     * scale expands to scaleX and scaleY with the same values; opacity and alpha are aliases.
     */
    private val FLOAT_PROPERTIES = mapOf(
        "opacity" to listOf("alpha"), "alpha" to listOf("alpha"),
        "translateX" to listOf("translationX"), "translateY" to listOf("translationY"),
        "rotate" to listOf("rotation"), "rotateX" to listOf("rotationX"), "rotateY" to listOf("rotationY"),
        "scale" to listOf("scaleX", "scaleY"), "scaleX" to listOf("scaleX"), "scaleY" to listOf("scaleY"),
        "skewX" to listOf("skewX"), "skewY" to listOf("skewY")
    )
    private val INT_PROPERTIES = mapOf("width" to "width", "height" to "height")

    /**
     * Returns names only, with no holders; an unknown name gives an empty list.
     */
    fun property(name: String): List<String> =
        FLOAT_PROPERTIES[name] ?: INT_PROPERTIES[name]?.let { listOf(it) }
        ?: if (name == "backgroundColor") listOf("backgroundColor") else emptyList()

    fun createHolders(name: String, value: Any?, from: Any?): List<PropertyValuesHolder>? {
        // No target value means no animation: the result is null, not an empty list.
        value ?: return null
        if (name == "backgroundColor") {
            val to = ColorParser.parse(value.toString())
            val holder = if (from != null) PropertyValuesHolder.ofInt("backgroundColor", ColorParser.parse(from.toString()), to)
            else PropertyValuesHolder.ofInt("backgroundColor", to)
            // ArgbEvaluator blends channel by channel, so red to blue passes through purple.
            holder.setEvaluator(ArgbEvaluator())
            return listOf(holder)
        }
        // A non-numeric target voids the whole step, and fractions are cut, so 120.7 becomes 120.
        INT_PROPERTIES[name]?.let { property ->
            val to = number(value)?.toInt() ?: return null
            // For ints and floats alike, an unparsable start counts as no start, not as an error.
            val start = number(from)?.toInt()
            return listOf(if (start != null) PropertyValuesHolder.ofInt(property, start, to) else PropertyValuesHolder.ofInt(property, to))
        }
        val properties = FLOAT_PROPERTIES[name] ?: return null
        val to = number(value)?.toFloat() ?: return null
        val start = number(from)?.toFloat()
        return properties.map {
            if (start != null) PropertyValuesHolder.ofFloat(it, start, to) else PropertyValuesHolder.ofFloat(it, to)
        }
    }

    /**
     * Numbers pass through; other values parse from their trimmed text, so " 1.5 " gives 1.5 and
     * "50%" gives null.
     */
    fun number(value: Any?): Number? = value as? Number ?: value?.toString()?.trim()?.toDoubleOrNull()

    /**
     * Fractions are cut and negatives clamp to 0: 250.9 gives 250, −10 gives 0.
     */
    fun duration(duration: Float): Long = duration.toLong().coerceAtLeast(0L)

    fun startDelay(delay: Float): Long = delay.toLong().coerceAtLeast(0L)

    /**
     * Matching ignores case. Null or any other name, "ease-in-out" included, gets
     * AccelerateDecelerateInterpolator.
     */
    fun interpolator(easing: String?): TimeInterpolator = when (easing?.lowercase()) {
        "linear" -> LinearInterpolator()
        "ease-in" -> AccelerateInterpolator()
        "ease-out" -> DecelerateInterpolator()
        else -> AccelerateDecelerateInterpolator()
    }
}
