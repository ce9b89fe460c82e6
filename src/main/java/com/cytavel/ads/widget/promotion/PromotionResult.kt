/*
 * Carries the outcome of a promotion load: a status code with message and up to four item states,
 * filled by the factory that fits the case.
 */
package com.cytavel.ads.widget.promotion

import com.cytavel.ads.widget.promotion.asset.PromotionItemState

class PromotionResult(
    val code: Int,
    val msg: String
) {
    var firstAd: PromotionItemState? = null
    var secondAd: PromotionItemState? = null
    var thirdAd: PromotionItemState? = null
    var fourthAd: PromotionItemState? = null

    /**
     * Depends only on the code, so failure(0, ...) also counts as success.
     */
    val isSuccess: Boolean
        get() = code == 0

    companion object {
        fun failure(code: Int, msg: String): PromotionResult {
            return PromotionResult(code, msg)
        }

        fun success(firstAd: PromotionItemState?): PromotionResult {
            return PromotionResult(0, "success").apply {
                this.firstAd = firstAd
            }
        }

        /**
         * Leaves firstAd null; success fills only firstAd, and failure sets no ads.
         */
        fun successWithAds(
            second: PromotionItemState?,
            third: PromotionItemState?,
            fourth: PromotionItemState?
        ): PromotionResult {
            return PromotionResult(0, "success").apply {
                secondAd = second
                thirdAd = third
                fourthAd = fourth
            }
        }
    }

}
