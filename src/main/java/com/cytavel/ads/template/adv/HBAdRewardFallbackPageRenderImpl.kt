/*
 * Shows the first ad of a list in a fallback-page layout and binds it to a native ad container,
 * and getView returns that container. The container and the layout are each created once, on first
 * use, so every renderAds call reuses the same views. A value of 3 in the ad's skipSeconds shows
 * the media view; any other value shows the static image.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.cytavel.ads.R
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.HLAdvNativeAdContainer
import com.cytavel.ads.library_ads_base.core.HLMediaView
import com.cytavel.ads.library_ads_base.core.ListenedAd

class HBAdRewardFallbackPageRenderImpl(context: Context) : IHBAdvAdsRender {

  /**
   * Created on first access and then kept, so getView returns the same container before and after
   * renderAds.
   */
  private val hlAdvNativeAdContainer by lazy {
    HLAdvNativeAdContainer(context.applicationContext)
  }

  private val contentView by lazy {
    LayoutInflater.from(context.applicationContext)
      .inflate(R.layout.hb_ad_reward_fallback_page, null, false)
  }

  override fun renderAds(
    ads: List<ListenedAd>,
    creativeBean: HBAdCreativeBean,
    protocol: IHBAdvAdsHandlerProtocol
  ) {

    // An empty list returns before any view is touched, and ads after the first are ignored.
    val ad = ads.getOrNull(0) ?: return
    val adType = ad.skipSeconds

    val ivAdImage = contentView.findViewById<ImageView>(R.id.ivAdImage)

    val hlMediaView = contentView.findViewById<HLMediaView>(R.id.hlMediaView)
    // A skipSeconds of 3 hides the image and shows the media view; any other value, such as 0,
    // does the reverse.
    if (adType == 3) {
      ivAdImage.isGone = true
      hlMediaView.isVisible = true
    } else {
      ivAdImage.isVisible = true
      hlMediaView.isGone = true
    }
    // The whole content view is made clickable and ivAdImage is set as the image view before the
    // ad is bound with registerNativeAd.
    with(hlAdvNativeAdContainer) {
      addClickViews(contentView)
      setImageViews(ivAdImage)
      registerNativeAd(contentView, ad, hlMediaView)
    }
  }

  override fun getView(): View = hlAdvNativeAdContainer
}
