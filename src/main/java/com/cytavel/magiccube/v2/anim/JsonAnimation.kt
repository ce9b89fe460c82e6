/*
 * Runs a property animation on a widget, driven by a JSON description. Its settings are read
 * lazily from desc with defaults. animateWidget turns the name, value and from entries into value
 * holders through AnimValues and builds an ObjectAnimator on the widget's animatorWrapper. It
 * keeps that animator in currentAnimator for isRunning and reset. A shared adapter passes each
 * animator event on to whichever AnimationListener is set when the event fires.
 */
package com.cytavel.magiccube.v2.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.text.TextUtils
import android.view.View
import com.cytavel.magiccube.parser.widget.BaseWidgetView
import com.cytavel.magiccube.util.runSafely
import org.json.JSONObject

/**
 * 功能描述: 绑定于WidgetView的动画执行
 */
open class JsonAnimation(
        /**
         * 动画的JSON描述
         */
        val desc: JSONObject
) {

    protected val animType by lazy { desc.optString("name") }

    protected val key by lazy { desc.optString("key") }

    protected val from by lazy { desc.opt("from") }

    protected val value by lazy { desc.opt("value") }

    /**
     * Both are read as doubles defaulting to 0 and converted by AnimValues before being applied.
     */
    protected val duration by lazy { desc.optDouble("duration", 0.0).toFloat() }

    protected val delay by lazy { desc.optDouble("delay", 0.0).toFloat() }

    protected val easing by lazy { desc.optString("easing", "ease") }

    /**
     * The count includes the first play, so the default of 1 means no repeats; see toRepeatCount.
     */
    protected val repeatCount by lazy { desc.optInt("repeatCount", 1) }

    protected val repeatMode by lazy { desc.optString("repeatMode", "normal") }

    /**
     * Set only by animateWidget; stays null until an animation has been built.
     */
    protected var currentAnimator: Animator? = null

    fun getAnimationKey(): String {
        return key
    }

    val isRunning: Boolean
        get() = currentAnimator?.isRunning ?: false

    /**
     * 内部状态回调
     */
    private var listener: AnimationListener? = null

    fun setListener(listener: AnimationListener) {
        this.listener = listener
    }

    /**
     * Animator执行过程中的状态回调接口
     */
    interface AnimationListener {
        fun onStart()

        fun onEnd()

        fun onPause()

        fun onResume()

        fun onCancel()
    }


    /**
     * 重置状态：取消正在运行的动画并清除回调
     */
    fun reset() {
        // Only a running animator is cancelled; a finished one keeps its reference and listeners.
        currentAnimator?.let {
            if (isRunning) {
                // Cancelling before the listeners are removed and listener is cleared lets the
                // cancel callbacks still reach the current listener.
                it.cancel()
                currentAnimator = null
                it.removeAllListeners()
            }
        }
        listener = null
    }

    /**
     * listener is read when each event fires, so setListener takes effect even after the animation
     * has started.
     */
    protected val animatorListener: AnimatorListenerAdapter = object: AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            super.onAnimationStart(animation)

            runSafely { listener?.onStart() }
        }

        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)

            runSafely { listener?.onEnd() }
        }

        override fun onAnimationPause(animation: Animator?) {
            super.onAnimationPause(animation)

            runSafely { listener?.onPause() }
        }

        override fun onAnimationResume(animation: Animator?) {
            super.onAnimationResume(animation)

            runSafely { listener?.onResume() }
        }

        override fun onAnimationCancel(animation: Animator?) {
            super.onAnimationCancel(animation)

            runSafely { listener?.onCancel() }
        }
    }

    /**
     * 执行自绘动画
     */
    open fun animateWidget(widget: BaseWidgetView<*>) {
        // Without an animatorWrapper, nothing is built or started.
        val animator = widget.animatorWrapper ?: return

        // If no holders come back for this name and value, no animator is created and
        // currentAnimator keeps its old value.
        val valueHolders = AnimValues.createHolders(animType, value, from)
        if (valueHolders.isNullOrEmpty()) {
            return
        }

        val anim = ObjectAnimator.ofPropertyValuesHolder(
                animator,
                *valueHolders.toTypedArray()
                )
        anim.duration = AnimValues.duration(duration)
        anim.repeatCount = toRepeatCount(repeatCount)
        anim.repeatMode = toRepeatMode(repeatMode)
        anim.startDelay = AnimValues.startDelay(delay)
        anim.interpolator = AnimValues.interpolator(easing)
        currentAnimator = anim
        currentAnimator?.addListener(animatorListener)

        // When a width or height animation finds that size is still 0, the start is posted to the
        // view's queue rather than run at once.
        if (("width".equals(animType, ignoreCase = true) && (animator.width == 0)) || ("height".equals(animType, ignoreCase = true) && (animator.height == 0))) {
            widget.view.post{
                anim.start()
            }
        } else {
            anim.start()
        }
    }

    /**
     * 获取重复模式
     */
    protected open fun toRepeatMode(repeatMode: String): Int {
        // An empty or unknown mode falls back to RESTART; "Reverse" becomes REVERSE after
        // lowercasing.
        var repeatModeSource = ValueAnimator.RESTART
        if (!TextUtils.isEmpty(repeatMode)) {
            when (repeatMode.lowercase()) {
                "normal" -> repeatModeSource = ValueAnimator.RESTART
                "reverse" -> repeatModeSource = ValueAnimator.REVERSE
                else -> {}
            }
        }
        return repeatModeSource
    }

    /**
     * 获取重复次数
     */
    protected open fun toRepeatCount(count: Int): Int {
        //动画默认的重复次数是0，这里的count从1开始计数。若count>1，由于默认包含第一次的显示，所以需要减1
        return when {
            // For example, -1 repeats forever, 3 becomes 2 extra repeats, and 0 or 1 plays once.
            count < 0 -> ValueAnimator.INFINITE
            count > 1 -> count.minus(1)
            else -> 0
        }
    }
}
