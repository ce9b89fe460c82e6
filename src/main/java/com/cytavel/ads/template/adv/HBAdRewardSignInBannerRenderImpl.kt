/*
 * Renders the first ad of a list in a sign-in reward banner held in a native ad container. When
 * the creative has a media extra map, renderAds writes the total reward and loads a coin image
 * chosen by scene. It then toggles between the still image and the media view and fills the title
 * and description from the ad. Finally, it registers the layout with the container. The container
 * and layout are built lazily on first access and shared by getView and every render.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.cytavel.ads.R
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.HLAdvNativeAdContainer
import com.cytavel.ads.library_ads_base.core.HLMediaView
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.imageloader.ImageLoader
import com.cytavel.magiccube.parser.UnitParser
import java.io.Serializable

/**
 * 广告奖励签到横幅样式
 */
class HBAdRewardSignInBannerRenderImpl(context: Context) : IHBAdvAdsRender {
    companion object {

    }

    private var imageLoadListener: ImageLoadListener? = null

    /**
     * Single container instance, created on first access and returned by getView.
     */
    private val containerLazy by lazy {
        HLAdvNativeAdContainer(context)
    }
    private val contentViewLazy by lazy {
        // Inflated once with a null parent and attachToRoot false, then reused for every render.
        LayoutInflater.from(context)
            .inflate(R.layout.hb_ad_reward_singin_banner, null, false)
    }

    private val hlAdvNativeAdContainer: HLAdvNativeAdContainer get() = containerLazy
    private val contentView: View get() = contentViewLazy

    fun setImageLoadListener(listener: ImageLoadListener?) {
        this.imageLoadListener = listener
    }

    override fun getView(): View = hlAdvNativeAdContainer

    override fun renderAds(
        ads: List<ListenedAd>,
        creativeBean: HBAdCreativeBean,
        protocol: IHBAdvAdsHandlerProtocol
    ) {
        // Only the first ad is used, and an empty list returns before any view changes.
        val ad = ads.getOrNull(0) ?: return
        val mediaExtra = creativeBean._businessExtra?.mediaExtra
        var rewardCount: Serializable? = null
        var rewardTotalCount: Serializable? = null
        var scene: Serializable?
        if (mediaExtra !== null) {
            rewardCount = mediaExtra.get("rewardCount")
            rewardTotalCount = mediaExtra.get("rewardTotalCount")
            // Written whenever the map exists, so a total of 20 reads "+20".
            contentView.findViewById<TextView>(R.id.tvTotalRewardCount).text = "+$rewardTotalCount"
            // The scene stays a Serializable and is compared by equality, so only a value equal to
            // the string rebateBonus selects the second image.
            scene = mediaExtra.get("scene")
            val imageUrl =
                if (scene == "rebateBonus") "https://static.example/reward_signin_need_receive2.png"
                else "https://static.example/reward_signin_need_receive.png"
            // The coin image is requested only inside this branch, so without a media extra the
            // layout's own image remains.
            val imageRes = contentView.findViewById<ImageView>(R.id.ivCoin)
            ImageLoader.loadUrl(imageUrl, imageRes)
        }
        val imageView = contentView.findViewById<RatioImageView>(R.id.ivAdImage)
        val hlMediaView = contentView.findViewById<HLMediaView>(R.id.hlMediaView)
        val tvTitle = contentView.findViewById<AppCompatTextView>(R.id.tvAdTitle)
        val tvDescribe = contentView.findViewById<AppCompatTextView>(R.id.tvAdContent)
        // A skipSeconds of 3 shows the media view and hides the image, and every other value does
        // the reverse.
        if (ad.skipSeconds == 3) {
            imageView.visibility = View.GONE
            hlMediaView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.VISIBLE
            hlMediaView.visibility = View.GONE
        }
        // A null name becomes empty, and blank names skip the span.
        val spannable = (ad.adName ?: "")
        if (spannable.isBlank()) {
            tvTitle.text = spannable
        } else {
            val spannableString =
                SpannableString(spannable)
            // The span runs from 0 to the name's length, which equals the SpannableString's
            // length, so it covers the whole title.
            spannableString.setSpan(
                UnitParser.TextSpan(),
                0,
                spannable.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvTitle.text = spannableString
        }
        // A null description clears the text.
        tvDescribe.text = (ad.adDescription ?: "")

        // The container gets the whole layout, title and image only after their content is set,
        // and then registers the ad with the media view.
        hlAdvNativeAdContainer.addClickViews(contentView)
        hlAdvNativeAdContainer.setTitleView(tvTitle)
        hlAdvNativeAdContainer.setImageViews(imageView)
        hlAdvNativeAdContainer.registerNativeAd(
            contentView,
            ad,
            hlMediaView
        )
    }
}
