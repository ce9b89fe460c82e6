/*
 * Applies press and disabled feedback to a weakly held target view. A touch listener records
 * whether the last gesture ended with ACTION_UP, and applyPressState, called with the pressed
 * state, changes alpha and scale on the target or on chosen children. Settings are plain mutable
 * fields read each time an effect is applied.
 */
package com.cytavel.ui.selectable

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import java.lang.ref.WeakReference

@SuppressLint("ClickableViewAccessibility")
class SelectableViewHelper(target: WeakReference<View>?) {

    var viewRef: WeakReference<View>? = target
    var changeWhenDisable = true

    private val normalScale = 1f
    var pressedAlpha = 0.6f
    var disableAlpha = 0.6f
    var pressedScale = 0.9f
    var selectPressedViewIds: List<Int> = mutableListOf()
    var alphaEnable = false
    var scaleEnable = false
    private var released = false
    var delayAlphaRecover = 250L
    var scaleWithAnimation  = true
    var pressScaleDuration = 40L
    var releaseScaleDuration = 200L

    /**
     * current only decides between the enabled and disabled cases. The effects land on the
     * referenced target, or on each view found by id inside it. A disabled view gets only
     * disableAlpha, and only if changeWhenDisable is set, whatever alphaEnable is. Once the target
     * is collected, nothing happens.
     */
    fun applyPressState(current: View, isPressed: Boolean) {
        val view = viewRef?.get() ?: return
        if (current.isEnabled) {
            if (selectPressedViewIds.isNotEmpty()) {
                selectPressedViewIds.forEach { viewId ->
                    applyPressEffect(view.findViewById<View>(viewId), isPressed)
                }
            } else {
                applyPressEffect(view, isPressed)
            }
        } else {
            if (changeWhenDisable) {
                view.alpha = disableAlpha
            }
        }
    }

    private fun applyPressEffect(view: View, isPressed: Boolean) {
        if (alphaEnable) {
            if (isPressed) {
                view.alpha = pressedAlpha
            } else {
                // 松手后延时恢复alpha，否则立即恢复
                if (released) {
                    // released stays false from ACTION_DOWN until ACTION_UP, so an unpressed state
                    // without a finger-up restores at once. normalScale (1f) doubles as the
                    // restored full alpha.
                    view.postDelayed(AlphaRecoverRunnable(view, normalScale), delayAlphaRecover)
                } else {
                    view.post(AlphaRecoverRunnable(view, normalScale))
                }
            }
        }

        if (scaleEnable) {
            if (scaleWithAnimation) {
                animateScale(view, isPressed)
            } else {
                view.scaleX = if (isPressed) pressedScale else normalScale
                view.scaleY = if (isPressed) pressedScale else normalScale
            }
        }
    }

    /**
     * Returning false leaves the event unconsumed, so the view's own press and click handling
     * still runs.
     */
    fun bindTouchListener(view: View) {
        view.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> released = false
                MotionEvent.ACTION_UP -> released = true
            }
            false
        }
    }

    /**
     * Each animator starts from a fixed end value, not from the view's current scale.
     */
    private fun animateScale(view: View, isPressed: Boolean) {
        if (isPressed) {
            ObjectAnimator.ofFloat(view, "scaleX", normalScale, pressedScale)
                    .setDuration(pressScaleDuration)
                    .start()
            ObjectAnimator.ofFloat(view, "scaleY", normalScale, pressedScale)
                    .setDuration(pressScaleDuration)
                    .start()
        } else {
            ObjectAnimator.ofFloat(view, "scaleX", pressedScale, normalScale)
                    .setDuration(releaseScaleDuration)
                    .start()
            ObjectAnimator.ofFloat(view, "scaleY", pressedScale, normalScale)
                    .setDuration(releaseScaleDuration)
                    .start()
        }
    }

    /**
     * Holds the view weakly, so if it was collected before run, nothing changes.
     */
    class AlphaRecoverRunnable(view: View, alphaV: Float) : Runnable {
        private val alpha: Float = alphaV
        private val viewRef: WeakReference<View> = WeakReference(view)
        override fun run() {
            viewRef.get()?.alpha = alpha
        }
    }
}
