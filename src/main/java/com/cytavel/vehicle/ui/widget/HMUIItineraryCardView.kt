/*
 * A rounded card that shows a title, subtitle, two detail texts, an arrow, a right icon, a row of
 * tip chips, a left title icon and, below detailL, a vertical container of extra child views.
 * bindState stores an immutable snapshot of that content and redraws only when the new snapshot
 * differs, finishing with renderChildViews, which lazily creates and attaches the container.
 * showSimilarityCard, expandWithCard and collapse animate the same container's height and its
 * first child, and they rewrite the stored snapshot's childViews so it matches what is displayed.
 * The chainable setters restyle individual views directly and sit outside the snapshot.
 */
package com.cytavel.vehicle.ui.widget

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children

import com.cytavel.vehicle.ui.R
import com.cytavel.publicbundle.util.DensityUtils

/**
 * All three constructors run the same setup: inflate the layout into this view, apply 16dp padding
 * on every side, turn off clipToPadding so children may draw over the padding area, and set the
 * rounded background.
 */
class HMUIItineraryCardView: ConstraintLayout {
    constructor(context: Context) : super(context){
        LayoutInflater.from(context).inflate(R.layout.hmui_ltinerary_card_layout, this, true)
        clipToPadding = false
        DensityUtils.dp2px(context, 16).let {
            setPadding(it, it, it, it)
        }
        background = resources.getDrawable(R.drawable.hmui_shape_radius_8_solid_f5f8fa, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        LayoutInflater.from(context).inflate(R.layout.hmui_ltinerary_card_layout, this, true)
        clipToPadding = false
        DensityUtils.dp2px(context, 16).let {
            setPadding(it, it, it, it)
        }
        background = resources.getDrawable(R.drawable.hmui_shape_radius_8_solid_f5f8fa,null)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        LayoutInflater.from(context).inflate(R.layout.hmui_ltinerary_card_layout, this, true)
        clipToPadding = false
        DensityUtils.dp2px(context, 16).let {
            setPadding(it, it, it, it)
        }
        background = resources.getDrawable(R.drawable.hmui_shape_radius_8_solid_f5f8fa,null)
    }
    /**
     * Data-class equality compares every field, including the listeners and the list of child
     * views, so bindState treats a new listener instance or a different view list as a change and
     * redraws.
     */
    data class HMUIItineraryCardViewState(
        val title : CharSequence,
        val subTitle: CharSequence,
        val detailL: CharSequence,
        val detailR: CharSequence,
        val itemClickListener: OnClickListener? = null,
        val rightIconClickListener: OnClickListener? = null,
        val childViews: List<View> = emptyList(),
        val mainRightTags: List<CharSequence>? = null,
        val mainLeftTags: List<Drawable>? = null
    )
    /**
     * Last bound snapshot; it stays null until the first bindState, and expandWithCard and
     * collapse keep it null in that case because they copy it only through let.
     */
    private var state: HMUIItineraryCardViewState? = null

    /**
     * Created on first use by renderChildViews or showSimilarityCard and attached to this card
     * only once; the animation methods and applyAnimatedHeight all act on this one instance.
     */
    private var cardContainer : LinearLayout? = null
    private fun renderChildViews(state: HMUIItineraryCardViewState){
        if (state.childViews.isNotEmpty()){
            // Clears the previous state's children before new ones are added; on the first call
            // the container is still null and nothing is removed.
            cardContainer?.removeAllViews()
            cardContainer = cardContainer ?: LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                dividerDrawable = resources.getDrawable(R.drawable.hmui_divider_10dp,null)
            }
            cardContainer?.let {
                it.visibility = View.VISIBLE
                // The parent check keeps the container from being added to the card twice; it sits
                // under detailL, aligned to the parent's left, with a 10dp top margin.
                if (it.parent == null){
                    addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                        topToBottom = R.id.detailL
                        leftToLeft = LayoutParams.PARENT_ID
                        setMargins(0, DensityUtils.dp2px(context, 10), 0, 0)
                    })
                }

            }
            // Only views with no parent are added; a view still attached somewhere else is skipped
            // without an error.
            state.childViews.forEach { childView ->
                if (childView.parent == null){
                    // The choice is made per child: a similarity card turns a LayoutTransition on
                    // only when none is set, and every other case, including a similarity card
                    // when one is already set, clears it.
                    if (childView is HMUIItinerarySimilarityCardView && cardContainer?.layoutTransition == null){
                        cardContainer?.layoutTransition = LayoutTransition()
                    }else{
                        cardContainer?.layoutTransition = null
                    }
                    cardContainer?.addView(childView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                }

            }
        }else{
            // A container hidden here is made visible again by the expand and collapse paths or by
            // a later render with children.
            cardContainer?.visibility = View.GONE
            cardContainer?.removeAllViews()
        }
    }
    /**
     * Makes sure the container exists and is attached, then shows the given card with the expand
     * animation; nothing animates if the card already has a parent.
     */
    fun showSimilarityCard(view: HMUIItinerarySimilarityCardView){
        cardContainer?.removeAllViews()
        cardContainer = cardContainer ?: LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            dividerDrawable = resources.getDrawable(R.drawable.hmui_divider_10dp,null)
        }
        cardContainer?.let {
            if (it.parent == null){
                addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    topToBottom = R.id.detailL
                    leftToLeft = LayoutParams.PARENT_ID
                    setMargins(0, DensityUtils.dp2px(context, 10), 0, 0)
                })
            }

        }
        if (view.parent == null){
            // Wrapping the expansion in a Runnable lets it either run now or be passed to collapse
            // as its completion callback.
            val expand = Runnable {
                expandWithCard(view)
            }
            if (cardContainer?.childCount != 0){
                expand.let {
                    collapse(it)
                }
            }else{
                expand.run()
            }



        }
    }
    private fun expandWithCard(childView: HMUIItinerarySimilarityCardView) {


        // The stored snapshot now lists only this card as its child, so a later bindState carrying
        // the same content compares equal and does not re-render the container.
        state = state?.let {
            HMUIItineraryCardViewState(
                title = it.title,
                subTitle = it.subTitle,
                detailL = it.detailL,
                detailR = it.detailR,
                itemClickListener = it.itemClickListener,
                rightIconClickListener = it.rightIconClickListener,
                childViews = listOf(childView),
                mainRightTags = it.mainRightTags,
                mainLeftTags = it.mainLeftTags
            )
        }
        // Zero is an UNSPECIFIED measure spec for both axes, so measuredHeight becomes the card's
        // natural height, which is the target of the height animation.
        childView.measure(0, 0)
        cardContainer!!.visibility = View.VISIBLE
        // The container's height grows from 0 to that height over 300ms while it is still empty;
        // for example, with a measured height of 240px the height steps from 0 to 240. The card
        // itself is added only when this ends.
        val anim: ValueAnimator = ValueAnimator.ofInt(0, childView.measuredHeight)
        anim.duration = 300
        anim.addUpdateListener{
            applyAnimatedHeight(it)
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationCancel(animation: Animator) {
                // On cancel the height goes back to WRAP_CONTENT and the card is added at once,
                // without the slide and fade.
                cardContainer?.layoutParams?.height = LayoutParams.WRAP_CONTENT
                if (childView.parent == null){
                    cardContainer?.addView(childView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
                }

            }
            override fun onAnimationEnd(animation: Animator) {
                // Returning to WRAP_CONTENT lets the container follow later changes in content
                // size instead of keeping the animated pixel height.
                cardContainer?.layoutParams?.height = LayoutParams.WRAP_CONTENT
                if (childView.parent == null) {
                    cardContainer?.addView(childView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

                    // The entrance runs a slide down from 20dp above to its place and a
                    // transitionAlpha fade from 0 to 1, both over 300ms and started together.
                    val slideAnimator = ObjectAnimator.ofFloat(
                        childView,
                        "translationY",
                        DensityUtils.dp2px(context, 20) * -1f,
                        0f
                    )
                    slideAnimator.duration = 300
                    slideAnimator.start()
                    val fadeAnimator = ObjectAnimator.ofFloat(
                        childView,
                        "transitionAlpha",
                        0f,
                        1f
                    )
                    fadeAnimator.duration = 300
                    fadeAnimator.start()

                }

            }

            override fun onAnimationRepeat(animation: Animator) {}
        })
        anim.start()
    }

    /**
     * Removes the displayed child in two phases: a slide up with a fade out, then a height shrink
     * to zero, and after that clears and hides the container and runs the optional callback. When
     * the container is empty or was never created, nothing animates and the callback is not run.
     */
    fun collapse(runnable: Runnable? = null){
        if (cardContainer?.childCount == 0)return
        // The snapshot's childViews is emptied so the stored state matches the collapsed display.
        this.state = state?.let {
            HMUIItineraryCardViewState(
                title = it.title,
                subTitle = it.subTitle,
                detailL = it.detailL,
                detailR = it.detailR,
                itemClickListener = it.itemClickListener,
                rightIconClickListener = it.rightIconClickListener,
                childViews = emptyList(),
                mainRightTags = it.mainRightTags,
                mainLeftTags = it.mainLeftTags
            )
        }
        // The container is forced visible so the exit animation can be seen even if the container
        // was hidden before.
        cardContainer?.visibility = View.VISIBLE
        // Only the first child is animated; any other children stay until removeAllViews runs at
        // the end.
        cardContainer?.getChildAt(0)?.let {
            val slideAnimator = ObjectAnimator.ofFloat(
                it,
                "translationY",
                0f,
                DensityUtils.dp2px(context, 20) * -1f
            )
            slideAnimator.duration = 300
            slideAnimator.start()
            // The listener goes on the fade alone; the slide has the same 300ms duration, so both
            // finish together.
            val fadeAnimator = ObjectAnimator.ofFloat(
                it,
                "transitionAlpha",
                1f,
                0f
            )
            fadeAnimator.duration = 300
            fadeAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}

                // A cancelled fade skips the height shrink and goes straight to the final cleanup
                // and callback.
                override fun onAnimationCancel(animation: Animator) {
                    cardContainer!!.removeAllViews()
                    cardContainer!!.visibility = View.GONE
                    cardContainer!!.layoutParams.height = LayoutParams.WRAP_CONTENT
                    runnable?.run()
                }
                override fun onAnimationEnd(animation: Animator) {

                    // Second phase: the height shrinks from its current pixel value to 0 over
                    // 300ms, for example from 240 to 0.
                    val anim: ValueAnimator = ValueAnimator.ofInt(cardContainer!!.height, 0)
                    anim.duration = 300
                    anim.addUpdateListener {
                        applyAnimatedHeight(it)
                    }
                    // clears and hides the container once it has shrunk, then runs the pending action
                    anim.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}

                        // The end case hands off to the cancel handler, so both ways of finishing
                        // share one cleanup path.
                        override fun onAnimationEnd(animation: Animator) {
                            onAnimationCancel(animation)
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            cardContainer!!.removeAllViews()
                            cardContainer!!.visibility = View.GONE
                            // The height goes back to WRAP_CONTENT after shrinking, so a later
                            // expand or render is not left at a zero height.
                            cardContainer!!.layoutParams.height = LayoutParams.WRAP_CONTENT
                            runnable?.run()
                        }

                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    anim.start()


                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            fadeAnimator.start()
        }
    }


    /**
     * Only sets visibility, with null or empty text giving GONE; bindState assigns the text itself
     * afterwards.
     */
    private fun setTextOrGone(v:TextView?, text:CharSequence?){
        v?.visibility = if (TextUtils.isEmpty(text)) GONE else View.VISIBLE
    }

    fun bindState(state: HMUIItineraryCardViewState) {
        // With unchanged content the whole bind is skipped. Listener lambdas built anew on each
        // call are unequal, though, so they always count as a change.
        if (this.state != state){
            this.state = state
            state.apply {
                setTextOrGone(findViewById(R.id.title), this.title)
                setTextOrGone(findViewById(R.id.subTitle), this.subTitle)
                setTextOrGone(findViewById(R.id.detailL), this.detailL)
                setTextOrGone(findViewById(R.id.detailR), this.detailR)
                // The dividing line depends on the visibility set just above, so it appears only
                // when both detailL and detailR have text.
                findViewById<ImageView>(R.id.dividingLine)?.let {
                    var detailLVisible = findViewById<TextView>(R.id.detailL)?.visibility == VISIBLE
                    var detailRVisible = findViewById<TextView>(R.id.detailR)?.visibility == VISIBLE
                    it.visibility = if (detailLVisible && detailRVisible) VISIBLE else GONE
                }
                findViewById<TextView>(R.id.title)?.text = state.title
                findViewById<TextView>(R.id.subTitle)?.text = state.subTitle
                findViewById<TextView>(R.id.detailL)?.text = state.detailL
                findViewById<TextView>(R.id.detailR)?.text = state.detailR
                this@HMUIItineraryCardView.setOnClickListener(state.itemClickListener)
                // The arrow appears only when the whole card has a click listener.
                findViewById<ImageView>(R.id.arrow)?.let {
                    it.visibility = if (state.itemClickListener == null) GONE else VISIBLE
                }
                findViewById<ImageView>(R.id.rightIcon)?.setOnClickListener(state.rightIconClickListener)
                //reset
                findViewById<TextView>(R.id.title)?.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0)
                findViewById<LinearLayout>(R.id.tipsLayout)?.visibility = GONE
                // A null tag list leaves the tips hidden and the title without a marker. An empty
                // list shows a small dot drawable at the end of the title instead of chips. A
                // non-empty list shows one chip per entry.
                state.mainRightTags?.let { rightTags ->
                    if (rightTags.isEmpty()) {
                        findViewById<TextView>(R.id.title)?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.hmui_shape_ff4733_point_6dp, 0)
                    } else {
                        // Update right tags only if they've changed
                        val currentRightTags = findViewById<LinearLayout>(R.id.tipsLayout)?.tag
                        if (currentRightTags != rightTags) {
                            findViewById<LinearLayout>(R.id.tipsLayout)?.let { layout ->
                                layout.removeAllViews()
                                // findViewById also matches the view it is called on, so this sets
                                // the tag on the tips layout itself.
                                layout.findViewById<LinearLayout>(R.id.tipsLayout)?.tag = rightTags
                                layout.visibility = VISIBLE
                                rightTags.forEach {
                                    // Each chip is an 11sp TextView with 4dp horizontal and 1dp
                                    // vertical padding and a rounded background; later setTips
                                    // calls restyle only chips that exist at that moment.
                                    val tv = TextView(layout.context)
                                    tv.text = it
                                    tv.textSize = 11f
                                    tv.setTextColor(Color.parseColor("#FFFF4733"))
                                    tv.setPadding(DensityUtils.dp2px(context, 4),DensityUtils.dp2px(context, 1),DensityUtils.dp2px(context, 4),DensityUtils.dp2px(context, 1))
                                    tv.background = tv.resources.getDrawable(R.drawable.hmui_shape_fff0f0_radius_4, null)
                                    layout.addView(tv, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
                                }
                            }
                        } else {
                            // Tags are the same, just make the layout visible
                            findViewById<LinearLayout>(R.id.tipsLayout)?.visibility = VISIBLE
                        }
                    }
                }
                // Only the first drawable of mainLeftTags is shown, and any further entries are
                // ignored; a null or empty list hides the icon.
                if (state.mainLeftTags != null && state.mainLeftTags.isNotEmpty()){
                    findViewById<ImageView>(R.id.leftTitleIcon)?.visibility = VISIBLE
                    findViewById<ImageView>(R.id.leftTitleIcon)?.setImageDrawable(state.mainLeftTags[0])
                }else{
                    findViewById<ImageView>(R.id.leftTitleIcon)?.visibility = GONE
                }
                // Child views are rendered last, after all the header views are up to date.
                renderChildViews(state)


            }


        }

    }
    /**
     * These chainable setters change the views directly and are not stored in the snapshot, so a
     * later bindState does not undo them.
     */
    fun setArrowDrawable(arrowD: Drawable): HMUIItineraryCardView {
        findViewById<ImageView>(R.id.arrow)?.setImageDrawable(arrowD)
        return this
    }
    fun setRightIconDrawable(src : Drawable): HMUIItineraryCardView {
        findViewById<ImageView>(R.id.rightIcon)?.setImageDrawable(src)
        return this
    }

    fun setRightIconVisibility(visibility: Int): HMUIItineraryCardView {
        findViewById<ImageView>(R.id.rightIcon)?.visibility = visibility
        return this
    }

    fun setDetailRTypeface(typeface: Typeface): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailR)?.typeface = typeface
        return this
    }
    fun setDetailRTextSize(textSize: Float): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailR)?.textSize = textSize
        return this
    }

    fun setDetailRTextColor(color: Int): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailR)?.setTextColor(color)
        return this
    }

    fun setDetailLTypeface(typeface: Typeface): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailL)?.typeface = typeface
        return this
    }
    fun setDetailLTextSize(textSize: Float): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailL)?.textSize = textSize
        return this
    }

    fun setDetailLTextColor(color: Int): HMUIItineraryCardView {
        findViewById<TextView>(R.id.detailL)?.setTextColor(color)
        return this
    }

    fun setSubTitleTypeface(typeface: Typeface): HMUIItineraryCardView {
        findViewById<TextView>(R.id.subTitle)?.typeface = typeface
        return this
    }
    fun setSubTitleTextSize(textSize: Float): HMUIItineraryCardView {
        findViewById<TextView>(R.id.subTitle)?.textSize = textSize
        return this
    }

    fun setSubTitleTextColor(color: Int): HMUIItineraryCardView {
        findViewById<TextView>(R.id.subTitle)?.setTextColor(color)
        return this
    }
    fun setTitleTypeface(typeface: Typeface): HMUIItineraryCardView {
        findViewById<TextView>(R.id.title)?.typeface = typeface
        return this
    }
    fun setTitleTextSize(textSize: Float): HMUIItineraryCardView {
        findViewById<TextView>(R.id.title)?.textSize = textSize
        return this
    }
    fun setTitleTextColor(color: Int): HMUIItineraryCardView {
        findViewById<TextView>(R.id.title)?.setTextColor(color)
        return this
    }

    /**
     * The tip setters act only on the chips that exist now. Chips rebuilt later because the tag
     * list changed get the default styling again.
     */
    fun setTipsTypeface(typeface: Typeface): HMUIItineraryCardView {
        findViewById<LinearLayout>(R.id.tipsLayout)?.children?.forEach {
            (it as? TextView)?.typeface = typeface
        }
        return this
    }

    fun setTipsBackground(drawable : Drawable): HMUIItineraryCardView {
        findViewById<LinearLayout>(R.id.tipsLayout)?.children?.forEach {
            (it as? TextView)?.background = drawable
        }
        return this
    }

    fun setTipsTextSize(textSize: Float): HMUIItineraryCardView {
        findViewById<LinearLayout>(R.id.tipsLayout)?.children?.forEach {
            (it as? TextView)?.textSize = textSize
        }
        return this
    }

    fun setTipsTextColor(color: Int): HMUIItineraryCardView {
        findViewById<LinearLayout>(R.id.tipsLayout)?.children?.forEach {
            (it as? TextView)?.setTextColor(color)
        }

        return this
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // After the normal measure, detailL is limited to half of what is left of flagSpace once
        // the divider is taken off; for example, (600 − 2) / 2 = 299px. The new limit applies when
        // detailL is measured again.
        if (findViewById<Space>(R.id.flagSpace) != null && findViewById<ImageView>(R.id.dividingLine)!=null){
            findViewById<TextView>(R.id.detailL).maxWidth =(findViewById<Space>(R.id.flagSpace).measuredWidth - findViewById<ImageView>(R.id.dividingLine).measuredWidth)/2
        }
    }
    fun onReset() {

    }

    /**
     * Values that are not Int are ignored. Assigning layoutParams back to itself makes the
     * container lay out again at the new height. It relies on the container already existing,
     * which holds because every animation that calls this starts after the container is created.
     */
    private fun applyAnimatedHeight(anim: ValueAnimator) {
        val value: Int = anim.animatedValue as? Int ?: return
        cardContainer!!.layoutParams.height = value
        cardContainer!!.layoutParams = cardContainer!!.layoutParams
    }
}
