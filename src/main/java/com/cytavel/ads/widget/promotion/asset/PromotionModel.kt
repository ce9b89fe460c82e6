/*
 * Read-only contract for a loaded promotion's display data, its impid match flag and layout id,
 * and comparison against another model.
 */
package com.cytavel.ads.widget.promotion.asset

interface PromotionModel {
    val topSlideColor: String
    val primaryState: PromotionItemState?
    val secondaryState: PromotionItemState?

    val impidMismatch: Int // 0 匹配 1 不匹配
    val layoutId: Int

    // 有变化时返回 true
    fun isSameAs(other: PromotionModel): Boolean

    companion object {
        const val TYPE_PRIMARY = 0
        const val TYPE_SECONDARY = 1
    }
}
