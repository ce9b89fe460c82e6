/*
 * Renders one card from an immutable state object. setState writes the title, subtitle and price,
 * shows the optional top-right flag, rebuilds the row of tag TextViews and installs the state's
 * click listener. Tag styling (typeface, size, colour, background) is kept in fields, so tags
 * built by later setState calls pick it up, while the tag setters also restyle tags already shown;
 * styling may therefore come before or after setState. The other setters restyle the inflated
 * children directly and return the view for chaining.
 */
package com.cytavel.vehicle.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.cytavel.vehicle.ui.R
import com.cytavel.publicbundle.util.DensityUtils

/**
 * <p>用来展示行程相似车辆的卡片</p>
 */
class HMUIItinerarySimilarityCardView : ConstraintLayout {

    /**
     * Last applied state. Data-class equality covers every field, including the listener, so
     * calling setState again with equal content does nothing.
     */
    private var state: HMUIItinerarySimilarityCardViewState? = null

    /**
     * When null, tags keep the TextView default typeface.
     */
    private var typeface: Typeface? = null

    /**
     * When null, each tag gets the default stroked drawable instead of a copy of this one.
     */
    private var tagBackground: Drawable? = null

    /**
     * Tag text size in sp, since it is applied through the TextView textSize property.
     */
    private var textSize = 12f

    private var textColor: Int = Color.parseColor("#242729")

    /**
     * All three constructors do the same setup: inflate the card layout into this view, then apply
     * 12dp padding on every side and the rounded background.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.hmui_itinerary_similarity_card_layout, this, true)
        val padding = DensityUtils.dp2px(context, 12)
        setPadding(padding,padding,padding,padding)
        // Lets children draw into the 12dp padding area instead of being clipped at its edge.
        clipToPadding = false
        isFocusable = true
        isClickable = true
        background = resources.getDrawable(R.drawable.hmui_shape_radius_8_solid_f5f8fa, null)
    }

    /**
     * Same setup as the single-argument constructor, used when the card is inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.hmui_itinerary_similarity_card_layout, this, true)
        val padding = DensityUtils.dp2px(context, 12)
        setPadding(padding,padding,padding,padding)
        clipToPadding = false
        isFocusable = true
        isClickable = true
        background = resources.getDrawable(R.drawable.hmui_shape_radius_8_solid_f5f8fa, null)
    }

    /**
     * Same setup again, for callers that pass a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        LayoutInflater.from(getContext())
            .inflate(R.layout.hmui_itinerary_similarity_card_layout, this, true)
        val padding = DensityUtils.dp2px(context, 12)
        setPadding(padding,padding,padding,padding)
        clipToPadding = false
        isFocusable = true
        isClickable = true
        background = resources.getDrawable(R.drawable.hmui_shape_radius_8_solid_f5f8fa, null)
    }

    fun setState(state: HMUIItinerarySimilarityCardViewState) {
        // Skipping equal states avoids removing and rebuilding the tag views on every call with
        // the same data.
        if (state != this.state) {
            this.state = state
            findViewById<TextView>(R.id.title)?.text = this.state?.title
            findViewById<TextView>(R.id.subTitle)?.text = this.state?.subTitle
            findViewById<HMUIPriceTextView>(R.id.price)?.text = this.state?.price
            // The tag row collapses completely when the list is empty.
            findViewById<LinearLayout>(R.id.tagLayout)?.visibility =
                if (this.state?.tags?.isNotEmpty() == true) {
                    VISIBLE
                } else {
                    GONE
                }
            // Clears the tags of the previous state so that the new ones don't pile up after them.
            findViewById<LinearLayout>(R.id.tagLayout)?.removeAllViews()
            // Hide first so a flag from the previous state doesn't remain; the flag is shown again
            // only when the new text is non-null and non-empty, and the default empty string keeps
            // it hidden.
            findViewById<TextView>(R.id.topRightFlag)?.visibility = GONE

            val topRightFlag = this.state?.topRightFlag

            if (topRightFlag != null && !TextUtils.isEmpty(topRightFlag)) {
                findViewById<TextView>(R.id.topRightFlag)?.visibility = VISIBLE
                findViewById<TextView>(R.id.topRightFlag)?.text = topRightFlag
            }

            this.state?.tags?.forEach {
                val parent = findViewById<LinearLayout>(R.id.tagLayout) ?: return@forEach
                // Each tag is built from the current tag style fields, so style setters called
                // before setState still apply.
                val textView = TextView(context).apply {
                    text = it
                    textSize = this@HMUIItinerarySimilarityCardView.textSize
                    setTextColor(textColor)
                    this@HMUIItinerarySimilarityCardView.typeface?.let {
                        setTypeface(it)
                    }
                    // Each tag gets its own mutable copy so that changing one tag's drawable
                    // doesn't change the others.
                    background = tagBackground?.let { copyOf(it) }
                        ?: context.getDrawable(R.drawable.hmui_shape_radius_4dp_stroke_bcc4cc_1dp)
                    setPadding(
                        DensityUtils.dp2px(context, 8),
                        DensityUtils.dp2px(context, 2),
                        DensityUtils.dp2px(context, 8),
                        DensityUtils.dp2px(context, 2)
                    )
                }
                // Tags are added with no margins; any space between them has to come from the
                // divider set by setTagDivider.
                val lp = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                parent.addView(textView, lp)
            }

            // A null listener removes any listener installed by an earlier state.
            this.setOnClickListener(this.state?.itemClickListener)
        }
    }

    /**
     * The flag, title, subtitle and price setters change the inflated views directly; setState
     * only replaces their text, so these styles stay in place across states.
     */
    fun setTopRightFlagBackground(background: Drawable): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.topRightFlag)?.background = background
        return this
    }

    fun setTopRightFlagTypeface(typeface: Typeface): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.topRightFlag)?.typeface = typeface
        return this
    }

    fun setTopRightFlagTextSize(size: Float): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.topRightFlag)?.textSize = size
        return this
    }

    fun setTopRightFlagTextColor(color: Int): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.topRightFlag)?.setTextColor(color)
        return this
    }

    fun setTitleTypeface(typeface: Typeface): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.title)?.typeface = typeface
        return this
    }

    /**
     * Size is in sp, as with the TextView textSize property.
     */
    fun setTitleTextSize(size: Float): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.title)?.textSize = size
        return this
    }

    fun setTitleTextColor(color: Int): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.title)?.setTextColor(color)
        return this
    }

    fun setSubTitleTypeface(typeface: Typeface): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.subTitle)?.typeface = typeface
        return this
    }

    fun setSubTitleTextSize(size: Float): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.subTitle)?.textSize = size
        return this
    }

    fun setSubTitleTextColor(color: Int): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.subTitle)?.setTextColor(color)
        return this
    }

    /**
     * Overrides the bold asset font that the price view loads in its constructors.
     */
    fun setPriceTypeface(typeface: Typeface): HMUIItinerarySimilarityCardView {
        findViewById<HMUIPriceTextView>(R.id.price)?.typeface = typeface
        return this
    }

    fun setPriceTextSize(size: Float): HMUIItinerarySimilarityCardView {
        findViewById<HMUIPriceTextView>(R.id.price)?.textSize = size
        return this
    }

    fun setPriceTextColor(color: Int): HMUIItinerarySimilarityCardView {
        findViewById<HMUIPriceTextView>(R.id.price)?.setTextColor(color)
        return this
    }

    /**
     * Stores the typeface for tags built later and applies it to the tags already shown; children
     * that are not TextViews are skipped.
     */
    fun setTagTypeface(typeface: Typeface): HMUIItinerarySimilarityCardView {
        this.typeface = typeface
        val parent = findViewById<LinearLayout>(R.id.tagLayout) ?: return this
        parent.children.forEach {
            if (it !is TextView) {
                return@forEach
            }
            it.setTypeface(typeface)
        }
        return this
    }

    /**
     * Stored in sp for later tags and applied to the current ones.
     */
    fun setTagTextSize(size: Float): HMUIItinerarySimilarityCardView {
        textSize = size
        val parent = findViewById<LinearLayout>(R.id.tagLayout) ?: return this
        parent.children.forEach {
            if (it !is TextView) {
                return@forEach
            }
            it.textSize = size
        }
        return this
    }

    /**
     * Replaces the default tag colour for later tags and recolours the current ones.
     */
    fun setTagTextColor(color: Int): HMUIItinerarySimilarityCardView {
        textColor = color
        val parent = findViewById<LinearLayout>(R.id.tagLayout) ?: return this
        parent.children.forEach {
            if (it !is TextView) {
                return@forEach
            }
            it.setTextColor(color)
        }
        return this
    }

    /**
     * Every tag TextView gets its own copy of this Drawable.
     */
    fun setTagBackground(background: Drawable): HMUIItinerarySimilarityCardView {
        // Kept as the source for copies, so it is never attached to any tag itself.
        tagBackground = background
        val parent = findViewById<LinearLayout>(R.id.tagLayout) ?: return this
        parent.children.forEach {
            if (it !is TextView) {
                return@forEach
            }
            it.background = copyOf(background)
        }
        return this
    }

    private fun copyOf(drawable: Drawable): Drawable =
        drawable.constantState?.newDrawable(resources)?.mutate() ?: drawable

    /**
     * Applies to the tag row only; the tag setters above don't touch it.
     */
    fun setTagDivider(drawable: Drawable): HMUIItinerarySimilarityCardView {
        findViewById<LinearLayout>(R.id.tagLayout)?.setDividerDrawable(drawable)
        return this
    }

    /**
     * The unit text is not part of the state, so it survives every later setState call.
     */
    fun setUnitText(text: CharSequence): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.unit)?.text = text
        return this
    }

    /**
     * Same as setUnitText, but takes a string resource id.
     */
    fun setUnitTextRes(resId: Int): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.unit)?.setText(resId)
        return this
    }

    fun setUnitTypeface(typeface: Typeface): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.unit)?.setTypeface(typeface)
        return this
    }

    fun setUnitTextSize(size: Float): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.unit)?.setTextSize(size)
        return this
    }

    fun setUnitTextColor(color: Int): HMUIItinerarySimilarityCardView {
        findViewById<TextView>(R.id.unit)?.setTextColor(color)
        return this
    }

    fun reset(){

    }

    /**
     * 展示所需要的对象
     */
    data class HMUIItinerarySimilarityCardViewState(
        val title: String,
        val subTitle: String,
        val price: String,
        val tags: List<String> = listOf(),
        val itemClickListener: View.OnClickListener? = null,
        var topRightFlag: CharSequence? = ""
    )
}
