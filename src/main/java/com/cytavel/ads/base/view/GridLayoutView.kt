/*
 * Shows a list of items as a grid of template-built cells and removes creatives from it when
 * feedback asks. setItems copies the data and works out the row count. The next measure pass calls
 * relayout, which posts work to run once the parent has a width. That work builds each cell
 * through holderCreator, sizes it from the width, span count and aspect ratio, and sets its
 * margins from the divider gaps. onDraw paints lines into those gaps, and removeCreative drops a
 * creative from both the local items and the ad source's creative list, telling the parent
 * container through closeFeedback when none are left.
 */
package com.cytavel.ads.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.GridLayout
import com.cytavel.ads.R
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.IReleasable
import com.cytavel.ads.base.OnCellClickListener
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.ClickListener
import com.cytavel.ads.feedback.FeedbackPresenter
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.template.holder.HolderCreator
import com.cytavel.ads.widget.CreativeDisplay
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.ads.widget.grid.HBGridAdView

/**
 * Starts with two columns, one-pixel gaps and vertical orientation; the XML attributes read in
 * initAttributes can override the span count, gaps and divider colour.
 */
class GridLayoutView @JvmOverloads constructor(context: Context,
                                                         attrs: AttributeSet? = null) : GridLayout(context, attrs), IReleasable,
    FeedbackPresenter, CreativeDisplay {
    /**
     * Read only by closeFeedback, which notifies it only when it is an HBContainerAdView or an
     * HBGridAdView.
     */
    var parentContainer: BaseAdView? = null
    var holderCreator: HolderCreator? = null

    /**
     * removeFromSource edits its creative list in place, and getAdSourcesBeanData returns it with
     * those removals applied.
     */
    private var adSourceBean: HBAdSourcesBean? = null
    private var divider: Divider? = null
    /**
     * Number of cells to lay out; it is 0 when there are no items or no holderCreator, and
     * relayout then clears every child.
     */
    private var itemCount: Int
    private var listener: OnGridLayoutViewListener? = null
    private var itemRoundHelper: HBItemRoudHelper? = null
    /**
     * Width over height of one cell; in vertical layout a cell 300 wide at ratio 1.5 gets 300 /
     * 1.5 = 200 tall.
     */
    private var aspectRatio = 1.0f
    private var horizontalSpacing: Int
    private var verticalSpacing: Int
    private var spanCount: Int
    /**
     * Private copy of the data; createItemView reads items[index] only for index below itemCount.
     */
    private val items = ArrayList<Any>()
    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Setters only raise this flag and onMeasure consumes it, so several setter calls lead to a
     * single relayout.
     */
    private var needsRelayout = true
    init {
        itemCount = 0
        horizontalSpacing = DEFAULT_SPACING
        verticalSpacing = DEFAULT_SPACING
        spanCount = DEFAULT_SPAN_COUNT
        // Reads spanCount from XML before columnCount is assigned below; its setDivider call runs
        // relayout while itemCount is still 0, which only clears children.
        initAttributes(context, attrs)
        // With default margins off, the divider gaps set as margins in layoutVertical and
        // layoutHorizontal are the only spacing between cells.
        useDefaultMargins = false
        columnCount = spanCount
        orientation = VERTICAL
    }
    override fun onShown() {
        super.onShown()
    }
    override fun onHidden() {
        super.onHidden()
    }
    /**
     * Feedback show and hide do nothing here; removal goes through setCreative instead.
     */
    override fun hideFeedback() {
    }
    override fun showFeedback() {
    }
    fun onCleared() {
    }
    private fun setDivider(divider: Divider?) {
        this.divider = divider
        // Colour 0 is transparent, so without a divider the lines are invisible.
        dividerPaint.color = divider?.color ?: 0
        relayout()
    }

    /**
     * Each removal passes through onViewRemoved, which releases any child that implements
     * IReleasable.
     */
    override fun release() {
        if (childCount > 0) {
            removeAllViews()
        }
    }
    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        context.obtainStyledAttributes(attrs, R.styleable.GridLayoutView).run {
            spanCount = getInteger(R.styleable.GridLayoutView_hb_ad_span_count, DEFAULT_SPAN_COUNT)
            val hs = getDimensionPixelSize(R.styleable.GridLayoutView_hb_ad_horizontal_spacing,
                DEFAULT_SPACING)
            val vs = getDimensionPixelSize(R.styleable.GridLayoutView_hb_ad_vertical_spacing,
                DEFAULT_SPACING)
            val divideColor = getColor(R.styleable.GridLayoutView_hb_ad_divider_color, 0)
            setDivider(Divider(hs, vs, divideColor))
            // The typed array must be recycled after the reads above and cannot be used
            // afterwards.
            recycle()
        }
        // A ViewGroup skips onDraw by default, so without this call the divider lines would never
        // be painted.
        setWillNotDraw(false)
    }
    fun setItemRoundCorner(itemRoudHelper: HBItemRoudHelper) {
        this@GridLayoutView.itemRoundHelper = itemRoudHelper
    }
    /**
     * Ignores non-positive counts. Children are cleared because every cell's row and column
     * change; for example, 5 items at span 2 give 5 / 2 + 1 = 3 rows.
     */
    fun setSpanCount(spanCount: Int) = also {
        if (spanCount > 0) {
            if (childCount > 0) {
                removeAllViews()
            }
            this@GridLayoutView.spanCount = spanCount
            this@GridLayoutView.columnCount = spanCount
            if (itemCount > 0) {
                rowCount = itemCount / spanCount + (if (itemCount % spanCount > 0) 1 else 0)
            }
            needsRelayout = true
        }
    }
    /**
     * Updates the divider only if one exists and does not raise needsRelayout, so the new gap
     * shows at the next relayout.
     */
    fun setVerticalSpacing(verticalSpacing: Int) = also {
        this@GridLayoutView.verticalSpacing = verticalSpacing
        divider?.verticalSpace = verticalSpacing
    }
    fun setHorizontalSpacing(horizontalSpacing: Int) = also {
        this@GridLayoutView.horizontalSpacing = horizontalSpacing
        divider?.horizontalSpace = horizontalSpacing
    }
    fun withHolderCreator(holderCreator: HolderCreator) = apply {
        this.holderCreator = holderCreator
    }
    fun setListener(onCellClickListener: OnGridLayoutViewListener)  = apply {
        this@GridLayoutView.listener = onCellClickListener
    }
    /**
     * A height of 0 or less keeps the previous ratio; 16 by 9 gives about 1.78.
     */
    fun setAspectRatio(w: Int, h: Int)  = apply {
        if (h > 0) {
            aspectRatio = w * 1f / h
        }
    }
    fun setItems(dataList: List<Any>?)  = apply {
        updateItems(dataList)
        needsRelayout = true
    }

    /**
     * relayout posts its cell work, so cells arrive after this measure pass, and addView then
     * requests another layout.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if(needsRelayout){
            relayout()
        }
    }
    /**
     * Without a holderCreator the data is dropped and itemCount becomes 0, so a holderCreator must
     * be set before setItems.
     */
    private fun updateItems(dataList: List<Any>?) {
        if (dataList.isNullOrEmpty() || (holderCreator == null)) {
            itemCount = 0
            return
        }
        // A new count rebuilds all cells; with the same count, existing children stay and are
        // replaced only where a newly created view has no parent.
        if(dataList.size != items.size) {
            removeAllViews()
        }
        items.clear()
        itemCount = dataList.size
        // Rounds up, so 7 items at span 3 give 7 / 3 + 1 = 3 rows.
        rowCount = dataList.size / spanCount + (if(dataList.size % spanCount > 0) 1 else 0)
        items.addAll(dataList)
    }

    /**
     * Every removal path, including removeAllViews and removeViewAt, comes through here, so
     * released children free their own resources.
     */
    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        if (child is IReleasable) {
            child.release()
        }
    }

    private fun relayout() {
        // Cleared first, so a measure pass during this call does not start a second relayout.
        needsRelayout = false
        if ((itemCount == 0) or (holderCreator == null)) {
            removeAllViews()
            return
        }
        // Lay the cells out once the parent's width is known
        this.post {
            // A missing parent, or a width of 0 or less, leaves the cells unbuilt until the next
            // relayout.
            val parent = parent as BaseAdView? ?: return@post
            val w = parent.width - parent.paddingLeft - parent.paddingRight
            if (w <= 0) return@post
            if (orientation == VERTICAL) {
                layoutVertical(w)
            } else {
                layoutHorizontal(w)
            }
        }
        // These calls run at once, before the posted block above has created any cell.
        for (i in items.indices) {
            listener?.onItemLayout(i)
        }
    }

    private fun layoutVertical(width: Int) {
        for (i in 0 until itemCount) {
            // A null cell stops the loop, leaving that cell and all later ones unbuilt.
            val item = createItemView(i) ?: return
            val params = createLayoutParams(width, item, i)
            if (isLastColumn(i)) {
                params.rightMargin = 0
            } else {
                params.rightMargin = divider?.horizontalSpace ?: 0
            }
            if (isLastRow(i)) {
                params.bottomMargin = 0
            } else {
                params.bottomMargin = divider?.verticalSpace ?: 0
            }
            // Captures i, so each click reports the cell's index at the time it was built,
            // together with the view's tag.
            item.setOnClickListener(object : ClickListener {
                override fun onItemClick(view: View) {
                    val listener = this@GridLayoutView.listener
                    listener?.onCellClick(view, i, view.tag)
                }
            })
            item.layoutParams = params
            // Only a view without a parent is inserted, replacing whatever child sat at the same
            // index.
            if (item.parent == null) {
                if (childCount > i) {
                    removeViewAt(i)
                }
                addView(item, i)
            }
        }
    }

    private fun layoutHorizontal(width: Int) {
        // Margins follow the same last-row and last-column rules as layoutVertical, but cell sizes
        // and positions come from the horizontal branch of createLayoutParams.
        for (i in 0 until itemCount) {
            val item = createItemView(i) ?: return
            val params = createLayoutParams(width, item, i)
            if (isLastRow(i)) {
                params.bottomMargin = 0
            } else {
                params.bottomMargin = divider?.verticalSpace ?: 0
            }
            if (isLastColumn(i)) {
                params.rightMargin = 0
            } else {
                params.rightMargin = divider?.horizontalSpace ?: 0
            }
            item.setOnClickListener(object : ClickListener {
                override fun onItemClick(view: View) {
                    val listener = this@GridLayoutView.listener
                    listener?.onCellClick(view, i, view.tag)
                }
            })
            item.layoutParams = params
            if (item.parent == null) {
                if (childCount > i) {
                    removeViewAt(i)
                }
                addView(item, i)
            }
        }
    }

    fun setAdSourceBean(adSourceBean: HBAdSourcesBean?) {
        this@GridLayoutView.adSourceBean = adSourceBean
    }

    private fun createItemView(index: Int): View? {
        // Passes this view in both trailing arguments and applies the round-corner helper, which
        // may be null, before taking the holder's view.
        return holderCreator?.createTemplateWithBean(context, index, items[index], this, this)
            ?.also { it.setItemRoundCorner(itemRoundHelper) }?.view
    }

    /**
     * isFeedbackEnabled removes the creative; false means the grid is now empty, so the parent is
     * told.
     */
    override fun setCreative(creative: HBAdCreativeBean?) {
        if(!isFeedbackEnabled(creative)){
            closeFeedback()
        }
    }

    private fun createLayoutParams(width: Int, item: View, position: Int): LayoutParams {
        // Reuses the cell's GridLayout params when it has them, so repeated relayouts keep other
        // fields.
        val params = item.layoutParams as? LayoutParams ?: LayoutParams()
        val h = (divider?.horizontalSpace ?: 0)
        val v = (divider?.verticalSpace ?: 0)
        if (orientation == VERTICAL) {
            // With width 610, gap 10 and 3 columns: (610 - 2 * 10) / 3 = 196 wide; position 4 goes
            // to column 1, row 1.
            params.width = (width - h * (columnCount - 1)) / spanCount
            params.height = (params.width / aspectRatio).toInt()
            params.columnSpec = spec(position % columnCount, 1)
            params.rowSpec = spec(position / columnCount, 1)
        } else {
            // The available width is split among rows here: height = (width - gaps) / spanCount
            // and width = height * ratio; the row spec has weight 1, and cells fill each column
            // before the next.
            params.height = (width - v * (rowCount - 1)) / spanCount
            params.width = (params.height * aspectRatio).toInt()
            params.rowSpec = spec(position % rowCount, 1, 1f)
            params.columnSpec = spec(position / rowCount, 1)
        }
        return params
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (divider == null) return
        // getChildAt gives null past the last child, and such indices are skipped.
        for (index in 0..itemCount) {
            val item = getChildAt(index) ?: continue
            if (!isLastColumn(index)) {
                dividerPaint.strokeWidth = divider!!.horizontalSpace.toFloat()
                // Draws down the middle of the gap to the cell's right, with a stroke as wide as
                // the gap.
                canvas.drawLine(item.right.toFloat() + divider!!.horizontalSpace / 2,
                    item.top.toFloat(),
                    item.right.toFloat() + divider!!.horizontalSpace / 2,
                    if(divider!!.verticalSpace == 0) item.bottom + divider!!.verticalSpace.toFloat() else item.bottom.toFloat(),
                    dividerPaint)
            }
            if (!isLastRow(index)) {
                dividerPaint.strokeWidth = divider!!.verticalSpace.toFloat()
                // Draws across the gap below the cell and runs on by one horizontal gap so that
                // the lines meet at the crossings.
                canvas.drawLine(item.left.toFloat(),
                    item.bottom.toFloat() + divider!!.verticalSpace / 2,
                    item.right.toFloat() + divider!!.horizontalSpace, item.bottom.toFloat() + divider!!.verticalSpace / 2,dividerPaint)
            }
        }
    }

    private fun isLastColumn(index: Int): Boolean {
        return if (orientation == VERTICAL) {
            // With 3 columns, index 5 gives 5 % 3 = 2, so it is in the last column.
            index % columnCount == columnCount - 1
        } else {
            val tempRowCount = if(itemCount % rowCount > 0) itemCount / rowCount + 1 else itemCount / rowCount
            tempRowCount * rowCount - index <= rowCount
        }
    }

    private fun isLastRow(index: Int): Boolean {
        return if (orientation == VERTICAL) {
            val tempColumnCount = if(itemCount % columnCount > 0) itemCount / columnCount + 1 else itemCount / columnCount
            // The count is rounded up to whole rows; 7 items at 3 columns fill 9 slots, and 9 -
            // index <= 3 holds only for index 6 and above.
            tempColumnCount * columnCount - index <= columnCount
        } else {
            index % rowCount == rowCount - 1
        }
    }

    fun removeCreative(creativeBean: HBAdCreativeBean): Boolean {
        try {
            // Order matters: the holder is told first, then both lists lose the creative, and the
            // cells are rebuilt at once, with needsRelayout also raised so the next measure
            // rebuilds them again.
            holderCreator?.onCreativeReceived(creativeBean)
            // A copy is needed because updateItems clears items before adding the new list, which
            // would empty it if the two were the same list.
            val tmp = ArrayList(items)
            tmp.remove(creativeBean)
            removeFromSource(creativeBean)
            updateItems(tmp)
            relayout()
            needsRelayout = true
            // Returning false means the last creative is gone. setCreative then reports it through
            // closeFeedback, and an exception also ends in true.
            if (tmp.size == 0) {
                return false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }
    /**
     * Removes only the first entry equal to the creative; an exception, such as from a list that
     * cannot be changed, is printed and ignored.
     */
    private fun removeFromSource(creative: HBAdCreativeBean?) {
        try {
            val creativeList = adSourceBean?.creative
            if(creativeList.isNullOrEmpty() || (creative == null)) return
            val index: Int = creativeList.indexOf(creative)
            if (index >= 0 && index < creativeList.size) {
                if (creativeList is ArrayList<*>) {
                    creativeList.removeAt(index)
                } else if (creativeList is MutableList<*>) {
                    creativeList.removeAt(index)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getAdSourcesBeanData(): HBAdSourcesBean? {
        return adSourceBean
    }

    /**
     * Error code 1 goes to the first matching container type; a parent of any other type gets no
     * notice.
     */
    override fun closeFeedback() {
        (parentContainer as? HBContainerAdView)?.notifyError(1,"数据已清空")
        ?: (parentContainer as? HBGridAdView)?.notifyError(1,"数据已清空")
    }

    override fun isFeedbackEnabled(creative: HBAdCreativeBean?): Boolean {
        // A null creative counts as handled, so nothing is removed and closeFeedback is not called.
        return creative?.let { removeCreative(it) } ?: true
    }

    /**
     * The gaps serve both as cell margins and as line stroke widths; the colour feeds
     * dividerPaint.
     */
    class Divider(
        var horizontalSpace: Int = 0,
        var verticalSpace: Int = 0,
        var color: Int
    )

    companion object {
        private const val DEFAULT_SPAN_COUNT = 2
        private const val DEFAULT_SPACING = 1
    }

    /**
     * onItemLayout fires once per item on each relayout that has items; clicks go through
     * onCellClick with the cell's view, its index and its tag.
     */
    interface OnGridLayoutViewListener : OnCellClickListener {
        fun onItemLayout(position: Int)
    }
}
