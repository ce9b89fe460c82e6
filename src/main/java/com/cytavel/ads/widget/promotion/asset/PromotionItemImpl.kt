/*
 * Wraps one loaded promotion (slot, source bean, built container view and loader result) behind
 * the PromotionView contract. Display values are read from these on every access. isChanged and
 * isSameAs compare it against another source or model and return true on any difference.
 */
package com.cytavel.ads.widget.promotion.asset

import android.view.View
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.widget.container.HBContainerAdView
import com.cytavel.ads.widget.promotion.PromotionAdSlot
import com.cytavel.ads.widget.promotion.PromotionResult

class PromotionItemImpl(
    private val adSlot: PromotionAdSlot,
    private val adSourcesBean: HBAdSourcesBean,
    private val view: HBContainerAdView,
    private val downloadResult: PromotionResult,
) : PromotionView {

    /**
     * 1 when the source's impid differs from the slot's adUnitId, otherwise 0.
     */
    override val impidMismatch: Int
        get() = if (adSourcesBean.impid != adSlot.adUnitId) 1 else 0

    override fun getView(): View {
        return view
    }

    override fun getSource(): HBAdSourcesBean {
        return adSourcesBean
    }

    /**
     * Picks the slot's adWidth when impidMismatch is 0 and its adHeight when it is 1.
     */
    override val layoutId: Int
        get() = if (impidMismatch == 0) adSlot.adWidth else adSlot.adHeight

    override val topSlideColor: String
        get() = adSourcesBean.ext?.topSlideColor ?: ""

    override val primaryState: PromotionItemState?
        get() = downloadResult.secondAd

    override val secondaryState: PromotionItemState?
        get() = downloadResult.thirdAd

    /**
     * Treats anything uncertain as a change: a null other, a missing ext or creative list on
     * either side, or any exception during comparison all return true.
     */
    override fun isChanged(other: HBAdSourcesBean?): Boolean {
        if (other == null) return true
        try {
            if (other.impid != adSourcesBean.impid) return true
            val oldExt = other.ext ?: return true
            val newExt = adSourcesBean.ext ?: return true
            val oldCreatives = other.creative ?: return true
            val newCreatives = adSourcesBean.creative ?: return true
            if (oldCreatives.size != newCreatives.size) return true

            // 小尾巴图标比较
            val oldPendantUrl = oldExt.pendant?.url
            val newPendantUrl = adSourcesBean.ext?.pendant?.url
            if (oldPendantUrl != newPendantUrl) return true

            // 通栏比较
            if (oldExt.headBackgroundImage != newExt.headBackgroundImage) return true
            if (oldExt.topSlideColor != newExt.topSlideColor) return true

            // 二三条比较
            oldCreatives.forEachIndexed { index, oldItem ->
                val newItem = newCreatives.getOrNull(index) ?: return true
                if (oldItem.id != newItem.id) return true
                if (oldItem.templateId != newItem.templateId) return true
                val oldIconUrl = newItem.modeSegment?.image?.url
                val newIconUrl = oldItem.modeSegment?.image?.url
                if (oldIconUrl != newIconUrl) return true
            }

            return false
        } catch (e: Throwable) {
            return true
        }
    }

    /**
     * Returns true, meaning different, unless other is a PromotionView whose source is unchanged
     * and whose view equals this one.
     */
    override fun isSameAs(other: PromotionModel): Boolean {
        if (other !is PromotionView) return true
        return !(!isChanged(other.getSource()) && view == other.getView())
    }
}
