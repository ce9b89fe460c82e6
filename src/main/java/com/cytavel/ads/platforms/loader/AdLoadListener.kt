/*
 * Callback contract through which a platform loader reports, per creative bean, either the loaded
 * ad result or a failure code and message.
 */
package com.cytavel.ads.platforms.loader

import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ListenedAd

interface AdLoadListener {
    fun onAdLoaded(creativeBean: HBAdCreativeBean, result: AdResult<List<ListenedAd>>)
    fun onAdFailed(creativeBean: HBAdCreativeBean, code: Int, msg: String)
}
