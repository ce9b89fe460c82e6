/*
 * Lays out a list of ShareType entries as a grid of icon-and-label items sized from the screen
 * width. setData chooses how many items go in a row. It starts from the smaller of count and
 * maxRowViewNum and derives an even gap through calcAvailableWidth and calcGap. It drops one
 * column at a time while that gap is under the minimum margin, or caps the gap at the maximum
 * margin, and then centres the row with calcStartMargin. addRows builds one horizontal
 * LinearLayout per row and fills it through createItemView. Each item's click reports its
 * ShareType to the listener set by setOnShareItemViewClickListener.
 */
package com.cytavel.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.ui.R
import com.cytavel.ui.model.entity.ShareType
import com.cytavel.ui.util.DisplayUtils

/**
 * description : 通用分享视图封装
 */
class HMUIShareView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr){

    /**
     * This is the width of the whole screen, not of this view, so the grid math assumes the view
     * spans the screen.
     */
    private val screenWidth: Int by lazy { DisplayUtils.getScreenWidth(context) }
    /**
     * Fixed pixel width of every item column, used both in the width math and as each item's
     * layout width.
     */
    private val childViewSize: Int by lazy { context.resources.getDimensionPixelSize(R.dimen.hmui_size_64dp) }

    /**
     * The three margins are read from XML attributes in initAttributes, with defaults of 60dp,
     * 20dp and 24dp; maxRowViewNum stays 4 unless its attribute overrides it.
     */
    private var maxHorizontalMargin: Int = 0
    private var minHorizontalMargin: Int = 0
    private var verticalMargin: Int = 0
    private var maxRowViewNum = 4

    private var itemClickListener: ShareItemClickListener? = null

    init {
        orientation = VERTICAL
        initAttributes(context, attrs)

        // Runs on the first global layout only, removing itself and then forcing the params
        // assigned by the parent to match_parent width and wrap_content height.
        viewTreeObserver.addOnGlobalLayoutListener (object: ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        })
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?){
        val ta = context.obtainStyledAttributes(attrs, R.styleable.HMUIShareView)
        maxHorizontalMargin = ta.getDimensionPixelSize(R.styleable.HMUIShareView_hmui_shareViewMaxHorizontalViewMargin, context.resources.getDimensionPixelSize(R.dimen.hmui_size_60dp))
        minHorizontalMargin = ta.getDimensionPixelSize(R.styleable.HMUIShareView_hmui_shareViewMixHorizontalViewMargin, context.resources.getDimensionPixelSize(R.dimen.hmui_size_20dp))
        verticalMargin = ta.getDimensionPixelSize(R.styleable.HMUIShareView_hmui_shareViewVerticalViewMargin, context.resources.getDimensionPixelSize(R.dimen.hmui_size_24dp))
        maxRowViewNum = ta.getInt(R.styleable.HMUIShareView_hmui_shareViewMaxRowViewNum, maxRowViewNum)
        ta.recycle()
    }

    fun setOnShareItemViewClickListener(listener: ShareItemClickListener?) {
        this.itemClickListener = listener
    }

    /**
     * 绘制分享视图：以当前屏幕宽度为基准绘制，最多支持maxRowViewNum在一行进行显示
     */
    fun setData(shareList: List<ShareType>) {
        val count = shareList.size
        if(count == 0)
            return

        // Clears earlier rows so that a repeated call replaces the grid rather than appending to
        // it; an empty list returns before this point and leaves the old grid in place.
        removeAllViews()

        var maxPerRow = if(count < maxRowViewNum) count else maxRowViewNum
        //剩余空间
        var availableWidth = calcAvailableWidth(maxPerRow)
        //当前item间隙
        var gap = calcGap(availableWidth, maxPerRow)

        // 间隙小于最小间隙，进行行容器缩减以便调整
        if (gap < minHorizontalMargin) {
            // Example with a 720px screen, 192px items and a 60px minimum: four columns give
            // (720-768)/5 = -9, three give 144/4 = 36 and two give 336/3 = 112, so the loop stops
            // at two columns.
            while (gap < minHorizontalMargin) {
                maxPerRow -= 1
                availableWidth = calcAvailableWidth(maxPerRow)
                gap = calcGap(availableWidth, maxPerRow)
            }
        } else if (gap > maxHorizontalMargin) {
            // Only the gap is capped; availableWidth is unchanged, so calcStartMargin hands the
            // extra space to the two outer margins.
            gap = maxHorizontalMargin
        }
        // Continuing the 720px example, (336 - 112*1)/2 = 112, so the row measures 112 + 192 + 112
        // + 192 + 112 = 720.
        val startMargin = calcStartMargin(availableWidth, gap, maxPerRow)
        addRows(startMargin, maxPerRow, count, gap, shareList)
        requestLayout()
    }

    //item间隙计算
    private fun calcGap(availableWidth: Int, maxPerRow: Int) = availableWidth / (maxPerRow + 1)

    //起始item前间隙计算
    private fun calcStartMargin(availableWidth: Int, gap: Int, maxPerRow: Int) = (availableWidth - gap * (maxPerRow - 1)) / 2

    //分享框剩余可填充区域计算
    private fun calcAvailableWidth(stepNum: Int) = screenWidth - childViewSize * stepNum

    //按比例添加行
    private fun addRows(startMargin: Int, perNum: Int, count: Int, gap: Int,  shareList: List<ShareType>) {
        // Ceiling of count / perNum, used only to tell which row is the last one.
        val rowNum = if (count % perNum == 0) count / perNum else count / perNum + 1

        if (rowNum > 0) {
            var i = 0
            var row = 0
            // i counts finished rows, and each row takes items i*perNum up to the clamped end.
            // With 5 items and 4 per row, the first row holds items 0 to 3 and the second holds
            // item 4.
            while ((i * perNum) < count) {
                val rowContainer = LinearLayout(context).apply {
                    orientation = HORIZONTAL
                    val rowLayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                        // Each row above the last is separated from the next by verticalMargin;
                        // the last row gets a fixed 16dp bottom margin instead.
                        bottomMargin = if(row != rowNum - 1) verticalMargin else context.resources.getDimensionPixelSize(R.dimen.hmui_size_16dp)
                    }
                    layoutParams = rowLayoutParams
                }

                i++
                val end = if (i * perNum > count) count else i * perNum
                //容器中添加元素
                for (j in i * perNum - perNum until end) {
                    val childView = createItemView(j, perNum, startMargin, gap, shareList[j])
                    rowContainer.addView(childView)
                }
                addView(rowContainer)
                row++
            }
        }
    }

    private fun createItemView(position: Int, maxPerRow: Int, startMargin: Int, gap: Int,  shareType: ShareType ): LinearLayout {
        val itemLayout = LinearLayout(context).apply {
            // The listener is read at click time, so a listener set after setData still receives
            // the clicks.
            setOnClickListener {
                this@HMUIShareView.itemClickListener?.onShareItemClick(shareType)
            }
            orientation = VERTICAL
            // position is the index in the whole list, so position % maxPerRow is the column:
            // column 0 takes startMargin as its left margin and every other column takes gap.
            val itemLayoutParams =  LayoutParams(childViewSize, LayoutParams.WRAP_CONTENT)
            //如果不是第一列添加一个间隙
            itemLayoutParams.leftMargin =
                if (position % maxPerRow != 0) gap
                else startMargin
            itemLayoutParams.gravity = Gravity.CENTER
            layoutParams = itemLayoutParams
        }

        val iconView = ImageView(itemLayout.context).apply {
            setImageResource(shareType.iconRes)
            // The icon is a fixed 50dp square inside the item column, with 8dp below it before the
            // label.
            val iconLayoutParams = LayoutParams(context.resources.getDimensionPixelSize(R.dimen.hmui_size_50dp), context.resources.getDimensionPixelSize(R.dimen.hmui_size_50dp))
            iconLayoutParams.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.hmui_size_8dp)
            layoutParams = iconLayoutParams
        }

        with(itemLayout) {
            gravity = Gravity.CENTER
            addView(iconView)
        }

        // 添加标题
        val tv = TextView(itemLayout.context).apply {
            text = shareType.shareTypeName
            // The sp dimension is already resolved to pixels, so it is passed as COMPLEX_UNIT_PX
            // to avoid scaling it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.hmui_size_12sp).toFloat())
            setTextColor(ContextCompat.getColor(context, R.color.hmui_config_color_666666))
            gravity = Gravity.CENTER
        }

        itemLayout.addView(tv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        return itemLayout
    }

    fun reset() {

    }

    interface ShareItemClickListener {
        fun onShareItemClick(shareType: ShareType)
    }
}
