/*
 * A suspending promotions request that returns a nullable string. An optional callback, null by
 * default, receives an error code string.
 */
package com.cytavel.user.service.services.promotion

interface PromotionApi {
    suspend fun reqPromotions(
        isYueMaProgram: Boolean,
        promotionCode: String?,
        channelCode: String?,
        traceId: String?,
        callback: ((errorCode: String) -> Unit)? = null
    ): String?
}
