/*
 * Shows a list of ad creatives as one horizontal row of equal-width cells, one per creative, each
 * built by the HolderCreator and given a click listener and spacing. setData copies the list into
 * dataList and rebuilds the row, reusing child slots by index and trimming surplus children.
 * onViewRemoved releases every removed IReleasable child. The feedback path through setCreative
 * removes a creative from dataList and from the source bean's list, then rebuilds the row, and
 * emptying the row calls closeFeedback on the parent container. The holder creator, round-corner
 * helper, spacing and listener must be set before setData to affect the cells it builds.
 */
package com.cytavel.ads.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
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

class HBAverageGridAdLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), IReleasable, FeedbackPresenter, CreativeDisplay {
    /**
     * Width divided by height, where 0 means normal measuring; setAspectRatio(750, 300) stores
     * 2.5.
     */
    private var aspectRatio: Float = 0f
    private var parentContainer: BaseAdView? = null
    private var adSourceBean: HBAdSourcesBean? = null
    /**
     * Creatives shown, in cell order; each rebuild reads from this list.
     */
    private val dataList = mutableListOf<HBAdCreativeBean>()
    /**
     * While this is null, createItemView returns null and addCellViews adds no cells.
     */
    private var holderCreator : HolderCreator? = null
    /**
     * Applied as marginEnd, in pixels, to every cell but the last.
     */
    private var gridHorizontalSpacing: Int = 0
    private var itemRoundHelper: HBItemRoudHelper? = null
    fun setParentContainer(parent: BaseAdView){
        parentContainer = parent
    }

    fun setAdSourceBean(adSourceBean: HBAdSourcesBean?) {
        this.adSourceBean = adSourceBean
    }

    fun getHolderCreator(): HolderCreator? = holderCreator

    fun setHolderCreator(holderCreator: HolderCreator) {
        this.holderCreator = holderCreator
    }

    fun setGridHorizontalSpacing(spacing: Int) {
        gridHorizontalSpacing = spacing
    }

    init {
        // Horizontal so the zero width and weight 1 from createLayoutParams split the row's width
        // equally.
        orientation = HORIZONTAL
    }

    override fun onShown() {
        super<CreativeDisplay>.onShown()
    }

    override fun onHidden() {
        super<CreativeDisplay>.onHidden()
    }

    fun setAspectRatio(width: Int, height: Int) {
        // A height of 0 or less keeps the previous ratio and avoids dividing by zero.
        if (height > 0) {
            aspectRatio = width.toFloat() / height.toFloat()
        }
    }

    override fun release() {
        // Removing the children drives onViewRemoved, which releases each IReleasable child.
        if (this.childCount > 0) {
            this.removeAllViews()
        }
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        // Runs for every removal, including the slot replacement and trimming in addCellViews, so
        // replaced cells are released too.
        if (child is IReleasable) {
            child.release()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (aspectRatio > 0F) {
            val w = MeasureSpec.getSize(widthMeasureSpec)
            // With ratio 2.5 and a width of 1000 px, the height becomes 400 px; both sizes are
            // forced as EXACTLY, so the parent's height constraint is ignored.
            val expectHeight = (w / aspectRatio).toInt()
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(expectHeight, MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setData(listData: List<HBAdCreativeBean>?) {
        dataList.clear()
        // A null or empty list leaves dataList empty, and addCellViews then removes every child.
        if (!listData.isNullOrEmpty()) {
            dataList.addAll(listData)
        }
        addCellViews(dataList)
    }

    private fun addCellViews(list: List<HBAdCreativeBean>?) {
        if (list.isNullOrEmpty()) {
            removeAllViews()
            return
        }

        val count = list.size
        var index = 0
        list.forEach { bean ->

            val cellView = createItemView(index, bean)
            if (cellView != null) {
                cellView.layoutParams = createLayoutParams(cellView, index, count)
                // Copied into a val because the lambda would otherwise capture the var and report
                // its last value for every cell.
                val position = index
                cellView.setOnClickListener(object : ClickListener {
                    override fun onItemClick(view: View) {
                        layoutViewListener?.onCellClick(view, position, view.tag)
                    }
                })

                // addView rejects a child that already has a parent, so the view is detached
                // first; the old child in this slot is then removed, which releases it.
                cellView.let {
                    (cellView.parent as? ViewGroup)?.removeView(cellView)
                    if (index < childCount) {
                        removeViewAt(index)
                    }
                    addView(it, index)
                    layoutViewListener?.onCellBound(index)
                }
            }
            index++
        }
        // Trims children left from a longer list: with 5 children and 3 beans, the views at 3 and
        // 4 are removed.
        if (childCount > count) {
            removeViews(count, childCount - count)
        }
    }

    private fun createLayoutParams(cellView: View, index: Int, count: Int): LayoutParams {
        // Reuses the view's own LinearLayout params when it has them, else makes zero-width,
        // full-height params; with 3 cells, cells 0 and 1 get the spacing as marginEnd and cell 2
        // does not.
        var params = (cellView.layoutParams as? LayoutParams)
		if(params == null){
			params = LayoutParams(0, LayoutParams.MATCH_PARENT)
		}
        params.weight = 1F
        if (count > 1 && index < count - 1) {
            params.marginEnd = gridHorizontalSpacing
        }
        return params
    }

    private fun createItemView(position: Int, bean: HBAdCreativeBean): View? {
        // Gives null when holderCreator is null or returns no template; each new template gets the
        // round-corner helper.
        val template = holderCreator?.createTemplateWithBean(context, position, bean, this, this)
        template?.setItemRoundCorner(itemRoundHelper)
        return template?.view
    }


    override fun getAdSourcesBeanData(): HBAdSourcesBean? {
        return adSourceBean
    }

    override fun closeFeedback() {
        // Only these two container types are notified, with code 1 and a fixed message; any other
        // parent, or none, is ignored.
        when (val p = parentContainer) {
            is HBContainerAdView -> {
                p.notifyError(1, "数据已清空")
            }
            is HBGridAdView -> {
                p.notifyError(1, "数据已清空")
            }
            else -> {
                // parentContainer has not been set or not a valid type
            }
        }
    }

    override fun showFeedback() {
        //不需要实现
    }

    override fun hideFeedback() {
    }

    /**
     * 移除素材，返回是否还有剩余素材；返回false时视为移除的是最后一个素材、走关闭广告逻辑
     */
    override fun isFeedbackEnabled(bean: HBAdCreativeBean?): Boolean {
        // A null bean removes nothing and counts as creatives remaining.
        return bean?.let { removeCreative(it) } ?: true
    }

    private fun removeCreative(creative: HBAdCreativeBean): Boolean {
        try {
            // The holder creator is told first, then the creative leaves both lists and the row is
            // rebuilt from what is left.
            holderCreator?.onCreativeReceived(creative)
            dataList.remove(creative)
            removeFromSourceList(creative)
            addCellViews(dataList)
            return dataList.size != 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }

    /**
     * Removing the last creative notifies the parent container through closeFeedback.
     */
    override fun setCreative(bean: HBAdCreativeBean?) {
        // Closes only when a non-null bean was removed without error and dataList is now empty.
        if (!isFeedbackEnabled(bean)) {
            closeFeedback()
        }
    }

    /**
     * 同时从接口来源数据中移除该素材
     */
    private fun removeFromSourceList(creative: HBAdCreativeBean) {
        val list = adSourceBean?.creative
        if (list.isNullOrEmpty()) {
            return
        }
        // indexOf matches by equals, so the first equal creative is the one removed.
        val index = list.indexOf(creative)
        // The removal happens only when the source list is an ArrayList; any other list, which may
        // be read-only, is left as is.
        if (index >= 0 && index < list.size) {
            (list as? ArrayList)?.removeAt(index)
        }
    }

    interface OnLayoutViewListener: OnCellClickListener {
        /**
         * Called after each cell is added, with its index; clicks arrive through onCellClick with
         * the position and the clicked view's tag.
         */
        fun onCellBound(position: Int)
    }

    /**
     * While this is null, neither clicks nor bound cells are reported.
     */
    private var layoutViewListener: OnLayoutViewListener? = null

    fun setOnLayoutViewListener(listener: OnLayoutViewListener) {
        layoutViewListener = listener
    }

    fun setItemRoundCorner(helper : HBItemRoudHelper){
        this.itemRoundHelper = helper
    }
}
