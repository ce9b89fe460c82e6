/*
 * Shows the first ad in a reward-result layout with a title, a description, a coin icon and an
 * optional total-reward button, then binds the ad to a lazily built native ad container that
 * getView returns. The reward values and the icon choice come from the creative's mediaExtra map.
 * When that map is absent, the button keeps the visibility it last had and the default icon is
 * loaded. The skipSeconds value picks between the image and the media view, just as in the other
 * renderers.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.cytavel.ads.R
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.HLAdvNativeAdContainer
import com.cytavel.ads.library_ads_base.core.HLMediaView
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.imageloader.ImageLoader
import com.cytavel.magiccube.parser.UnitParser

class HBAdRewardNoGoodsResultRenderImpl(context: Context) : IHBAdvAdsRender {

  private val hlAdvNativeAdContainer by lazy {
    HLAdvNativeAdContainer(context)
  }

  private val contentView by lazy {
    LayoutInflater.from(context).inflate(R.layout.hb_ad_reward_no_goods_result, null, false)
  }

  override fun renderAds(
    ads: List<ListenedAd>,
    creativeBean: HBAdCreativeBean,
    protocol: IHBAdvAdsHandlerProtocol
  ) {

    // An empty list leaves every view unchanged.
    val ad = ads.getOrNull(0) ?: return
    val adType = ad.skipSeconds
    val tvAdLabel = contentView.findViewById<TextView>(R.id.adTvLabel)
    val ivAdImage = contentView.findViewById<RatioImageView>(R.id.ivAdImage)
    val hlMediaView = contentView.findViewById<HLMediaView>(R.id.hlMediaView)
    val tvAdTitle = contentView.findViewById<AppCompatTextView>(R.id.tvAdTitle)
    // This is null when _businessExtra or its mediaExtra is missing, and then the whole reward
    // block below is skipped.
    val hashMapWrapper = creativeBean._businessExtra?.mediaExtra

    val tvAdContent = contentView.findViewById<AppCompatTextView>(R.id.tvAdContent)
    // This is the default icon URL, and it is replaced only for the rebateBonus scene.
    var iconUrl = "https://resources.example/reward_slant_coin.png"

    hashMapWrapper?.let {
      val rewardCount = it["rewardCount"]
      val totalRewardCount = it["rewardTotalCount"]
      // toString on a missing entry gives "null", so a map without a scene keeps the default icon.
      val scene = it["scene"].toString()
      if (scene == "rebateBonus") {
        iconUrl = "https://resources.example/reward_signin_need_receive2.png"
      }
      // A present rewardTotalCount such as 20 shows as "+20" and makes the button visible. The
      // elvis branch runs only when the entry is null, and it hides the button.
      totalRewardCount?.let {
        contentView.findViewById<TextView>(R.id.tvTotalRewardCount).text = "+$totalRewardCount"
        contentView.findViewById<LinearLayout>(R.id.flTopButton).isVisible = true
      } ?: let {
        contentView.findViewById<LinearLayout>(R.id.flTopButton).isGone = true
      }
    }

    // A skipSeconds of 3 shows the media view; any other value shows the image.
    if (adType == 3) {
      ivAdImage.isGone = true
      hlMediaView.isVisible = true
    } else {
      ivAdImage.isVisible = true
      hlMediaView.isGone = true
    }
    val ivCoin = contentView.findViewById<ImageView>(R.id.ivCoin)
    // The icon loads after the map has been read, so the scene-based URL takes effect.
    ImageLoader.loadUrl(iconUrl, ivCoin)

    (ad.adName ?: "").also {
      // A blank or null name is set as plain text. Any other name gets a UnitParser.Span over the
      // whole string, from 0 to its length.
      if (it.isBlank()) {
        tvAdTitle.text = it
      } else {
        tvAdTitle.text = SpannableString(it).apply {
          setSpan(
            UnitParser.Span(),
            0,
            it.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
          )
        }
      }

    }



    (ad.adDescription ?: "").also {
      // A null description becomes "", which clears text left from an earlier render.
      tvAdContent.text = it
    }

    // The title view is registered along with the clickable content view and the image, before the
    // ad is bound.
    with(hlAdvNativeAdContainer) {
      addClickViews(contentView)
      setTitleView(tvAdTitle)
      setImageViews(ivAdImage)
      registerNativeAd(contentView, ad, hlMediaView)
    }
  }

  override fun getView(): View = hlAdvNativeAdContainer
}
