package com.cytavel.ads.platforms.thirdparty

import android.os.Bundle
import com.cytavel.ads.dataservice.model.HBAdCreativeBean

interface CreativeListener {
    /**
     * Called when the creative is ready, either from the third-party load or from the fallback
     * page succeeding.
     */
    fun onAdSuccess(bean: HBAdCreativeBean)

    /**
     * @param bean the failed ad creative
     * @param errorCode the error code
     * @param message the error message
     */
    fun onAdFailure(bean: HBAdCreativeBean, errorCode: Int, message: String)

    /**
     * Receives the reward result from the third-party ad or the fallback page, with its extras
     * bundle.
     */
    fun onFailPageResult(bean: HBAdCreativeBean, isSuccess: Boolean, extraData: Bundle)

    fun onAdPrepared(bean: HBAdCreativeBean)

    fun onAdSkipped(bean: HBAdCreativeBean)

    fun onAdClicked(bean: HBAdCreativeBean)

    fun onAdShown(bean: HBAdCreativeBean)

    fun onAdClosed(bean: HBAdCreativeBean)
}
