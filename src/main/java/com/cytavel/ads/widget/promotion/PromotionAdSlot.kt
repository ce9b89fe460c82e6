/*
 * Describes one promotion ad request: which unit, placement and ad content to use, the size, and
 * whether the slot is closeable. Values are gathered in Builder and copied once into the slot by
 * build; the companion build lets callers set them inside a Kotlin block.
 */
package com.cytavel.ads.widget.promotion

import android.content.Context
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.feedback.widget.FeedbackDpUtil
import com.cytavel.ads.widget.promotion.report.AdReporter

class PromotionAdSlot private constructor(
    builder: Builder
) {
    val adUnitId: String? = builder.getAdUnitId()
    val placementId: String? = builder.getPlacementId()
    val adSource: HBAdContent? = builder.getAdSource()
    val adWidth: Int = builder.getAdWidth()
    val adHeight: Int = builder.getAdHeight()
    var isCloseable: Boolean = builder.isCloseable()
    /**
     * Not taken from the builder; it starts empty and is set on the slot directly.
     */
    var attachment: AdReporter? = null

    class Builder {
        private var adUnitId: String? = null
        private var placementId: String? = null
        private var adSource: HBAdContent? = null
        private var adWidth: Int = 0
        private var adHeight: Int = 0
        private var closeable: Boolean = false

        fun getAdUnitId(): String? = adUnitId
        fun getPlacementId(): String? = placementId
        fun getAdSource(): HBAdContent? = adSource
        fun getAdWidth(): Int = adWidth
        fun getAdHeight(): Int = adHeight
        fun isCloseable(): Boolean = closeable

        /**
         * These plain setters return nothing, while the chaining methods below return the builder
         * for call chains.
         */
        fun setPlacementId(placementId: String?) {
            this.placementId = placementId
        }

        fun setCloseable(closeable: Boolean) {
            this.closeable = closeable
        }

        fun adUnitId(adUnitId: String) = apply { this.adUnitId = adUnitId }
        fun placementId(adUnitId: String) = apply { this.placementId = adUnitId }
        fun adSource(adSource: HBAdContent) = apply { this.adSource = adSource }
        fun closeable(closeable: Boolean) = apply { this.closeable = closeable }
        fun adWidth(adWidth: Int) = apply {
            this.adWidth = adWidth
        }

        fun adHeight(adHeight: Int) = apply {
            this.adHeight = adHeight
        }

        /**
         * Any width or height of zero or less is replaced through FeedbackDpUtil before the slot
         * is made, e.g. adWidth(0) ends up as the screen width.
         */
        fun build(context: Context): PromotionAdSlot {
            if (adWidth <= 0) {
                adWidth = FeedbackDpUtil.getScreenWidth(context) // 默认宽度
            }
            if (adHeight <= 0) {
                adHeight = FeedbackDpUtil.getScreenWidth(context) // 默认高度
            }
            return PromotionAdSlot(this)
        }
    }

    companion object {
        fun build(context: Context, block: Builder.() -> Unit): PromotionAdSlot {
            return Builder().apply(block).build(context)
        }
    }
}
