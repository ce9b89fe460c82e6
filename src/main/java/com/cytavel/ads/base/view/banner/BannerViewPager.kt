/*
 * Shows a list of ad creatives as a looping, auto-advancing pager built on ViewPager, reports page
 * exposure, and lets feedback remove or replace creatives. setPages stores the data and pads it
 * with copy pages at both ends (pageCount = items + extraPageCount); BannerAdapter maps each pager
 * index back to a data index through toRealPosition, and the page-change listener jumps off the
 * copy pages without animation when scrolling stops. Auto rolling is a self-reposting runnable
 * that startRoll and stopRoll schedule and cancel in response to touch, window focus, visibility
 * and parent scroll state. Several private ViewPager fields and methods are reached by reflection
 * to change the scroller, the transformer drawing order, fling snapping and the first-layout flag.
 * Exposure reports go to the page change listener with timing derived from startTime, pausedTime
 * and accumulatedShowTime.
 */
package com.cytavel.ads.base.view.banner

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Scroller
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cytavel.ads.R
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.IReleasable
import com.cytavel.ads.base.OnCellClickListener
import com.cytavel.ads.base.view.banner.indicator.Indicator
import com.cytavel.ads.base.view.banner.transformer.HorizontalPageTransformer
import com.cytavel.ads.base.view.banner.transformer.VerticalPageTransformer
import com.cytavel.ads.base.view.helper.NestedScrollViewScrollListenerHelper
import com.cytavel.ads.base.view.helper.RecyclerViewScrollListenerHelper
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.ClickListener
import com.cytavel.ads.library_ads_base.ui.ViewUtils
import com.cytavel.ads.feedback.FeedbackPresenter
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.holder.HolderCreator
import com.cytavel.ads.util.ExposureChecker
import com.cytavel.ads.widget.CreativeDisplay
import com.cytavel.ads.widget.banner.HBBannerAdView
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.ads.widget.insert.HBInsertAdView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Acts as its own FeedbackPresenter and CreativeDisplay, and passes itself twice to holderCreator
 * when creating and binding templates.
 */
@Suppress("UNUSED_PARAMETER")
class BannerViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs), IReleasable, FeedbackPresenter, CreativeDisplay {

    /**
     * Left-hand page index from the last onPageScrolled call; snapToPage compares it with
     * currentItem to tell which way the drag went.
     */
    private var currentPosition: Int = 0
    /**
     * Fraction 0..1 of the scroll past currentPosition; the snapToPage thresholds and
     * pauseAutoRoll read it.
     */
    private var positionOffset: Float = 0f
    /**
     * setupAdapter sets this to dataCount > 1, so a single page can't be dragged; both touch
     * handlers return false while it is off.
     */
    private var userScrollEnabled = true//是否可以手动滑动
    /**
     * Cleared by setFirstLayoutToField and set by the first onAttachedToWindow; while true, a
     * later attach resets ViewPager's private mFirstLayout instead of restarting startTime.
     */
    private var firstLayout = false
    private var overlapStyle = false
    /**
     * Sorted distances of children from the pager centre, with childIndexMap mapping each distance
     * to a child index; setOverlapStyle makes both non-null exactly when overlapStyle is true.
     */
    private var childDrawingOrders: MutableList<Int>? = null
    private var childIndexMap: SparseIntArray? = null
    /**
     * Real items only, without loop copies; its size equals dataCount after updateData.
     */
    private val dataList = ArrayList<Any>()
    /**
     * Supplies backup creatives, and its creative list is kept in step when feedback removes or
     * replaces an item.
     */
    private var adSourcesBean: HBAdSourcesBean? = null
    private var indicatorVisible = true
    /**
     * Receives cell clicks from every page and onPageReport exposure events.
     */
    private var pageChangeListener: OnBannerPageChangeListener? = null
    /**
     * closeFeedback picks its error call by the runtime type of this container.
     */
    var parentContainer: BaseAdView? = null
    /**
     * Assigning this directly skips the transformer swap that withOrientation performs.
     */
    var mOrientation = ORIENTATION_HORIZONTAL

    private var autoTurningTime = DEFAULT_AUTO_TURNING_TIME
    private var scrollDuration = DEFAULT_SCROLL_DURATION
    private var autoPlay = false
    private var isAutoRolling = false
    private var multiWidth: Int = 0//多页宽度

    private val TAG = "BannerViewPager"

    /**
     * Applied to each item view as it is created, so setting it later only affects pages
     * instantiated afterward.
     */
    private var itemRoundHelper: HBItemRoudHelper? = null
    private var templateModifier: IOnTemplateModifier? = null

    interface OnBannerPageChangeListener : OnCellClickListener {
        /**
         * Called from reportPageShow with the real page index and tracking params, or with null
         * params if building them threw.
         */
        fun onPageReport(position: Int, param: Map<String, String>?)
    }


    /**
     * Creates and binds the page templates; updateData treats a null creator like empty data.
     */
    var holderCreator: HolderCreator? = null

    fun withHolderCreator(holderCreator: HolderCreator): BannerViewPager {
        this.holderCreator = holderCreator
        return this
    }

    companion object {
        /**
         * Fling threshold in px/s, compared with xVelocity in snapToPage.
         */
        private const val MIN_FLING_VELOCITY = 400 // px/s
        private const val DEFAULT_AUTO_TURNING_TIME = 3000 //自动播放的间隔
        private const val DEFAULT_SCROLL_DURATION = 800//页面滚动的时长
        private const val OFFSCREEN_PAGE_LIMIT = 2//缓存几个预加载的数据
        private const val DEFAULT_PAGE_MARGIN = 0//页面间距
        const val ORIENTATION_HORIZONTAL = 0 //水平
        const val ORIENTATION_VERTICAL = 1 //竖直
    }

    /**
     * initAttrs runs first so the XML orientation and scroll duration are in place before the
     * transformer and scroller are installed.
     */
    init {
        initAttrs(attrs)
        initPageTransformer()
        withScrollDuration(scrollDuration)
        this.addOnPageChangeListener(object : OnPageChangeListener {
            private var lastPositionOffset = 0f
            private var lastSelectedPosition = -1

            /** positionOffset当前位置偏移比例的(0.0-1）
             * positionOffsetPixels：当前位置偏移像素位置 **/
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Recorded for snapToPage and pauseAutoRoll; the indicator gets the real index so
                // it tracks data items, not copy pages.
                currentPosition = position
                this@BannerViewPager.positionOffset = positionOffset
                indicator?.onPageScrolled(toRealPosition(position), positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // rawPosition still holds the previous selection here, and a selection that leaves
                // a copy page is a loop jump that is not reported. Example with 3 items,
                // centerOffset 1, pageCount 5: auto roll selects 4 (reported as item 0), then the
                // idle jump selects 1 while rawPosition is 4, and 5 - 4 == centerOffset suppresses
                // it.
                var callback = true
                if (rawPosition == centerOffset - 1) {
                    callback = false
                } else if (rawPosition == pageCount - (centerOffset - 1)) {
                    callback = false
                } else if (position != rawPosition && pageCount - rawPosition == centerOffset) {
                    callback = false
                }
                rawPosition = position
                if (!callback) {
                    return
                }
                indicator?.onPageSelected(toRealPosition(position))
                // Without a scroll parent every selection is reported; with one, only while
                // updateScreenVisible or onSizeChanged has marked the pager visible.
                if (parentScrollView == null && parentRecycleView == null) {
                    reportPageShow(toRealPosition(position)) // 没设置父Scrollview 时 直接上报
                } else if (visibleOnScreen) {
                    reportPageShow(toRealPosition(position)) // 有父Scrollview或RecyclerView，执行后需判断在屏幕是否有展示
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    /*
                     * 停在首尾的额外页时，跳回对应的真实页面以实现循环
                     */
                    SCROLL_STATE_IDLE ->               //空闲状态
                    {
                        // Example with 3 items and centerOffset 1: index 0 (copy of item 2) jumps
                        // to 3 and index 4 (copy of item 0) jumps to 1; toRealPosition gives the
                        // same item before and after, so the jump shows no change.
                        if (childCount > 0) {
                            if (currentItem == 0) {
                                setCurrentItem(dataCount, false)
                            } else {
                                if (currentItem >= dataCount + centerOffset) {
                                    setCurrentItem(currentItem - dataCount, false)
                                }
                            }
                        }
                        rawPosition = currentItem
                        // Idle marks rolling as active and manualRoll true, which reportPageShow
                        // sends as roll_type 1.
                        isAutoRolling = true
                        manualRoll = true
                    }

                    SCROLL_STATE_SETTLING -> //速滚
                        isAutoRolling = true
                    SCROLL_STATE_DRAGGING ->               //拖动状态
                    {
                        // A drag that starts on a copy page is moved to the matching real page
                        // first, under the extra childCount guards.
                        if (childCount > 0) {
                            if (currentItem == 0 && childCount > dataCount) {
                                setCurrentItem(dataCount, false)
                            } else {
                                if (currentItem >= dataCount + centerOffset && currentItem - dataCount < childCount) {
                                    setCurrentItem(currentItem - dataCount, false)
                                }
                            }
                        }
                        rawPosition = currentItem
                        // Dragging clears isAutoRolling and manualRoll; snapToPage clears
                        // manualRoll again on release.
                        isAutoRolling = false
                        manualRoll = false
                    }
                }
            }
        })

    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs != null) {
            // Without attrs (created in code) the fields keep their defaults, so autoPlay stays
            // false there while the XML default is true.
            val a = context.obtainStyledAttributes(attrs, R.styleable.BannerViewPager)
            mOrientation = a.getInt(R.styleable.BannerViewPager_hb_ad_orientation, ORIENTATION_HORIZONTAL)
            autoTurningTime =
                a.getInteger(R.styleable.BannerViewPager_hb_ad_auto_turning_time, DEFAULT_AUTO_TURNING_TIME)
            scrollDuration =
                a.getInteger(R.styleable.BannerViewPager_hb_ad_pager_scroll_duration, DEFAULT_SCROLL_DURATION)
            autoPlay = a.getBoolean(R.styleable.BannerViewPager_hb_ad_auto_play, true)
            multiWidth = a.getDimensionPixelSize(R.styleable.BannerViewPager_hb_ad_multi_width, 0)
            // pageMargin is ViewPager's own page margin; a negative value later turns on overlap
            // drawing in withMargins.
            pageMargin = a.getDimensionPixelSize(R.styleable.BannerViewPager_hb_ad_page_margin, DEFAULT_PAGE_MARGIN)
            a.recycle()
        }
    }

    /**
     * Clears the pages through setPages, which hides the pager and detaches the adapter; nothing
     * happens when the adapter is absent or empty.
     */
    override fun release() {
        if((adapter?.count?:0) > 0){
            setPages(java.util.ArrayList())
        }
    }

    private fun initPageTransformer() {
        val transformer: PageTransformer
        // Vertical pages get the vertical transformer and no overscroll glow; horizontal keeps
        // OVER_SCROLL_ALWAYS.
        var overScrollMode = View.OVER_SCROLL_ALWAYS
        if (mOrientation == ORIENTATION_VERTICAL) {
            transformer = VerticalPageTransformer()
            overScrollMode = View.OVER_SCROLL_NEVER
        } else {
            transformer = HorizontalPageTransformer()
        }
        withPageTransformer(transformer)
        this.overScrollMode = overScrollMode
    }

    fun withAspectRatio(w: Int, h: Int): BannerViewPager {
        // Ignored when h is not positive; w 16 and h 9 give 1.78, and onMeasure then makes a 1080
        // px wide pager 607 px tall.
        if (h > 0) {
            aspectRatio = w / h.toFloat()
        }
        return this
    }

    fun withOrientation(orientation: Int): BannerViewPager {
        // Any other value throws; the transformer is rebuilt only when the orientation actually
        // changes.
        if (orientation != ORIENTATION_HORIZONTAL && orientation != ORIENTATION_VERTICAL) {
            throw IllegalArgumentException("invalid orientation:$orientation")
        }
        if (orientation != this.mOrientation) {
            this.mOrientation = orientation
            initPageTransformer()
        }
        return this
    }

    /**
    * 父容器为ScrollView
    */
    fun setParentScrollView(scrollView: NestedScrollView) {
        // Scroll listeners are only added in onAttachedToWindow, so a parent set after attach
        // takes effect on the next attach.
        this.parentScrollView = scrollView
        NestedScrollViewScrollListenerHelper.registerScrollView(scrollView)
    }

    private val scrollViewListener = object : NestedScrollViewScrollListenerHelper.OnScrollListener {
        override fun onScrollEnd(scrollView: NestedScrollView) {
            // Each finished scroll re-checks visibility, which starts or stops rolling and may
            // report the current page.
            val isVisible = ViewUtils.isVisibleInParent(this@BannerViewPager, scrollView)
            updateScreenVisible(isVisible)
        }
    }
    /**
     * 父容器为RecyclerView
     */
    fun setParentRecycleView(recyclerView: RecyclerView) {
        this.parentRecycleView = recyclerView
        // Requires the direct parent to be a BaseAdView; any other parent makes the cast throw
        // ClassCastException. Like the scroll view, the listener is only added on the next attach.
        RecyclerViewScrollListenerHelper.register(recyclerView, this.parent as BaseAdView)
    }

    fun withPageChangeListener(onCellClickListener: OnBannerPageChangeListener): BannerViewPager {
        pageChangeListener = onCellClickListener
        return this
    }

    fun withIndicator(indicator: Indicator?): BannerViewPager {
        this.indicator = indicator
        return this
    }

    /**
     * Uses the width for both side margins; see withMargins for its layout requirements.
     */
    fun withMultiWidth(w: Int): BannerViewPager {
        multiWidth = w
        return withMargins(w, w)
    }

    /**
     * A non-zero pageMargin turns on overlap drawing only when negative. Positive left and right
     * need RelativeLayout.LayoutParams already set on this view, widen each margin by the absolute
     * pageMargin, keep two pages offscreen and add two loop copies. Call it before setPages:
     * extraPageCount 4 gives centerOffset 2 and, for 3 items, pageCount 7. Each call adds two more
     * copies.
     */
    fun withMargins(left: Int, right: Int): BannerViewPager {
        if (pageMargin != 0) {
            pageMargin = pageMargin
            setOverlapStyle(pageMargin < 0)
        }
        if (left > 0 && right > 0) {
            val group = this.layoutParams as RelativeLayout.LayoutParams
            group.leftMargin = left + Math.abs(pageMargin)
            group.rightMargin = right + Math.abs(pageMargin)
            offscreenPageLimit = OFFSCREEN_PAGE_LIMIT
            extraPageCount += 2
        }
        return this
    }

    fun withAutoTurningTime(time: Int): BannerViewPager {
        // Zero falls back to the 3000 ms default; any other value, negatives included, is used as
        // given.
        autoTurningTime = if (time == 0) DEFAULT_AUTO_TURNING_TIME else time
        return this
    }

    fun withScrollDuration(duration: Int): BannerViewPager {
        scrollDuration = duration
        // Installs a new XBannerScroller so the duration applies to every later page scroll.
        setScrollDuration(scrollDuration)
        return this
    }

    fun withAutoPlay(autoPlay: Boolean): BannerViewPager {
        this.autoPlay = autoPlay
        // manualRoll is set too, which reportPageShow sends as roll_type.
        this.manualRoll = true
        return this
    }

    /**
     * Exceptions from the adapter refresh are printed and swallowed.
     */
    fun refreshAdapter() {
        try {
            AdDebugger()
            adapter?.notifyDataSetChanged()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun withPageTransformer(transformer: PageTransformer): BannerViewPager {
        // Passes reverse drawing order in every case, so the horizontal path stores drawing order
        // 2.
        this.setPageTransformer(true, transformer)
        return this
    }

    /**
     * 设置外部创建的圆角helper
     */
    fun setItemRoundCorner (itemRoudHelper: HBItemRoudHelper) {
        this.itemRoundHelper = itemRoudHelper
    }

    /**
     * Vertical pagers use the stock implementation. Horizontal ones write ViewPager's private
     * state by reflection: the transformer field, child drawing order enabled only with a
     * transformer, mDrawingOrder 2 for reverse or 1 forward (0 without a transformer), and
     * populate() only when a transformer appears or disappears. A reflection failure is swallowed,
     * leaving the previous state.
     */
    override fun setPageTransformer(reverseDrawingOrder: Boolean, transformer: PageTransformer?) {
        if (mOrientation == ORIENTATION_VERTICAL) {
            super.setPageTransformer(reverseDrawingOrder, transformer)           //竖直方向直接使用系统实现
        } else {
            val hasTransformer = transformer != null
            //通过反射设置PageTransformer及绘制顺序
            try {
                val transformerField = ViewPager::class.java.getDeclaredField("mPageTransformer")
                transformerField.isAccessible = true
                val oldTransformer = transformerField[this] as PageTransformer?

                val needsPopulate = oldTransformer == null != (transformer == null)
                transformerField[this] = transformer
                val setChildrenDrawingOrderEnabledM =
                    ViewPager::class.java.getDeclaredMethod("setChildrenDrawingOrderEnabledCompat", Boolean::class.javaPrimitiveType)
                setChildrenDrawingOrderEnabledM.isAccessible = true
                setChildrenDrawingOrderEnabledM.invoke(this, hasTransformer)
                //设置mDrawingOrder：0 默认，1 正序，2 倒序
                val drawingOrderField = ViewPager::class.java.getDeclaredField("mDrawingOrder")
                drawingOrderField.isAccessible = true
                if (hasTransformer) {
                    drawingOrderField.setInt(this, if (reverseDrawingOrder) 2 else 1)
                } else {
                    drawingOrderField.setInt(this, 0)
                }

                if (needsPopulate) {
                    val populateMethod = ViewPager::class.java.getDeclaredMethod("populate")
                    populateMethod.isAccessible = true
                    populateMethod.invoke(this)
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * In overlap style, children are drawn from farthest to nearest the pager centre, so the
     * centred page is on top. Example: pager centre 540, child centres 540, 100, 980 give
     * distances 0, 440 and 441 (the tie is bumped by one); n 0 draws child 2, n 1 child 1, n 2
     * child 0.
     */
    override fun getChildDrawingOrder(childCount: Int, n: Int): Int {
        if (overlapStyle) {
            // The cache is rebuilt at the start of each drawing pass (n 0) or when the child count
            // no longer matches.
            val hasCache = n != 0 && childIndexMap!!.size() == childCount
            if (!hasCache) {
                childDrawingOrders!!.clear()
                childIndexMap!!.clear()
                val center = getViewCenterX(this)
                for (i in 0 until childCount) {
                    val view = this.getChildAt(i)
                    var absX = Math.abs(center - getViewCenterX(view))
                    if (childIndexMap!!.indexOfKey(absX) >= 0) {
                        absX += 1
                    }
                    childDrawingOrders!!.add(absX)
                    childIndexMap!!.append(absX, i)
                }
                childDrawingOrders?.sort()
            }
            // childCount - 1 - n walks the ascending list from the largest distance down.
            return childIndexMap!![childDrawingOrders!![childCount - 1 - n]] //获取第N个
        }
        return super.getChildDrawingOrder(childCount, n)
    }

    private fun logDebug(msg: String) {
        AdLog.debug(msg, "BannerViewPager")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Rolling resumes on attach only if the window already has focus; otherwise
        // onWindowFocusChanged starts it.
        if (hasWindowFocus()) {
            startRoll()
        }
        // On every attach after the first, the private mFirstLayout flag is cleared so the pager
        // keeps its current item rather than laying out again from scratch. startTime is set up
        // only on the first attach; the scroll listeners, removed on detach, on every attach.
        if (firstLayout) {
            try {
                //重置 ViewPager 的 mFirstLayout 标记
                val firstLayoutField = ViewPager::class.java.getDeclaredField("mFirstLayout")
                firstLayoutField.isAccessible = true
                firstLayoutField[this] = false
            } catch (throwable: Throwable) {
            }
            registerScrollListeners()
            return
        }
        startTime = System.currentTimeMillis()
        firstLayout = true
        registerScrollListeners()
    }

    /** 与窗口分离时暂停轮播并注销滚动监听 */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // pauseAutoRoll stamps pausedTime before stopping, so the paused span can be subtracted
        // from show_time later.
        pauseAutoRoll()
        unregisterScrollListeners()
    }

    private fun registerScrollListeners() {
        // Both helpers receive the nullable parents as they are; the RecyclerView listener counts
        // the pager as visible only when canScrollVertically is true and the pager lies inside the
        // list.
        NestedScrollViewScrollListenerHelper.addOnScrollListener(parentScrollView, scrollViewListener)
        RecyclerViewScrollListenerHelper.setScrollListener(parentRecycleView,
            object : RecyclerViewScrollListenerHelper.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, canScrollVertically: Boolean, newState: Int) {
                    super.onScrollStateChanged(recyclerView, canScrollVertically, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val isVisible = canScrollVertically
                                && ViewUtils.isVisibleInParent(this@BannerViewPager, recyclerView)
                        updateScreenVisible(isVisible)
                    }
                }
            })
    }

    private fun unregisterScrollListeners() {
        NestedScrollViewScrollListenerHelper.removeOnScrollListener(parentScrollView, scrollViewListener)
        RecyclerViewScrollListenerHelper.clearScrollListener(parentRecycleView)
    }

    private fun updateScreenVisible(isVisible: Boolean) {
        // Acts only on a change: becoming visible reports the current page and starts rolling,
        // becoming hidden stops it.
        if (visibleOnScreen != isVisible) {
            if (isVisible) {
                reportPageShow(getCurrentPager())
                visibleOnScreen = true
                startRoll()
            } else {
                visibleOnScreen = false
                stopRoll()
            }
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) { //窗口获得焦点开始轮播
            // startRoll(true) also checks window visibility through ExposureChecker before
            // scheduling.
            startRoll(true)
        } else { //失去焦点停止轮播
            stopRoll()
        }
    }

    /* 屏幕关闭时暂停自动播放 */
    private var lastVisible: Boolean? = null
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // lastVisible drops repeated callbacks with the same value. On becoming visible, an
        // earlier pause adds its length to accumulatedShowTime, otherwise the total resets to 0.
        // Example: a pause at 10 s and visible again at 15 s adds 5 s, so a report at 20 s after a
        // start at 0 gives show_time 15000.
        if (lastVisible != isVisible) {
            lastVisible = isVisible
            if (isVisible && visibility == View.VISIBLE && windowVisibility == View.VISIBLE) {
                if (isAttachedToWindow && isWindowVisible) {
                    accumulatedShowTime = if (this.pausedTime > 0L) {
                        accumulatedShowTime + (System.currentTimeMillis() - this.pausedTime)
                    } else {
                        0L
                    }
                    startRoll()
                }
            } else {
                pauseAutoRoll()
            }
        }
    }

    /**
     * Cleared by the first pauseAutoRoll call, whichever path that call takes.
     */
    private var firstDetach = true

    //暂停自动播放时
    private fun pauseAutoRoll() {
        this.pausedTime = System.currentTimeMillis()
        stopRoll()
        if (!firstDetach && isAutoRolling && dataCount > 0 && positionOffset != 0f) {
            //偏移未归零时前后切换一次，回到整页位置
            setCurrentItem(currentItem - 1, false)
            setCurrentItem(currentItem + 1, false)
        }
        firstDetach = false
    }

    // 限制最大宽高比，用以适应高度不确定的child view
    private var aspectRatio: Float = 0.toFloat()

    /**
     * With a positive aspectRatio the height is derived from the width and both are passed as
     * EXACTLY specs; otherwise the parent specs pass through unchanged.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (aspectRatio > 0) {
            val measuredWidth = MeasureSpec.getSize(widthMeasureSpec)
            val desiredHeight = (measuredWidth / aspectRatio).toInt()
            val desiredHeightMeasureSpec = MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY)
            val desiredWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
            super.onMeasure(desiredWidthMeasureSpec, desiredHeightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        try {
            // Only pagers that autoplay with more than one item pause under a finger; an exception
            // during dispatch is printed and the event reported as unhandled.
            if (autoPlay && dataCount > 1) {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN ->                //按住Banner的时候停止自动轮播
                        stopRoll()
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> //松开的时候开始自动轮播
                        startRoll()
                    else -> {
                    }
                }
            }
            return super.dispatchTouchEvent(ev)
        } catch (e: Throwable) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * Maps a point across the diagonal in place, scaled to this view's size, so the horizontal
     * ViewPager logic handles vertical drags. Example: a 1000 x 500 view turns touch (200, 250)
     * into (500, 100), and applying it again restores (200, 250).
     */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        val width = this.width.toFloat()
        val height = this.height.toFloat()
        val swappedX = ev.y / height * width
        val swappedY = ev.x / width * height
        ev.setLocation(swappedX, swappedY)
        return ev
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val currentItem = currentItem
        // Nothing is intercepted before any page exists.
        if (currentItem == 0 && childCount == 0) {
            return false
        }
        try {
            if (this.mOrientation == ORIENTATION_VERTICAL) {
                // The event is swapped for the super call and swapped back, since the same object
                // later reaches the children.
                val intercepted = super.onInterceptTouchEvent(swapXY(ev))
                swapXY(ev) // return touch coordinates to original reference frame for any child views
                // The super call still runs when user scrolling is off; only its result is masked.
                return userScrollEnabled && intercepted
            } else {
                if (!userScrollEnabled) {
                    return false
                }
                return super.onInterceptTouchEvent(ev)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!userScrollEnabled) {
            return false
        }
        if (currentItem == 0 && childCount == 0) {
            return false
        }
        try {
            // Up and cancel never reach ViewPager's own handling; snapToPage picks the target page
            // and the event is reported as unhandled.
            if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP) {
                snapToPage()
                return false
            }
            val event = if (this.mOrientation == ORIENTATION_VERTICAL) {
                swapXY(ev)
            } else {
                ev
            }
            return super.onTouchEvent(event)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Chooses between the two pages on either side of the drag using offset and fling velocity.
     * When currentPosition < currentItem the previous page is showing: a rightward fling over 400
     * px/s, or offset under 0.7 without a strong leftward fling, settles on it, so currentItem 2
     * at offset 0.5 and velocity 0 goes to 1, while offset 0.8 returns to 2. When they are equal,
     * a leftward fling or offset above 0.3 without a strong rightward fling moves to the next
     * page.
     */
    private fun snapToPage() {
        manualRoll = false
        val velocity = xVelocity
        if (currentPosition < currentItem) {
            if (velocity > MIN_FLING_VELOCITY || positionOffset < 0.7f && velocity > -MIN_FLING_VELOCITY) {
                setCurrentItemSafe(currentPosition, true)
            } else {
                setCurrentItemSafe(currentPosition + 1, true)
            }
        } else if (currentPosition == currentItem) {
            if (velocity < -MIN_FLING_VELOCITY || positionOffset > 0.3f && velocity < MIN_FLING_VELOCITY) {
                setCurrentItemSafe(currentPosition + 1, true)
            } else {
                setCurrentItemSafe(currentPosition, true)
            }
        } else {
            // A currentPosition above currentItem settles where the scroll now rests.
            setCurrentItemSafe(currentPosition, true)
        }
    }

    /**
     * Reads ViewPager's private VelocityTracker, active pointer id and maximum velocity by
     * reflection and returns the horizontal velocity in px/s, capped by that maximum. Any failure,
     * a null tracker failing the cast included, yields 0, which snapToPage treats as no fling.
     */
    private val xVelocity: Float
        get() {
            var result = 0.0f
            try {
                val mVelocityTrackerField = ViewPager::class.java.getDeclaredField("mVelocityTracker")
                mVelocityTrackerField.isAccessible = true
                val mVelocityTracker = mVelocityTrackerField[this] as VelocityTracker
                val activePointerIdField = ViewPager::class.java.getDeclaredField("mActivePointerId")
                activePointerIdField.isAccessible = true
                val mActivePointerId = activePointerIdField.getInt(this)
                val mMaximumVelocity = ViewPager::class.java.getDeclaredField("mMaximumVelocity")
                mMaximumVelocity.isAccessible = true
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity.getInt(this).toFloat())
                result = mVelocityTracker.getXVelocity(mActivePointerId)
            } catch (ignored: Exception) {
            }

            return result
        }

    /**
     * Keeps both drawing caches present exactly when overlapStyle is true, since
     * getChildDrawingOrder dereferences them with !!.
     */
    private fun setOverlapStyle(overlapStyle: Boolean) {
        this.overlapStyle = overlapStyle
        if (overlapStyle) {
            childDrawingOrders = ArrayList()
            childIndexMap = SparseIntArray()
        } else {
            childDrawingOrders = null
            childIndexMap = null
        }
    }

    /**
     * Uses screen coordinates, so the pager and its scrolled children are compared in one frame.
     */
    private fun getViewCenterX(view: View): Int {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return location[0] + view.width / 2
    }

    //ViewPager 中的原始位置
    private var rawPosition: Int = 0
    /**
     * Number of real items; it is 0 after empty data or without a holderCreator, and most roll and
     * touch checks need it above 1.
     */
    private var dataCount = 0
    /**轮播时，总的数量**/
    private var pageCount = 0

    /**首尾额外的页数**/
    private var extraPageCount = 2

    /**真实数据在页面中的起始偏移**/
    private var centerOffset = 0

    /**
     * Uses ExposureChecker; read by startRoll(true) and onVisibilityAggregated.
     */
    private val isWindowVisible: Boolean
        get() = ExposureChecker.checkVisibility(this) == View.VISIBLE

    /**
     * Resets all show-time tracking, hides the pager on null or empty data, rebuilds data and
     * adapter, then starts at toPosition. A single item never changes page, so it is reported once
     * here.
     */
    fun setPagesWithPosition(itemDatas: List<Any>?, toPosition: Int) {
            this.startTime = System.currentTimeMillis()
            this.accumulatedShowTime = 0L
            this.pausedTime = 0L
        visibility = if (itemDatas.isNullOrEmpty())  View.GONE else View.VISIBLE
        updateData(itemDatas)
        setupAdapter(toPosition)
        // 兼容只有一个数据的场景
        if (!itemDatas.isNullOrEmpty() && itemDatas.size == 1) {
            // 当数据只有一个时，轮播item不会被切换，只上报一次展示
            reportPageShow(0)
        }
    }

    private fun updateData(items: List<Any>?) {
        // Without a holderCreator the data is dropped as if empty.
        if (items.isNullOrEmpty() || holderCreator == null) {
            this.dataList.clear()
            dataCount = 0
            pageCount = 0
        } else {
            this.dataList.clear()
            this.dataCount = items.size
            // One item gets no copy pages and doesn't loop; otherwise the copies are split evenly,
            // so extraPageCount 2 gives centerOffset 1 and 3 items give pageCount 5.
            this.pageCount = if (this.dataCount == 1) 1 else this.dataCount + this.extraPageCount
            centerOffset = extraPageCount / 2

            this.dataList.addAll(items)
            // The indicator view is added to the parent only once and only with more than one
            // item; a parent that is not a ViewGroup is skipped by the safe cast.
            indicator?.let {
                if (it.view != null) {
                    if (it.view?.parent == null && this.dataCount > 1) {
                        (this.parent as? ViewGroup)?.addView(it.view, it.params)
                    }
                }
            }
        }
    }

    private fun setupAdapter(fromPosition: Int) {
        // Empty data notifies the adapter and then detaches it.
        if (this.dataList.isEmpty()) {
            adapter?.notifyDataSetChanged()
            adapter = null
            return
        }
        // A start position beyond the last item returns before the adapter is created or notified
        // and before the current item moves.
        if (fromPosition > dataCount - 1) {
            return
        }
        if (adapter == null) {
            adapter = BannerAdapter()
        } else {
            adapter?.notifyDataSetChanged()
        }
        setIsAllowUserScroll(dataCount > 1)
        // Clears this class's firstLayout flag, so the next onAttachedToWindow is handled as a
        // first attach and restarts startTime.
        setFirstLayoutToField(false)
        isFocusable = true
        // rawPosition is set before setCurrentItem so onPageSelected sees position == rawPosition
        // and reports it; centerOffset 1 with fromPosition 2 selects index 3.
        rawPosition = centerOffset + fromPosition
        setCurrentItem(rawPosition, false)
        indicator?.setPageCount(dataCount)
        // Starts rolling only when not already rolling, and only while the window is visible.
        if (autoPlay && !isAutoRolling) {
            startRoll(true)
        }
        if (!indicatorVisible) {
            indicator?.view?.visibility = View.GONE
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // 有父容器时，延迟重新检测在父容器中是否可见
        if (parentScrollView != null || parentRecycleView != null) {
            // After 100 ms the parent-relative visibility is read again, with the scroll view
            // taking precedence when both parents are set. The Handler binds to the calling
            // thread's looper.
            Handler().postDelayed({
                val parentView = parentScrollView ?: parentRecycleView!!
                visibleOnScreen = ViewUtils.isVisibleInParent(this, parentView)
                if (visibleOnScreen) {
                    reportPageShow(getCurrentPager())
                }
            }, 100)
        }
    }

    fun setPages(itemDatas: List<Any>?) {
        setPagesWithPosition(itemDatas, 0)
    }

    fun isAutoPlay(): Boolean {
        return this.autoPlay
    }

    fun canRoll(): Boolean {
        return isAutoRolling && dataCount > 1
    }

    fun getOrientation(): Int {
        return mOrientation
    }

    fun getCurrentPager(): Int {
        return Math.max(toRealPosition(rawPosition), 0)
    }

    /** 用于开始和恢复轮播
     * @param checkVisible 是否检测自身是否可见后再执行轮播操作
     */
    fun startRoll(checkVisible: Boolean = false) {
        // Needs autoplay and more than one item. An active roll is stopped first, removing its
        // pending run, before reposting; the first step happens autoTurningTime ms later.
        if (autoPlay && dataCount > 1) {
            if (checkVisible && !isWindowVisible){
              return
            }
            if (isAutoRolling) {
                stopRoll()
            }
            postDelayed(autoRollRunnable, autoTurningTime.toLong())
            isAutoRolling = true
            manualRoll = true
        }
    }

    fun stopRoll() {
        // Also clears manualRoll, so the next report carries roll_type 0 unless something sets it
        // again.
        removeCallbacks(autoRollRunnable)
        isAutoRolling = false
        manualRoll = false
    }

    fun setStartPosition(startPosition: Int) {
        // Moves to a start position without reloading data; out-of-range positions are ignored by
        // setupAdapter.
        setupAdapter(startPosition)
    }

    fun setScrollDuration(duration: Int) {
        try {
            // Replaces ViewPager's private mScroller by reflection; on failure the stock scroller
            // and its durations remain.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            scrollerField.set(this, XBannerScroller(context, duration))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * @param destination Target item index
     * @param smoothScroll Does changing the current item use an animation
     */
    fun setCurrentItemSafe(destination: Int, smoothScroll: Boolean) {
        // Destinations above dataList.size + 1 are ignored, so with 3 items anything past index 4
        // is dropped. The private setCurrentItemInternal is called with always set to true, so it
        // proceeds even when the item is unchanged; failures are swallowed.
        if (destination > dataList.size + 1)
            return
        try {
            val setCurrentItemInternalM =
                ViewPager::class.java.getDeclaredMethod("setCurrentItemInternal", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
            setCurrentItemInternalM.isAccessible = true
            setCurrentItemInternalM.invoke(this, destination, smoothScroll, true)
            ViewCompat.postInvalidateOnAnimation(this)
        } catch (ignored: Exception) {
        }
    }

    /**
     * @param iSallowUserScroll Set whether you can manually scroll through arguments
     */
    fun setIsAllowUserScroll(iSallowUserScroll: Boolean) {
        // Read by both touch handlers; setupAdapter sets it from dataCount > 1.
        userScrollEnabled = iSallowUserScroll
    }

    /**
     * @param firstLayoutToField Set the field 'mFirstLayout'
     */
    fun setFirstLayoutToField(firstLayoutToField: Boolean) {
        // Writes only this class's firstLayout flag; ViewPager's mFirstLayout is reset separately
        // in onAttachedToWindow.
        firstLayout = firstLayoutToField
    }

    /**
     * Set whether the indicator is displayed or not
     * @param indicatorVisible
     */
    fun setIndicatorVisible(indicatorVisible: Boolean) {
        // Only applied in setupAdapter, which hides the indicator view when false; setting it back
        // to true does not show the view again.
        this.indicatorVisible = indicatorVisible
    }

    /**
     * Whether the pager lies inside its scroll parent; updateScreenVisible and onSizeChanged write
     * it, and onPageSelected gates reports on it.
     */
    private var visibleOnScreen = false //item在屏幕中是否可见
    /**容器是scrollView的话就会有这个 **/
    private var parentScrollView: NestedScrollView? = null
    /**容器是RecyclerView的话就会有这个 **/
    private var parentRecycleView: RecyclerView? = null

    private fun bindTemplate(position: Int, template: ITemplate) {
        // Only HBAdCreativeBean entries are bound; other data types are skipped.
        val bean = dataList[position] as? HBAdCreativeBean ?: return
        holderCreator?.bindTemplate(context, template, bean, position, this, this)
    }

    /**
     * Builds the template view for a real index and applies the round-corner helper, then lets
     * templateModifier replace the view; a throwing modifier leaves the unmodified view in place.
     */
    private fun createItemView(pos: Int): View? {
        val template = dataList[pos]
        val itemView = holderCreator?.createTemplateWithBean(context, pos, template, this, this)
        itemView?.setItemRoundCorner(this.itemRoundHelper)
        var child = itemView?.view
        val modifier = templateModifier
        return if (child != null && modifier != null) {
            try {
                child = modifier.modifyTemplate(template, this, child)
                child
            } catch (throwable: Throwable) {
                child
            }

        } else child
    }

    fun setOnTemplateModifier(wrapper: IOnTemplateModifier) {
        templateModifier = wrapper
    }


    /**
     * Feedback hands back a creative to drop; when nothing remains, closeFeedback tells the parent
     * container.
     */
    override fun setCreative(bean: HBAdCreativeBean?) {
        if (!removeCreativeAndRefresh(bean)) {
            closeFeedback()
        }
    }

    /**
     * Rolling pauses while hidden and resumes in onShown.
     */
    override fun onHidden() {
        super.onHidden()
        stopRoll()
    }

    override fun onShown() {
        super.onShown()
        startRoll()
    }


    /**
     * Works on a copy of dataList so setPagesWithPosition can replace the live list. A found
     * creative is either swapped for the first backup at the same index, keeping the page, or
     * removed. After a removal the pager stays on the same index unless it showed the last item,
     * then goes to 0: with 3 items, showing index 1 keeps index 1 (the former item 2), showing
     * index 2 goes to 0. Returns whether the copy still has items, which is true when the bean is
     * not found.
     */
    private fun removeCreativeAndRefresh(bean: HBAdCreativeBean?): Boolean {
        if (dataList == null || dataList.isEmpty()) {
            setPages(ArrayList())
            return false
        }
        @Suppress("UNCHECKED_CAST")
        val itemDataListCopy = dataList.clone() as ArrayList<Any>
        try {
            val index = itemDataListCopy.indexOf(bean as Any)
            val shownPosition = toRealPosition(currentItem)
            if (index >= 0) {
                holderCreator?.onCreativeReceived(bean)
                if (!adSourcesBean?.backupCreative.isNullOrEmpty()) {
                    val backup = takeBackupCreative()
                    if (backup != null) {
                        itemDataListCopy[index] = backup
                    }
                    replaceCreativeInSource(bean, backup)
                    setPagesWithPosition(itemDataListCopy, shownPosition)
                } else {
                    itemDataListCopy.removeAt(index)
                    removeCreativeFromSource(bean)
                    // dataCount still holds the count from before the removal here.
                    if (shownPosition < dataCount - 1) {
                        setPagesWithPosition(itemDataListCopy, shownPosition)
                    } else {
                        setPagesWithPosition(itemDataListCopy, 0)
                    }
                }
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }

        return itemDataListCopy.isNotEmpty()
    }

    fun setAdSourceBean(adSourceBean: HBAdSourcesBean?) {
        adSourcesBean = adSourceBean
    }

    fun onDetachHook() {
    }

    private fun removeCreativeFromSource(removedCreative: HBAdCreativeBean?) {
        try {
            val originCreativeList = adSourcesBean?.creative
            if (originCreativeList.isNullOrEmpty() || removedCreative == null) {
                return
            }
            val newCreativeList = ArrayList<HBAdCreativeBean>()
            newCreativeList.addAll(originCreativeList)
            newCreativeList.remove(removedCreative)
            adSourcesBean?.creative = newCreativeList
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }

    }

    private fun replaceCreativeInSource(
        removedCreative: HBAdCreativeBean?,
        nnewcreative: HBAdCreativeBean?
    ) {
        try {
            val originCreativeList = adSourcesBean?.creative
            if (originCreativeList.isNullOrEmpty() || removedCreative == null || nnewcreative == null) {
                return
            }
            val newCreativeList = ArrayList<HBAdCreativeBean>()
            newCreativeList.addAll(originCreativeList)

            val index = originCreativeList.indexOf(removedCreative)
            // If the removed creative isn't in the list, indexOf gives -1, the assignment throws
            // and is caught, leaving creative unchanged.
            newCreativeList[index] = nnewcreative
            adSourcesBean?.creative = newCreativeList
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }

    }

    /**
     * Pops the first backup and writes back the shortened copy, so each backup is handed out once.
     */
    private fun takeBackupCreative(): HBAdCreativeBean? {
        val originBackupCreativeList = adSourcesBean?.backupCreative
        if (!originBackupCreativeList.isNullOrEmpty()) {
            val newBackupCreativeList = ArrayList<HBAdCreativeBean>()
            newBackupCreativeList.addAll(originBackupCreativeList)
            val backup = newBackupCreativeList.removeAt(0)
            adSourcesBean?.backupCreative = newBackupCreativeList
            return backup
        }
        return null
    }

    override fun getAdSourcesBeanData(): HBAdSourcesBean? {
        return adSourcesBean
    }

    override fun closeFeedback() {
        val container = parentContainer
        // Containers of any other type get no notification.
        when (container) {
            is HBContainerAdView -> {
                container.notifyError(1, "数据已清空")
            }
            is HBBannerAdView -> {
                container.notifyError(1, "数据已清空")
            }
            is HBInsertAdView -> {
                container.dismissOnError(1, "数据已清空")
            }
        }
    }

    override fun isFeedbackEnabled(creative: HBAdCreativeBean?): Boolean {
        return removeCurrentPage()
    }

    /**
     * One item clears everything and returns false. Otherwise the removal runs later in a Main
     * dispatch while true returns at once; it reads dataList and currentItem at that time, drops
     * the shown item and keeps the index unless it was the last.
     */
    fun removeCurrentPage(): Boolean {
        if (dataCount == 1) {
            setPages(ArrayList())
            return false
        }
        GlobalScope.launch(Dispatchers.Main) {
            try {
                @Suppress("UNCHECKED_CAST")
                val itemDataListCopy = dataList.clone() as ArrayList<Any>
                val shownPosition = toRealPosition(currentItem)
                val removedCreative = itemDataListCopy.removeAt(shownPosition)
                val removedCreativeBean = removedCreative as? HBAdCreativeBean
                removeCreativeFromSource(removedCreativeBean)
                if (removedCreativeBean != null) {
                    holderCreator?.onCreativeReceived(removedCreativeBean)
                }

                if (shownPosition < dataCount - 1) {
                    setPagesWithPosition(itemDataListCopy, shownPosition)
                } else {
                    setPagesWithPosition(itemDataListCopy, 0)
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }


        return true
    }

    /**
     * Rolling pauses while feedback is shown and resumes when it is hidden.
     */
    override fun showFeedback() {
        stopRoll()
    }

    override fun hideFeedback() {
        startRoll()
    }

    /**
     * Views are created per pager index and mapped to data through toRealPosition, so copy pages
     * get their own views of the same items.
     */
    inner class BannerAdapter : PagerAdapter() {

        private var adapterCachedCount = 0 // 用于notifyDataSetChanged时刷新item

        override fun getCount(): Int {
            return pageCount
        }

        private var lastPosition = -1
        override fun setPrimaryItem(container: ViewGroup, position: Int, any: Any) {
            super.setPrimaryItem(container, position, any)
            try {
                // setPrimaryItem can be called repeatedly for the same page; lastPosition limits
                // the work to actual page changes.
                if (lastPosition != position) {
                    lastPosition = position
                    // Preload binding happens only for two autoplaying items whose template is a
                    // preload banner that has not loaded yet.
                    if (isAutoPlay() && dataCount == 2 && any is ITemplate
                        && any is ITemplate.IPLAdTemplate
                        && any is ITemplate.IPLAdBannerPreload
                        && !any.hasLoaded()
                    ) {
                        val realPos = toRealPosition(position)
                        bindTemplate(realPos, any)
                    }
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }

        }

        /**
         * The click listener captures the real index; createItemView returning null makes view!!
         * throw, and addView failures are swallowed.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val realPosition = toRealPosition(position)
            val view = createItemView(realPosition)
            view?.let {
                it.setOnClickListener(object : ClickListener {
                    override fun onItemClick(view: View) {
                        pageChangeListener?.onCellClick(view, realPosition, view.tag)
                    }
                })

                try {
                    container.addView(it)
                } catch (throwable: Throwable) {
                }
            }
            return view!!
        }

        /**
         * 记录当前数量，使 getItemPosition 返回 POSITION_NONE 以强制刷新所有 item
         */
        override fun notifyDataSetChanged() {
            adapterCachedCount = count
            super.notifyDataSetChanged()
        }

        override fun getItemPosition(any: Any): Int {
            // After a notify, ViewPager asks for each existing page; the first count answers are
            // POSITION_NONE, so those pages are destroyed and instantiated again. With pageCount 5
            // the first five answers are NONE, then the base class answer applies.
            return if (adapterCachedCount > 0) {
                adapterCachedCount--
                PagerAdapter.POSITION_NONE
            } else {
                super.getItemPosition(any)
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            try {
                val realPos = toRealPosition(position)
                // Pages that implement IReleasable are released before removal.
                if (any is IReleasable) {
                    any.release()
                }
                container.removeView(any as View)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

        override fun isViewFromObject(view: View, any: Any): Boolean {
            // instantiateItem returns the view itself, so identity is enough.
            return view === any
        }
    }

    /**
     * Maps a pager index to a data index modulo dataCount, shifted by centerOffset and kept
     * non-negative. With 3 items and centerOffset 1, indices 0 to 4 give 2, 0, 1, 2, 0; with no
     * data it returns 0.
     */
    private fun toRealPosition(position: Int): Int {
        var realPosition = 0
        if (dataCount != 0) {
            realPosition = (position - centerOffset) % dataCount
        }
        if (realPosition < 0) {
            realPosition += dataCount
        }
        return realPosition
    }

    private val autoRollRunnable: Runnable = object : Runnable {
        // Each run needs rolling active, more than one item and laid-out children; otherwise it
        // stops reposting.
        override fun run() {
            //auto roll logic
            if (isAutoRolling && this@BannerViewPager.dataCount > 1 && this@BannerViewPager.childCount > 0) {
                // 若非完整可见状态
                if (!ViewUtils.isFullyVisible(this@BannerViewPager)) {
                    //父容器是scrollVIew 或 RecycleView，则停止轮播
                    if (parentScrollView != null || parentRecycleView != null) {
                        stopRoll()
                        return
                    }
                    //没设置滚动父容器时稍后重试
                    postDelayed(this, autoTurningTime.toLong())
                    return
                }
                // With 3 items and centerOffset 1, raw 4 (copy of item 0) is scrolled to normally;
                // only raw 5, one past the last index, triggers the instant jump to centerOffset
                // and an immediate next step.
                rawPosition++
                if (rawPosition >= centerOffset + dataCount + 1) {
                    setCurrentItem(centerOffset, false)
                    rawPosition = centerOffset
                    //越过最后一页时跳回首页后立即继续轮播
                    post(this)
                } else {
                    setCurrentItem(rawPosition)
                    postDelayed(this, autoTurningTime.toLong())
                }
            }
        }
    }
    /**
     * Scroller that always uses the configured scroll duration
     */

    class XBannerScroller(context: Context, duration: Int) :
        Scroller(context) {

        /*** Developer-set value  */
        private var newDuration = DEFAULT_SCROLL_DURATION

        init {
            newDuration = duration
        }

        /**
         * Both overloads ignore the requested duration, so a 600 ms request from ViewPager still
         * runs for the configured duration.
         */
        override fun startScroll(
            startX: Int,
            startY: Int,
            dx: Int,
            dy: Int
        ) {
            super.startScroll(startX, startY, dx, dy, newDuration)
        }

        override fun startScroll(
            startX: Int,
            startY: Int,
            dx: Int,
            dy: Int,
            duration: Int
        ) {
            super.startScroll(startX, startY, dx, dy, newDuration)
        }
    }

    /* 埋点相关 */

    private var startTime = 0L // 启动时间
    private var accumulatedShowTime = 0L // 累计的暂停时长
    private var pausedTime = 0L // 暂停时间

    private var indicator: Indicator? = null

    private var rollCount = 1 // 轮播次数（全部item展示完算1次）
    /**
     * Real indices shown since the last full cycle; isAllPagesShown clears it once every index
     * below dataCount is present.
     */
    private val shownPages = HashMap<Int, Boolean>()
    private var manualRoll = false // 是否手动刷

    /**
     * show_time is the time in ms since startTime minus the accumulated paused time; roll_count is
     * added only on the report that completes a cycle. If building params throws, the listener
     * still gets the position with null params.
     */
    private fun reportPageShow(pos: Int) {
        try {
            val params = HashMap<String, String>()
            if (isAllPagesShown(pos)) {
                params["roll_count"] = (rollCount++).toString()
            }
            params["roll_type"] = if (manualRoll) "1" else "0"
            val time = System.currentTimeMillis() - this.startTime - this.accumulatedShowTime
            params["show_time"] = time.toString()
            pageChangeListener?.onPageReport(pos, params)
        } catch (e: Exception) {
            pageChangeListener?.onPageReport(pos, null)
        }


    }

    /**
     * Example with 3 items: the reports for 0 and 1 return false and the one for 2 returns true
     * and clears the set, so roll_count 1 goes out then and the next cycle sends 2. Indices left
     * over from a larger earlier list don't block the check.
     */
    private fun isAllPagesShown(pos: Int): Boolean{
        try {
            this.shownPages[pos] = true
            val count = dataCount
            if (count <= 0) {
                return false
            }
            for (i in 0 until count) {
                if (!shownPages.containsKey(i) || shownPages[i] != true) {
                    return false
                }
            }
            shownPages.clear()
            return true
        } catch (e: Exception) {
            return false
        }
    }
}
