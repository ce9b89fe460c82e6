/*
 * Shows a row of titled tabs above a content area and swaps the content area's child views to
 * match the selected tab. Callers build a HMUITrafficFlexContainerViewState of (title, views)
 * pairs and pass it to setState. setState rebuilds the tabs only when the titles change and then
 * selects a tab; TabLayout's selection callbacks reach onTabSelected, which renders that tab's
 * views and notifies the listener. The content area is filled directly the first time and
 * afterwards updated through a DiffUtil pass with a LayoutTransition, so views shared between tabs
 * stay in place. The fluent setters store styling for tabs built later and also apply it to tabs
 * already shown.
 */
package com.cytavel.vehicle.ui.widget

import android.animation.LayoutTransition
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.NonNull
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import com.google.android.material.tabs.TabLayout
import com.cytavel.vehicle.ui.R
import kotlin.math.max
import kotlin.math.min

class HMUITrafficFlexContainerView : FrameLayout, TabLayout.OnTabSelectedListener {

    /**
     * Outer horizontal padding for the first and last tab; it also sets the indicator's inset, and
     * onMeasure widens topLayout by twice this value.
     */
    private var edgePadding = 0

    /**
     * Content for setState, one (title, views) pair per tab. As a data class, its equality covers
     * the index, every view list and the listener. onTabSelected writes selectedIndex back into
     * the object that was passed in, so passing that same object again compares equal and setState
     * does nothing.
     */
    data class HMUITrafficFlexContainerViewState(
            var selectedIndex: Int = 0,
            val components: List<Pair<String, List<View>>> = listOf(),
            val selectedListener: OnComponentSelectedListener? = null)

    /**
     * Selection indicator that stretches its bounds by inset on both sides, so it also covers the
     * edge padding added to the first and last tab.
     */
    class TabIndicatorDrawable(layers: Array<Drawable>, val anchor: View? = null)
        :LayerDrawable(layers){

        var inset = 0

        override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
            // Left is clamped at 0, and right at the anchor's width (or at right + inset without
            // an anchor). With inset 16 and anchor width 300, bounds 0..100 become 0..116 and
            // bounds 200..300 become 184..300.
            super.setBounds(max(0, left - inset), top, min(if (anchor == null) right + inset else anchor.width, right + inset), bottom)
        }


    }

    /**
     * Called from onTabSelected each time a tab is selected or reselected; not called when content
     * is shown without tabs, that is with one component or none.
     */
    interface OnComponentSelectedListener {
        fun onComponentSelected(view: HMUITrafficFlexContainerView, index: Int, component: Pair<String, List<View>>)
    }

    /**
     * Null until the first setState, and nulled again while tabs are rebuilt; onTabSelected does
     * nothing while it is null.
     */
    private var currentState: HMUITrafficFlexContainerViewState? = null
    /**
     * Null until setTextColors is called; renderTabs colors new tab views only when it is set,
     * otherwise they keep the TextView's own default color.
     */
    private var textColors: ColorStateList? = null

    /**
     * Sizes are in sp. New tabs start at the unselected size, and onTabSelected and
     * onTabUnselected switch between the two.
     */
    private var selectedTextSize = 18f
    private var unselectedTextSize = 14f

    private var tabTopPadding: Int = 0
    private var tabBottomPadding: Int = 0

    private var selectedTypeface: Typeface = Typeface.DEFAULT_BOLD
    private var unselectedTypeface: Typeface = Typeface.DEFAULT

    /**
     * Restyles existing custom tab views by their selection state. Tabs built later by renderTabs
     * get a typeface only when onTabSelected or onTabUnselected runs for them.
     */
    fun setSelectedTypeface(@NonNull typeface: Typeface) = apply {
        selectedTypeface = typeface
        val count = findViewById<TabLayout>(R.id.topTabLayout)?.tabCount ?: 0
        if (count > 0) {
            (0 until count).forEach {
                findViewById<TabLayout>(R.id.topTabLayout)?.getTabAt(it)?.let { tab ->
                    (tab.customView as? TextView)?.let { text ->
                        text.typeface = if (tab.isSelected) selectedTypeface else unselectedTypeface
                    }
                }
            }
        }
    }

    fun setUnselectedTypeface(@NonNull typeface: Typeface) = apply {
        unselectedTypeface = typeface
        val count = findViewById<TabLayout>(R.id.topTabLayout)?.tabCount ?: 0
        if (count > 0) {
            (0 until count).forEach {
                findViewById<TabLayout>(R.id.topTabLayout)?.getTabAt(it)?.let { tab ->
                    (tab.customView as? TextView)?.let { text ->
                        text.typeface = if (tab.isSelected) selectedTypeface else unselectedTypeface
                    }
                }
            }
        }
    }

    /**
     * The one-argument setTextSize is in sp, the same unit that renderTabs and the selection
     * callbacks use.
     */
    fun setSelectedTextSize(dp: Float) = apply {
        selectedTextSize = dp
        val count = findViewById<TabLayout>(R.id.topTabLayout)?.tabCount ?: 0
        if (count > 0) {
            (0 until count).forEach {
                findViewById<TabLayout>(R.id.topTabLayout)?.getTabAt(it)?.let { tab ->
                    (tab.customView as? TextView)?.let { text ->
                        text.setTextSize(if (tab.isSelected) selectedTextSize else unselectedTextSize)
                    }
                }
            }
        }
    }

    fun setUnselectedTextSize(dp: Float) = apply {
        unselectedTextSize = dp
        val count = findViewById<TabLayout>(R.id.topTabLayout)?.tabCount ?: 0
        if (count > 0) {
            (0 until count).forEach {
                findViewById<TabLayout>(R.id.topTabLayout)?.getTabAt(it)?.let { tab ->
                    (tab.customView as? TextView)?.let { text ->
                        text.setTextSize(if (tab.isSelected) selectedTextSize else unselectedTextSize)
                    }
                }
            }
        }
    }

    /**
     * Colors go both to the TabLayout and to each existing custom TextView, and are kept for tabs
     * that renderTabs builds later.
     */
    fun setTextColors(colors: ColorStateList) = apply {
        textColors = colors
        val count = findViewById<TabLayout>(R.id.topTabLayout)?.tabCount ?: 0
        if (count > 0) {
            (0 until count).forEach {
                findViewById<TabLayout>(R.id.topTabLayout)?.setTabTextColors(colors)
                (findViewById<TabLayout>(R.id.topTabLayout)?.getTabAt(it)?.customView as? TextView)?.setTextColor(colors)
            }
        }
    }

    fun setTabIndicatorRes(@DrawableRes res: Int) = apply {
        setTabIndicator(resources.getDrawable(res, null))
    }


    /**
     * Wraps the drawable in a TabIndicatorDrawable anchored to the TabLayout, so its right edge is
     * clamped to the tab row, and seeds its inset from the current edgePadding.
     */
    fun setTabIndicator(@NonNull tabSelectedIndicator: Drawable) = apply {
        findViewById<TabLayout>(R.id.topTabLayout)?.setSelectedTabIndicator(TabIndicatorDrawable(arrayOf(tabSelectedIndicator), findViewById(R.id.topTabLayout)).apply {
            inset = edgePadding
        })
    }

    /**
     * Stored for tabs built later. For tabs already shown, only the top and bottom padding change,
     * keeping any horizontal padding that setEdgePadding set.
     */
    fun setTabVerticalPadding(top: Int = 0, bottom: Int = 0) {
        tabBottomPadding = bottom
        tabTopPadding = top

        val count = findViewById<TabLayout>(R.id.topTabLayout)?.tabCount ?: 0
        if (count > 0) {
            (0 until count).forEach {
                (findViewById<TabLayout>(R.id.topTabLayout)?.getTabAt(it)?.customView as? TextView)?.let { text ->
                    text.setPadding(text.paddingLeft, tabTopPadding, text.paddingRight, tabBottomPadding)
                }
            }
        }
    }

    fun setTabIndicatorColor(@ColorInt color: Int) = apply {
        findViewById<TabLayout>(R.id.topTabLayout)?.setSelectedTabIndicatorColor(color)
    }

    /**
     * These setters act on the LayoutTransition attached to bottomContentLayout at call time.
     * renderBottomContent clears that transition before a first fill and attaches a fresh one
     * before each animated update, so those later transitions don't keep these durations.
     */
    fun setBottomContentEnterDuration(duration: Long) = apply {
        (findViewById<LinearLayout>(R.id.bottomContentLayout)?.layoutTransition)?.apply {
            setDuration(LayoutTransition.CHANGE_APPEARING, duration)
            setDuration(LayoutTransition.CHANGE_DISAPPEARING, duration)
        }
    }

    fun setBottomContentExitDuration(duration: Long) = apply {
        (findViewById<LinearLayout>(R.id.bottomContentLayout)?.layoutTransition)?.apply {
            setDuration(LayoutTransition.APPEARING, duration)
            setDuration(LayoutTransition.DISAPPEARING, duration)
        }
    }

    /**
     * Takes effect only when the layout's params are FrameLayout.LayoutParams; reassigning
     * layoutParams makes the view lay out again.
     */
    fun setBottomContentTopMargin(topMargin: Int) {
        findViewById<LinearLayout>(R.id.bottomContentLayout)?.layoutParams?.apply {
            (this as? FrameLayout.LayoutParams)?.topMargin = topMargin
            findViewById<LinearLayout>(R.id.bottomContentLayout)?.layoutParams = this
        }
    }

    fun setTopTabHeight(height: Int) {
        findViewById<TabLayout>(R.id.topTabLayout)?.layoutParams?.apply {
            (this as? FrameLayout.LayoutParams)?.height = height
            findViewById<TabLayout>(R.id.topTabLayout)?.layoutParams = this
        }
    }

    /**
     * All three constructors do the same setup: inflate the shared layout, listen for tab
     * selection, stretch the indicator to the tab height, give selected and unselected tabs the
     * same text color, and turn off the ripple.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.hmui_traffic_flex_container_layout, this)
        (findViewById<TabLayout>(R.id.topTabLayout))?.addOnTabSelectedListener(this)
        (findViewById<TabLayout>(R.id.topTabLayout))?.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_STRETCH)
        (findViewById<TabLayout>(R.id.topTabLayout))?.setTabTextColors(Color.parseColor("#242629"), Color.parseColor("#242629"))
        (findViewById<TabLayout>(R.id.topTabLayout))?.setTabRippleColor(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.hmui_traffic_flex_container_layout, this)
        (findViewById<TabLayout>(R.id.topTabLayout))?.addOnTabSelectedListener(this)
        (findViewById<TabLayout>(R.id.topTabLayout))?.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_STRETCH)
        (findViewById<TabLayout>(R.id.topTabLayout))?.setTabTextColors(Color.parseColor("#242629"), Color.parseColor("#242629"))
        (findViewById<TabLayout>(R.id.topTabLayout))?.setTabRippleColor(null)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.hmui_traffic_flex_container_layout, this)
        (findViewById<TabLayout>(R.id.topTabLayout))?.addOnTabSelectedListener(this)
        (findViewById<TabLayout>(R.id.topTabLayout))?.setSelectedTabIndicatorGravity(TabLayout.INDICATOR_GRAVITY_STRETCH)
        (findViewById<TabLayout>(R.id.topTabLayout))?.setTabTextColors(Color.parseColor("#242629"), Color.parseColor("#242629"))
        (findViewById<TabLayout>(R.id.topTabLayout))?.setTabRippleColor(null)
    }

    private fun renderTabs(state: HMUITrafficFlexContainerViewState) {
        // Removing every tab first means a rebuild never keeps stale titles. With one component or
        // none, the row is hidden and no tabs exist, so getTabAt in setState returns null and
        // nothing is selected.
        findViewById<TabLayout>(R.id.topTabLayout)?.removeAllTabs()
        if (state.components.size > 1) {
            findViewById<TabLayout>(R.id.topTabLayout)?.visibility = View.VISIBLE
            state.components.forEach {
                findViewById<TabLayout>(R.id.topTabLayout)?.newTab()?.also { tab ->
                    tab.text = it.first
                    // Each tab gets its own TextView so that size, typeface and padding can change
                    // with selection; it starts at the unselected size.
                    tab.customView = TextView(context).apply {
                        gravity = Gravity.CENTER
                        text = it.first
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, unselectedTextSize)
                        textColors?.apply {
                            setTextColor(this)
                        }
                        setPadding(0, tabTopPadding, 0, tabBottomPadding)
                    }
                    findViewById<TabLayout>(R.id.topTabLayout)?.addTab(tab)
                }
                // Runs after each added tab, so the outer padding and the indicator inset follow
                // whichever tabs are first and last at that point.
                setEdgePadding(edgePadding)
            }
        } else {
            findViewById<TabLayout>(R.id.topTabLayout)?.visibility = View.GONE
        }
    }

    /**
     * Shows the views of components[index]; callers pass an index inside the list.
     */
    private fun renderBottomContent(state: HMUITrafficFlexContainerViewState, index: Int = 0) {
        if (state.components.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.bottomContentLayout)?.visibility = View.VISIBLE
            val childCount = findViewById<LinearLayout>(R.id.bottomContentLayout)?.childCount
                    ?: 0
            // First fill adds views without animation, and skips any view that already has a
            // parent instead of adding it a second time.
            if (childCount == 0) {
                findViewById<LinearLayout>(R.id.bottomContentLayout)?.layoutTransition = null
                state.components[index].second.forEach {
                    if (it.parent == null) {
                        findViewById<LinearLayout>(R.id.bottomContentLayout)?.addView(it, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    }
                }
            } else {
                //存在child，采用局部刷新动画
                val newViews: MutableList<View> = ArrayList(state.components[index].second.size)
                newViews.addAll(state.components[index].second)
                val currentViews: MutableList<View> = ArrayList(childCount)
                (0 until childCount).forEach {
                    // Snapshot of the current children in order, compared below with the wanted
                    // list.
                    currentViews.add(requireNotNull(findViewById<LinearLayout>(R.id.bottomContentLayout)?.getChildAt(it)))
                }
                // List equality compares element by element, so the same View instances in the
                // same order mean nothing is changed or animated.
                if (newViews != currentViews) {
                    //数据发生变化时才进行添加与刷新
                    findViewById<LinearLayout>(R.id.bottomContentLayout)?.layoutTransition = LayoutTransition()
                    DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                        override fun getOldListSize(): Int {
                            return currentViews.size
                        }

                        override fun getNewListSize(): Int {
                            return newViews.size
                        }

                        // Items match only when they are the same View instance, since View keeps
                        // Object's equality. areContentsTheSame therefore gives the same answer,
                        // and onChanged has nothing to update.
                        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                            return currentViews[oldItemPosition] == newViews[newItemPosition]
                        }

                        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                            return currentViews[oldItemPosition] == newViews[newItemPosition]
                        }
                    }).dispatchUpdatesTo(object : ListUpdateCallback {
                        override fun onInserted(position: Int, count: Int) {
                            val layout = findViewById<LinearLayout>(R.id.bottomContentLayout)
                            // DiffUtil dispatches updates from the end of the list backwards, so
                            // the children after position already match the tail of newViews.
                            val start = newViews.size - ((layout?.childCount ?: 0) - position) - count
                            for (i in 0 until count) {
                                layout?.addView(newViews[start + i], position + i)
                            }
                        }

                        override fun onRemoved(position: Int, count: Int) {
                            // Works on the live children, whose positions match DiffUtil's because
                            // each update is applied as soon as it is dispatched.
                            findViewById<LinearLayout>(R.id.bottomContentLayout)?.removeViews(position, count)
                        }

                        override fun onMoved(fromPosition: Int, toPosition: Int) {

                        }

                        override fun onChanged(position: Int, count: Int, payload: Any?) {

                        }

                    })
                }

            }
        } else {
            findViewById<LinearLayout>(R.id.bottomContentLayout)?.visibility = View.GONE
        }
    }

    fun setState(state: HMUITrafficFlexContainerViewState) {
        if (currentState != state) {
            // Tabs are rebuilt only on the first call or when the titles differ. A state with the
            // same titles but new views keeps the tabs and only reselects one.
            val needRenderTabs = currentState?.run {
                components.map { it.first } != state.components.map { it.first }
            } ?: kotlin.run {
                true
            }
            if (needRenderTabs) {
                // The first added tab selects itself. With no current state that selection renders
                // nothing, so neither the old state nor the new one is used before the select()
                // below.
                currentState = null
                renderTabs(state)
            }
            currentState = state
            // An index past the end selects nothing, and a negative index makes getTabAt return
            // null, so tab 0 is selected instead. Selecting a tab that is already selected goes
            // through onTabReselected, which still renders the content.
            if (state.selectedIndex < state.components.size) {
                val selectedTab = findViewById<TabLayout>(R.id.topTabLayout)?.getTabAt(state.selectedIndex)
                        ?: findViewById<TabLayout>(R.id.topTabLayout)?.getTabAt(0)
                selectedTab?.select()
            }
            // Without tabs, the bottom content is rendered directly.
            if (state.components.size <= 1) {
                // Index 0 is used here, the only component when one exists; with none,
                // renderBottomContent hides the content area.
                renderBottomContent(state)
            }
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        currentState?.also { now ->
            val index = tab?.position ?: (0 % now.components.size)
            // Content and the stored index are updated before the listener is called, so the
            // listener runs with the new views already in place.
            renderBottomContent(now, index)
            currentState?.selectedIndex = index
            currentState?.selectedListener?.onComponentSelected(this, index, now.components[index])
        }
        (tab?.customView as? TextView)?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedTextSize)
            typeface = selectedTypeface
        }
    }

    /**
     * Pads the outer side of the first and last tab only when there are at least two tabs, then
     * widens the indicator by the same amount and redraws.
     */
    fun setEdgePadding(padding: Int) {
        edgePadding = padding
        //加上两侧padding2
        val count = findViewById<TabLayout>(R.id.topTabLayout)?.tabCount ?: 0
        if (count > 1) {
            (findViewById<TabLayout>(R.id.topTabLayout)?.getTabAt(0)?.customView as? TextView)?.apply {
                setPadding(edgePadding, paddingTop, paddingRight, paddingBottom )
            }

            (findViewById<TabLayout>(R.id.topTabLayout)?.getTabAt(count-1)?.customView as? TextView)?.apply {
                setPadding(paddingLeft, paddingTop, edgePadding, paddingBottom )
            }
        }
        (findViewById<TabLayout>(R.id.topTabLayout)?.tabSelectedIndicator as? TabIndicatorDrawable)?.inset = edgePadding

        invalidate()
    }


    /**
     * Runs after super.onMeasure has measured the children, and the params are changed in place
     * without a new layout request. topLayout therefore gets the new width only when it is
     * measured again.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        findViewById<FrameLayout>(R.id.topLayout)?.layoutParams?.apply {
            width = measuredWidth + edgePadding * 2
        }
    }

    fun setBottomContentBackground(background: Drawable) {
        findViewById<LinearLayout>(R.id.bottomContentLayout)?.setBackground(background)
    }

    /**
     * Restores the unselected size and typeface, undoing what onTabSelected applied.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        (tab?.customView as? TextView)?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, unselectedTextSize)
            typeface = unselectedTypeface
        }
    }

    /**
     * Re-running onTabSelected lets setState render content and notify the listener again even
     * when the tab is already selected.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        onTabSelected(tab)
    }

    fun release(){

    }
}
