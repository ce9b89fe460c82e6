/*
 * Callbacks that report one creative's splash-ad outcome: a loaded result or an error code with
 * reason, then exposure, click and close events, each tagged with the creative.
 */
package com.cytavel.ads.platforms.thirdparty3

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.SplashAd

interface CreativeListener {
    fun onSuccess(creativeBean: HBAdCreativeBean?, result: AdResult<SplashAd>)
    fun onError(creativeBean: HBAdCreativeBean?, code: Int, reason: String)
    fun onExpose(creativeBean: HBAdCreativeBean?)
    fun onClick(creativeBean: HBAdCreativeBean?)
    fun onClose(creativeBean: HBAdCreativeBean?)
}
