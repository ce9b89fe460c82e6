/*
 * Shows a list of texts one at a time, flipping between them on a timer with vertical
 * slide-and-fade animations. At construction, styled attributes set the text colour, text size,
 * flip interval and animation duration. The colour and size go into a TextConfig held by the
 * private MarqueeAdapter, which inflates an item view per text and applies that config. setTexts
 * replaces the adapter's list and notifies, builds or accepts the in and out animations, and posts
 * startFlipping. Click and display listeners are stored on the adapter and called from its item
 * views.
 */
package com.cytavel.vehicle.ui.widget.marquee

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder.ofFloat
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterViewFlipper
import android.widget.BaseAdapter
import android.widget.TextView
import com.cytavel.vehicle.ui.R
import com.cytavel.publicbundle.util.DensityUtils
import kotlin.math.ceil

class HMUIMarqueeView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : AdapterViewFlipper(context, attributeSet) {

    private var textColor: Int = Color.BLACK
    /**
     * Replaced by the styled attribute value in init.
     */
    private var textSize: Float = DensityUtils.sp2px(context, 14f).toFloat()
    private var flipInterval = 1000
    private var animDuration = 500
    private val paint = Paint()
    /**
     * Kept as the concrete type so that data and listeners can be set on it without casting the
     * flipper's adapter.
     */
    private var adapter: MarqueeAdapter? = null

    init {
        adapter = MarqueeAdapter(context)
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.HMUIMarqueeView)

        textColor = array.getColor(R.styleable.HMUIMarqueeView_marqueeTextColor, Color.DKGRAY)
        textSize = array.getDimension(R.styleable.HMUIMarqueeView_marqueeTextSize, 14f)
        flipInterval = array.getInteger(R.styleable.HMUIMarqueeView_marqueeFlipInterval, 1000)
        // The duration is capped at the interval, so an interval of 800 with a duration of 1000
        // gives 800 and each animation ends before the next flip.
        animDuration = array.getInteger(R.styleable.HMUIMarqueeView_marqueeAnimDuration, 500).coerceAtMost(flipInterval)

        array.recycle()

        // The config is built once here; the colour and size are not read again after
        // construction.
        adapter?.run {
            config = TextConfig().apply {
                textColor = this@HMUIMarqueeView.textColor
                textSize = this@HMUIMarqueeView.textSize
            }
            // Inside run, this is the adapter, so the flipper's own setAdapter receives it.
            setAdapter(this)
        }

        setFlipInterval(flipInterval)
    }

    private fun setData(data: List<CharSequence>) {
        adapter?.setData(data)
        // Notifying makes the flipper rebuild its children from the new list.
        adapter?.notifyDataSetChanged()
    }


    fun setText(data: CharSequence) {
        setTexts(listOf(data))
    }

    fun setTexts(data: List<CharSequence>) {
        setData(data)
        // animation
        initAnimations()
        // start flipping
        post {
            startFlipping()
        }
    }

    /**
     * Slides in from one font height below while fading in, and slides out one font height upward
     * while fading out.
     */
    private fun initAnimations() {
        // animation
        val fontHeight = getFontHeight(textSize)
        Log.e("jdoe", " fontHeight : $fontHeight")
        val inAnimation = ObjectAnimator.ofPropertyValuesHolder(
                this,
                ofFloat("translationY", fontHeight, 0f),
                ofFloat("alpha", 0f, 1f)
        )
        inAnimation.duration = animDuration.toLong()
        setInAnimation(inAnimation)

        //out animate
        val outAnimation = ObjectAnimator.ofPropertyValuesHolder(
                this,
                ofFloat("translationY", 0f, -fontHeight),
                ofFloat("alpha", 1f, 0f)
        )
        outAnimation.duration = animDuration.toLong()
        setOutAnimation(outAnimation)
    }

    /**
     * custom animation, take care of setting flipInterval properly to ensure
     * that the action is completely browsed (otherwise it will result in
     * views overlay)
     */
    fun setTexts(data: List<CharSequence>, inAnimation: ObjectAnimator, outAnimation: ObjectAnimator) {
        setInAnimation(inAnimation)
        setOutAnimation(outAnimation)
        setData(data)
        post {
            startFlipping()
        }
    }

    fun setOnItemClickListener(listener: ((position: Int, view: View) -> Unit)?) {
        adapter?.onItemClickListener = listener
    }

    fun setOnItemDisplayListener(listener: (position: Int, view: View) -> Unit) {
        adapter?.onItemDisplayListener = listener
    }

    private fun getFontHeight(size: Float): Float {
        paint.textSize = size
        val fm = paint.fontMetrics
        // For example, top -40.1 and bottom 10.5 give ceil(50.6) + 2 = 53.
        return ceil((fm.bottom - fm.top).toDouble()).toFloat() + 2
    }

    private class MarqueeAdapter(private val context: Context) : BaseAdapter() {
        var onItemClickListener: ((position: Int, view: View) -> Unit)? = null
        var onItemDisplayListener: ((position: Int, view: View) -> Unit)? = null
        /**
         * Holds a copy of the texts, so later changes to the caller's list do not show up here.
         */
        private val items = mutableListOf<CharSequence>()

        var config: TextConfig? = null

        fun setData(data: List<CharSequence>) {
            items.clear()
            items.addAll(data)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            // The holder is attached only when a view is newly inflated; recycled views keep their
            // existing tag.
            val view = convertView ?: run {
                LayoutInflater.from(context).inflate(R.layout.hmui_item_marquee_text, parent, false).apply itemView@{
                    tag = TextHolder().apply {
                        // If the layout root is not a TextView, textView stays null and no text is
                        // bound.
                        textView = this@itemView as? TextView
                        textView?.setOnClickListener {
                            notifyItemClick(position, it)
                        }
                    }
                }
            }

            (view.tag as? TextHolder)?.let { holder ->
                items.getOrNull(position)?.let { content ->
                    holder.textView?.run {
                        // An empty text hides the item with GONE instead of showing a blank line.
                        if (content.isNotEmpty()) {
                            visibility = View.VISIBLE
                        } else {
                            visibility = View.GONE
                        }

                        // Pixel units are used because the size came from getDimension, which
                        // returns pixels.
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, config?.textSize ?: 14f)
                        setTextColor(config?.textColor ?: Color.BLACK)
                        text = content
                    }
                }
            }

            // Called on every getView, once the item's text has been bound.
            onItemDisplayListener?.invoke(position, view)
            return view
        }

        private fun notifyItemClick(position: Int, view: View) {
            onItemClickListener?.invoke(position, view)
        }

        override fun getItem(position: Int): Any? {
            return items.getOrNull(position)
        }

        override fun getItemId(position: Int): Long {
            // Item ids are just the positions, so they change when the list is replaced.
            return position.toLong()
        }

        override fun getCount(): Int {
            return items.size
        }
    }

    /**
     * Kept as the item view's tag so that a recycled view leads back to its TextView.
     */
    private class TextHolder {
        var textView: TextView? = null
    }

    /**
     * Values the adapter applies to each item; the defaults are used only if the view never
     * assigns them.
     */
    private class TextConfig {
        var textSize = 14f
        var textColor = Color.BLACK
    }


}
