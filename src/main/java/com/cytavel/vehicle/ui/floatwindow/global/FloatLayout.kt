/*
 * Touch-driven container for a floating view that reports positions through positionUpdate rather
 * than moving itself, so its owner must apply them. On the first layout it runs layoutCallback and
 * applies the configured visibility. On the first pre-draw it reports config.margin, snapping to
 * an edge with animation unless direction is NONE. Drags past an 8dp threshold stream finger-based
 * coordinates, and on release the view snaps horizontally with a ValueAnimator that lasts
 * config.duration. A press without movement is passed to every child as a click, or as a long
 * click if held 500 ms or more.
 */
package com.cytavel.vehicle.ui.floatwindow.global

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.cytavel.vehicle.ui.floatwindow.FloatConfig
import com.cytavel.vehicle.ui.floatwindow.SlideDirection
import com.cytavel.vehicle.ui.utils.dp2px
import com.cytavel.vehicle.ui.utils.getScreenWidth

import kotlin.math.abs

@SuppressLint("ViewConstructor")
class FloatLayout(context: Context, private val config: FloatConfig) : FrameLayout(context),
    ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnPreDrawListener {

    //<editor-fold desc="静态">
    companion object {
        private const val TAG = "FloatLayout"

        /**
         * Reports the animator's current x with a fixed y, so snap animations only move the view
         * horizontally.
         */
        private fun updatePosition(layout: FloatLayout, f: Float, animator: ValueAnimator) {
            layout.positionUpdate?.invoke(animator.animatedValue as Float, f)
        }

    }
    //</editor-fold>

    //<editor-fold desc="属性">
    private var rawX = 0f
    private var rawY = 0f//触摸点的坐标
    private var downRawX = 0f
    private var downRawY = 0f//点击的位置坐标
    private var downViewX = 0f
    private var downViewY = 0f

    private var animator: ValueAnimator? = null
    /**
     * Minimum finger travel in pixels, on either axis, before a press counts as a drag.
     */
    private val moveThreshold: Int by lazy {
        context.dp2px(8)
    }

    private var moved = false
    /**
     * Set when a running animation is cut short by a new touch, so the next release snaps back
     * instead of clicking.
     */
    private var animationCancelled = false
    /**
     * Time of the last ACTION_DOWN, used on release to tell a short press from a long one.
     */
    private var lastTouchTime = System.currentTimeMillis()
    /**
     * Receives new top-left x and y in screen pixels, and is nulled on detach so no updates go out
     * afterwards.
     */
    internal var positionUpdate: ((x: Float, y: Float) -> Unit)? = null
    internal var layoutCallback: (() -> Unit)? = null
    //</editor-fold>

    override fun onGlobalLayout() {
        // The listener removes itself first, so the callback and visibility apply on the first
        // layout pass only.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        layoutCallback?.invoke()
        visibility = config.visibility
    }

    override fun onPreDraw(): Boolean {
        // One-shot: later draws do not reset the position to the margin.
        viewTreeObserver.removeOnPreDrawListener(this)
        val (x, y) = config.margin
        val xF = x.toFloat()
        val yF = y.toFloat()


        if (config.direction != SlideDirection.NONE) {
            moveToEdge(xF, yF, true)
        } else {
            animateTo(xF, yF, xF, yF, false)
        }
        return true

    }

    //<editor-fold desc="自定义方法、get&set方法">
    init {
        viewTreeObserver.addOnGlobalLayoutListener(this)
        viewTreeObserver.addOnPreDrawListener(this)

    }


    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        rawX = event.rawX
        rawY = event.rawY

        val isNormal = config.direction != SlideDirection.NONE
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                if (isNormal) {
                    // Stops a running snap so the finger takes over, and NONE mode never starts an
                    // animator.
                    cancelAnimation()
                }
                lastTouchTime = System.currentTimeMillis()
                //监听源点的触摸
                downRawX = rawX
                downRawY = rawY
                // Finger offset inside the layout, subtracted later so the top-left follows the
                // finger without jumping.
                downViewX = event.x//viewTouchX
                downViewY = event.y//viewTouchY
                moved = false
                Log.d(
                    TAG,
                    " screenTouchX " + rawX + "--- viewTouchX " + downViewX
                )

            }
            MotionEvent.ACTION_MOVE -> {
                // Moves are swallowed until travel reaches moveThreshold on at least one axis. For
                // example, with a 24 px threshold a shift of 10 px in x and 5 px in y is ignored.
                if (!moved && abs(rawX - downRawX) < moveThreshold
                    && abs(rawY - downRawY) < moveThreshold
                ) {
                    return true
                }
                moved = true
                Log.d(
                    TAG,
                    " touchX " + getXByTouch() + "--- touchy " + getYByTouch()
                )
                // For example, rawX 500 with downViewX 40 reports x as 460.
                positionUpdate?.invoke(getXByTouch(), getYByTouch())
            }
            MotionEvent.ACTION_UP -> if (moved || animationCancelled) {
                animateBackToEdge(isNormal)
            } else {
                // Measured from ACTION_DOWN, 499 ms counts as a click and 500 ms as a long click.
                val isShortPress = System.currentTimeMillis() - lastTouchTime < 500L
                // Every child gets the action, because this layout consumes all touches itself.
                for (i in 0 until childCount) {
                    if (isShortPress) {
                        getChildAt(i).performClick()
                    } else {
                        getChildAt(i).performLongClick()
                    }
                }
            }
        }
        // Always consumes the event, so children never see raw touches.
        return true
    }

    //用于自己解除自己与上级的依赖
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        positionUpdate = null
        cancelAnimation()
    }

    private fun animateBackToEdge(isNormal: Boolean) {
        // Starts the snap from the last position derived from the touch.
        moveToEdge(getXByTouch(), getYByTouch(), isNormal)
    }

    // LEFT 按所在半屏贴边，TOP 贴左边，RIGHT 贴右边，其他保持当前位置
    private fun moveToEdge(curX: Float, curY: Float, animation: Boolean) {
        val screenWidth: Int = context.getScreenWidth()
        val moveToX = when (config.direction) {
            // For example, with a screen 1080 wide and a width of 200, the midpoint is 440, so
            // curX 500 goes to 880 and curX 300 goes to 0.
            SlideDirection.LEFT -> if (curX > (screenWidth - width) / 2) {
                (screenWidth - width).toFloat()
            } else {
                0f
            }
            SlideDirection.TOP -> 0f
            SlideDirection.RIGHT -> (screenWidth - width).toFloat()
            else -> curX
        }
        animateTo(curX, curY, moveToX, curY, animation)
    }

    private fun animateTo(
        curX: Float, curY: Float, endX: Float, endY: Float,
        animation: Boolean
    ) {
        if (animation) {
            // Any running animator is cancelled first, so two animators never drive the position
            // at once.
            cancelAnimation()
            animationCancelled = false

            val animator = ValueAnimator.ofFloat(curX, endX)
            this.animator = animator

            //归位
            animator.addUpdateListener { animatorY -> updatePosition(this, endY, animatorY) }
            animator.duration = config.duration
            animator.start()
        } else {
            positionUpdate?.invoke(endX, endY)
        }
        // Clears the press state, so a release that follows without movement counts as a tap.
        downViewX = 0f
        downViewY = 0f
        downRawX = 0f
        downRawY = 0f
        moved = false
    }

    private fun cancelAnimation() {
        animator?.apply {
            // Only a started animator is cancelled and flagged, while a finished one stays
            // referenced.
            takeIf { it.isStarted }?.run {
                cancel()
                animationCancelled = true
                animator = null
            }
        }
    }

    private fun getXByTouch(): Float {
        return rawX - downViewX
    }

    private fun getYByTouch(): Float {
        return rawY - downViewY
    }
    //</editor-fold>

    fun onDismiss(){

    }
}
