/*
 * Contract for a renderer: renderAds binds ads into the view that getView returns and calls back
 * through the protocol.
 */
package com.cytavel.ads.template.adv

import android.view.View
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.ListenedAd

interface IHBAdvAdsRender {
    fun renderAds(
        ads: List<ListenedAd>,
        creativeBean: HBAdCreativeBean,
        protocol: IHBAdvAdsHandlerProtocol
    )

    fun getView(): View
}
