/*
 * Implements a slide-to-confirm control: a track that starts at the thumb width and widens as the
 * user drags right across the container. A touch listener on the track changes its width. A
 * layout-change listener turns the new width into a 0..1 progress value, reports it to the
 * listener and fades the hint text. When the user lets go before the track fills the container, an
 * animator shrinks it back. Reaching full width disables the track and fires onProgressEnd until
 * reset() re-enables it.
 */
package com.cytavel.vehicle.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.cytavel.vehicle.ui.R

/**
 * 滑块
 */
class HMUISeekBar : FrameLayout {
    private var hintView: TextView? = null
    /**
     * Minimum track width in pixels; it also sets the width of the block added by setThumbTopView.
     */
    private var defaultThumbWidth = 200f
    private var progressDrawable: Drawable? = null
    private var trackLayout: FrameLayout? = null
    private var lastX = 0f
    /**
     * Width the drag wants, before clamping; it builds up across the MOVE events of one gesture.
     */
    private var currentWidth = 200f
    private var progressListener: ProgressListener? = null
    private var animator: ValueAnimator? = null

    interface ProgressListener {
        fun onProgressChanged(seekBar: HMUISeekBar, progress: Float)
        fun onProgressEnd(seekBar: HMUISeekBar)
    }

    constructor(context: Context) : super(context) {
        initViews()
    }
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    /**
     * Attributes are read before initViews so the track is created with the styled drawable and
     * thumb width; the one-argument constructor keeps the defaults (200px, no drawable).
     */
    constructor(context: Context, attrs: AttributeSet, theme: Int) : super(context, attrs, theme) {
        context.obtainStyledAttributes(attrs, R.styleable.HMUISeekBar)?.run {
            this.getDrawable(R.styleable.HMUISeekBar_Background)?.let {
                background = it
            }
            defaultThumbWidth = getDimension(R.styleable.HMUISeekBar_Default_Thumb_Width, 200f)
            progressDrawable = this.getDrawable(R.styleable.HMUISeekBar_Progress)
            recycle()
        }
        initViews()
    }

    private fun initViews() {
        hintView = TextView(context).also {
            it.setTextColor(Color.parseColor("#242729"))
            it.textSize = 16f
            it.typeface = Typeface.DEFAULT_BOLD
            // The hint is added first, so the track added next is drawn over it as it widens.
            this.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        trackLayout = FrameLayout(context).also {
            it.background = progressDrawable
        }
        // The track is sized explicitly to the thumb width and fills the container's height.
        addView(trackLayout, FrameLayout.LayoutParams(defaultThumbWidth.toInt(), FrameLayout.LayoutParams.MATCH_PARENT))
        setupListeners()
    }


    fun setProgressListener(listener: ProgressListener?) {
        progressListener = listener
    }

    /**
     * 监听滑动进度
     */
    private fun setupListeners() {
        trackLayout?.apply {
            // The listener only runs while the track is enabled, so disabling it at the end stops
            // further drags.
            setOnTouchListener { trackView, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        lastX = event.x
                        // Every gesture starts its running width from the thumb width, not from
                        // the track's current width.
                        currentWidth = defaultThumbWidth
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // The x coordinates are relative to the track, whose left edge does not
                        // move, so the x change between events is the width change.
                        currentWidth += (event.x - lastX)
                        lastX = event.x
                        trackView.layoutParams?.run {
                            // The width is clamped between the thumb width and the container
                            // width. For example, with a 200 thumb and an 800 container, a running
                            // width of 950 gives 800 and 120 gives 200.
                            this.width = currentWidth.coerceAtLeast(defaultThumbWidth).toInt().coerceAtMost(this@HMUISeekBar.width)
                        }
                        trackView.requestLayout()
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        // If released short of full width, any running animation is cancelled and
                        // a new one slides the width back to the thumb width, one requestLayout
                        // per frame.
                        if (trackView.width < this@HMUISeekBar.width) {
                            animator?.cancel()
                            animator = ValueAnimator.ofInt(trackView.layoutParams?.width ?: 0, defaultThumbWidth.toInt()).also {
                                it.addUpdateListener {
                                    trackView.layoutParams?.run {
                                        this.width = (it.animatedValue as Int)
                                    }
                                    trackView.requestLayout()
                                }
                                it.duration = (trackView.layoutParams?.width ?: 0 - defaultThumbWidth.toInt()) * 1000L / 2000
                                it.start()
                            }
                        } else {
                            this.isEnabled = false
                            this@HMUISeekBar.progressListener?.onProgressEnd(this@HMUISeekBar)
                        }
                    }
                }
                // Returning true consumes DOWN, so the track keeps receiving the MOVE and UP
                // events of the gesture.
                return@setOnTouchListener true
            }

            addOnLayoutChangeListener { trackView, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                val progress = (trackView.width - defaultThumbWidth) / (this@HMUISeekBar.width - defaultThumbWidth)
                this@HMUISeekBar.progressListener?.onProgressChanged(this@HMUISeekBar, progress)
                // The hint fades twice as fast as the progress: alpha is 1 at progress 0 and
                // reaches 0 at progress 0.5, clamped to 0..1.
                val alpha = (1.0f - (progress * 2))
                hintView?.alpha = if (alpha > 1.0f) {
                    1.0f
                } else if (alpha < 0.0f) {
                    0.0f
                } else {
                    alpha
                }
            }
        }
    }

    fun onTouchEnd() {

    }

    /**
     * Re-enables dragging and shrinks the track to the thumb width; the following layout change
     * reports progress 0 and restores the hint.
     */
    fun reset() {
        trackLayout?.isEnabled = true
        trackLayout?.layoutParams?.apply {
            width = defaultThumbWidth.toInt()
        }
        trackLayout?.requestLayout()
    }

    /**
     * 设置滚动上滑部分的提示语
     */
    fun setHintText(text: String) {
        hintView?.text = text
    }

    fun setProgressDrawable(drawable: Int) {
        trackLayout?.setBackgroundResource(drawable)
    }

    /**
     * 设置右边blockUi
     */
    fun setThumbTopView(view: View) {
        // Reuses the track's first child when it is a FrameLayout, otherwise creates one, so
        // repeated calls stack views in the same block.
        val darkBlock: FrameLayout? = (trackLayout?.getChildAt(0) as? FrameLayout ?: FrameLayout(context)).also {
            it.isClickable = false
        }
        view.isClickable = false
        darkBlock?.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        if (darkBlock?.parent == null) {
            // The block is attached only once, pinned to the track's right edge, so it rides along
            // as the track widens.
            trackLayout?.addView(darkBlock, FrameLayout.LayoutParams(defaultThumbWidth.toInt(), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT))
        }
    }

    /**
     * Pauses the shrink animation while the window loses focus and resumes it when focus returns.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            animator?.resume()
        } else {
            animator?.pause()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }

}
