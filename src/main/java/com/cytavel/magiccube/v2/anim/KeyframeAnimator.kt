/*
 * Plays a keyframed animation, described in JSON, on a widget's animator wrapper. The frames are
 * parsed once, on first use, and every animateWidget call reuses them. animateWidget builds one
 * ObjectAnimator with a keyframe holder for each mapped target property. It applies the base
 * animation's duration, repeat, delay and easing, stores the animator as current, attaches the
 * listener and starts it.
 */
package com.cytavel.magiccube.v2.anim

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import com.cytavel.magiccube.parser.widget.BaseWidgetView
import org.json.JSONObject

/**
 * A JSON animation through keyframes: "keyframes" is a list of {"offset": 0..1, "value": v} for the
 * animation's property (name); it needs at least two frames.
 */
class KeyframeAnimator(desc: JSONObject) : JsonAnimation(desc) {

    /**
     * Items that are not objects, or whose value is not numeric, are dropped. The rest are sorted
     * by offset, so frames given out of order still play forward.
     */
    private val frames: List<Pair<Float, Float>> by lazy {
        val list = desc.optJSONArray("keyframes") ?: return@lazy emptyList()
        (0 until list.length()).mapNotNull { i ->
            val frame = list.optJSONObject(i) ?: return@mapNotNull null
            val value = AnimValues.number(frame.opt("value"))?.toFloat() ?: return@mapNotNull null
            // A missing offset spreads frames by their index in the raw list. With four items,
            // item 2 gets 2 / 3. The divisor is at least 1, so a one-item list does not divide by
            // zero.
            frame.optDouble("offset", i.toDouble() / (list.length() - 1).coerceAtLeast(1)).toFloat() to value
        }.sortedBy { it.first }
    }

    val isValid: Boolean
        get() = frames.size >= 2 && AnimValues.property(animType).isNotEmpty()

    override fun animateWidget(widget: BaseWidgetView<*>) {
        // With fewer than two usable frames, or no property mapped for the type, the call does
        // nothing and no animator is created.
        if (!isValid) return
        val target = widget.animatorWrapper ?: return
        val holders = AnimValues.property(animType).map { property ->
            PropertyValuesHolder.ofKeyframe(property, *frames.map { Keyframe.ofFloat(it.first, it.second) }.toTypedArray())
        }
        val anim = ObjectAnimator.ofPropertyValuesHolder(target, *holders.toTypedArray())
        anim.duration = AnimValues.duration(duration)
        anim.repeatCount = toRepeatCount(repeatCount)
        anim.repeatMode = toRepeatMode(repeatMode)
        anim.startDelay = AnimValues.startDelay(delay)
        anim.interpolator = AnimValues.interpolator(easing)
        // The animator is stored as current and given the listener before start, so both are in
        // place when the first callback fires.
        currentAnimator = anim
        anim.addListener(animatorListener)
        anim.start()
    }
}
