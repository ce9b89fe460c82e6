/*
 * Shows the first ad in a reward-result banner with a reward count, a scene-dependent icon, a
 * title and a description, then binds it to a native ad container that getView returns. The
 * container, the layout and the label drawable are each built lazily once and reused across
 * renders. The reward text and the icon are read from the creative's mediaExtra map. When the map
 * is absent, they keep whatever the layout or an earlier render left in them.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.cytavel.ads.R
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.dp
import com.cytavel.ads.library_ads_base.core.HLAdvNativeAdContainer
import com.cytavel.ads.library_ads_base.core.HLMediaView
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.imageloader.ImageLoader
import com.cytavel.magiccube.parser.UnitParser

class HBAdRewardResultBannerRenderImpl(context: Context) : IHBAdvAdsRender {

  private val hlAdvNativeAdContainer by lazy {
    HLAdvNativeAdContainer(context)
  }

  private val contentView by lazy {
    LayoutInflater.from(context)
      .inflate(R.layout.hb_ad_reward_result_banner, null, false)
  }

  /**
   * A rectangle with a 1dp stroke and 4dp corners. It is built on first access, and dp converts
   * the sizes to pixels.
   */
  private val adTvLabelDrawable: GradientDrawable by lazy {

    GradientDrawable().apply {

      shape = GradientDrawable.RECTANGLE
      setStroke(1f.dp.toInt(), Color.parseColor("#D3DAE0"))
      cornerRadius = 4f.dp

    }
  }

  var imageLoadListener: ImageLoadListener? = null

  override fun renderAds(
    ads: List<ListenedAd>,
    creativeBean: HBAdCreativeBean,
    protocol: IHBAdvAdsHandlerProtocol
  ) {

    // An empty list returns early, and only the first ad is used.
    val ad = ads.getOrNull(0) ?: return
    val adType = ad.skipSeconds

    val ivAdImage = contentView.findViewById<RatioImageView>(R.id.ivAdImage)
    val hlMediaView = contentView.findViewById<HLMediaView>(R.id.hlMediaView)
    val tvAdTitle = contentView.findViewById<AppCompatTextView>(R.id.tvAdTitle)
    val tvAdContent = contentView.findViewById<AppCompatTextView>(R.id.tvAdContent)

    // This is null when _businessExtra or its mediaExtra is missing, and then the reward text and
    // icon are not updated.
    val hashMapWrapper = creativeBean._businessExtra?.mediaExtra

    hashMapWrapper?.let {
      val rewardCount = it["rewardCount"]
      // The count is shown with a leading plus, so 5 becomes "+5".
      contentView.findViewById<TextView>(R.id.tvAdRewardCount).text = "+$rewardCount"
      val scene = it["scene"].toString()
      // The scene rebateBonus picks one icon, and any other scene picks the second. A missing
      // scene becomes "null" through toString and also falls into the second case.
      val iconUrl = if (scene == "rebateBonus") {
        "https://resources.example/reward_signin_need_receive2.png"
      } else {
        "https://resources.example/reward_signin_need_receive.png"
      }
      ImageLoader.loadUrl(iconUrl, contentView.findViewById<AppCompatImageView>(R.id.ivAdRewardCount))
    }

    // A skipSeconds of 3 shows the media view and hides the image; any other value does the
    // opposite.
    if (adType == 3) {
      ivAdImage.isGone = true
      hlMediaView.isVisible = true
    } else {
      ivAdImage.isVisible = true
      hlMediaView.isGone = true
    }

    (ad.adName ?: "").also {
      // A blank or null name is set as plain text. Otherwise a UnitParser.Span covers the whole
      // name, from 0 to its length, with the inclusive-exclusive flag.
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
      // A null description is replaced by "", so earlier text does not remain.
      tvAdContent.text = it
    }

    // The content view is registered as clickable, along with the title and image views, and then
    // the ad and the media view are bound.
    with(hlAdvNativeAdContainer) {
      addClickViews(contentView)
      setTitleView(tvAdTitle)
      setImageViews(ivAdImage)
      registerNativeAd(contentView, ad, hlMediaView)
    }
  }

  override fun getView(): View = hlAdvNativeAdContainer
}
