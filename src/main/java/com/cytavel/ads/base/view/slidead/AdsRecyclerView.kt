/*
 * A horizontal ad list that wraps a RecyclerView around AdsRecyclerViewAdapter and serves as that
 * adapter's feedback presenter and display callback. Callers configure it through the with...
 * builders and setters, then call setData, which copies the stored settings into the adapter and
 * hands over the creatives. A creative reported through setCreative is removed from the adapter,
 * and once none remain the parent container is told with an error. In onMeasure, an aspect ratio
 * can fix the height from the width.
 */
package com.cytavel.ads.base.view.slidead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.IReleasable
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.feedback.FeedbackPresenter
import com.cytavel.ads.provider.HBItemRoudHelper
import com.cytavel.ads.template.holder.HolderCreator
import com.cytavel.ads.widget.CreativeDisplay
import com.cytavel.ads.widget.banner.HBBannerAdView
import com.cytavel.ads.widget.container.HBContainerAdView

internal class AdsRecyclerView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), IReleasable, FeedbackPresenter,
    CreativeDisplay {

    interface OnItemClickListener {
        fun onItemClick(itemView: View, position: Int, data: Any?)
    }

    interface OnItemShowListener {
        fun onItemShow(position: Int)
    }

    var parentContainer: BaseAdView? = null
    private var aspectRatio: Float = 0f
    private var itemSpacing: Int = 0
    private var itemAspectRatio: Float = 0f
    private var itemRoundHelper: HBItemRoudHelper? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemShowListener: OnItemShowListener? = null
    private val layoutManager =
        HBLinearLayoutManager(context, HORIZONTAL, false)
    private var adSourceBean: HBAdSourcesBean? = null

    var holderCreator: HolderCreator? = null

    private val adapter =
        AdsRecyclerViewAdapter()

    /**
     * The layout manager and adapter are attached once here. With no item animator, removals and
     * changes appear without animation.
     */
    init {
        setLayoutManager(layoutManager)
        setItemAnimator(null)
        setNestedScrollingEnabled(false)
        setFocusableInTouchMode(false)
        setAdapter(adapter)
        requestFocus()
    }

    fun setAdSourceBean(adSourceBean: HBAdSourcesBean?) {
        this.adSourceBean = adSourceBean
        adapter.setAdSourcesBean(adSourceBean)
    }

    /**
     * The ratio is width over height, for example 3 and 1 give 3.0. It stays unchanged when height
     * is zero or negative.
     */
    fun withAspectRatio(width: Int, height: Int): AdsRecyclerView {
        if (height > 0) {
            aspectRatio = width / height.toFloat()
        }
        return this
    }

    fun withItemSpacing(spacing: Int): AdsRecyclerView {
        itemSpacing = spacing
        return this
    }

    fun withItemAspectRatio(width: Int, height: Int): AdsRecyclerView {
        // aspect ratio of an item is width / height
        if (height > 0) {
            itemAspectRatio = width / height.toFloat()
        }
        return this
    }

    fun withHolderCreator(creator: HolderCreator): AdsRecyclerView {
        holderCreator = creator
        return this
    }

    /**
     * Spacing, round corners and item ratio reach the adapter only here, so they must be set
     * before this call. holderCreator must be non-null, or the !! throws.
     */
    fun setData(creatives: List<HBAdCreativeBean>?) {
        adapter
            .withFeedbackInterface(this)
            .withVisibilityListener(this)
            .withItemMarginStart(itemSpacing)
            .withItemRoundHelper(itemRoundHelper)
            .withItemAspectRatio(itemAspectRatio)
            .withItemListener(object :
                AdsRecyclerViewAdapter.OnAdapterItemListener {
                override fun onItemClick(
                    itemView: View,
                    position: Int,
                    creative: HBAdCreativeBean?
                ) {
                    // Listeners are read at click time, so one set after setData still gets
                    // events. The item view's tag is passed as the data.
                    onItemClickListener
                        ?.onItemClick(itemView, position, itemView.tag)
                }

                override fun onItemShow(
                    itemView: View,
                    position: Int,
                    creative: HBAdCreativeBean?
                ) {
                    onItemShowListener?.onItemShow(position)
                }
            })
            .setCreatives(creatives, holderCreator!!)
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (aspectRatio > 0f) {
            val widthSize = MeasureSpec.getSize(widthSpec)
            // Height is width divided by the ratio, rounded to nearest. For example, width 1000
            // with ratio 3.0 gives 333.3 + 0.5, so 333, and both sizes are then passed as exact.
            val heightSize = (widthSize / aspectRatio + 0.5).toInt()
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthSpec, heightSpec)
        }
    }

    fun reset() {
        // do nothing now
    }

    override fun showFeedback() {
    }

    override fun hideFeedback() {
    }

    override fun getAdSourcesBeanData(): HBAdSourcesBean? {
        return adSourceBean
    }

    /**
     * Swaps in an empty list, which redraws the list with no items. It is skipped when there is
     * nothing to clear.
     */
    override fun release() {
        if (adapter.hasCreatives()) {
            adapter.setCreatives(ArrayList(), holderCreator)
        }
    }

    /**
     * Only the two container types shown are notified, with error code 1. Any other parent, or
     * null, is ignored.
     */
    override fun closeFeedback() {
        when (val container = parentContainer) {
            is HBContainerAdView -> {
                container.notifyError(1, "数据已清空")
            }
            is HBBannerAdView -> {
                container.notifyError(1, "数据已清空")
            }
        }
    }

    /**
     * A null creative reports true and changes nothing. Otherwise the holder creator is told of
     * the creative and its item is removed, and the result says whether any creatives remain.
     */
    override fun isFeedbackEnabled(creative: HBAdCreativeBean?): Boolean {
        if (creative == null) return true
        holderCreator?.onCreativeReceived(creative)
        adapter.removeCreative(creative)
        return adapter.hasCreatives()
    }

    override fun setCreative(bean: HBAdCreativeBean?) {
        if (!isFeedbackEnabled(bean)) {
            closeFeedback()
        }
    }




    /**
     * Like the spacing and ratios, this reaches the adapter only at the next setData.
     */
    fun setItemRoundCorner(helper: HBItemRoudHelper) {
        itemRoundHelper = helper
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setOnItemShowListener(listener: OnItemShowListener) {
        onItemShowListener = listener
    }
}
