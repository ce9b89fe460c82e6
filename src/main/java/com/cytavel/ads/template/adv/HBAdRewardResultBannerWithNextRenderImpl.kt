/*
 * Shows the first ad of a list in a reward-result banner layout, inside a native ad container.
 * renderAds reads optional reward values from the creative's business extra map to fill the
 * total-reward row and pick a coin image. It then chooses between a still image and a media view,
 * styles the title, and finally hands the filled layout and the ad to the container. The container
 * and the layout are each built once, on first use, and every later render rewrites the same
 * views.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cytavel.ads.R
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.core.HLAdvNativeAdContainer
import com.cytavel.ads.library_ads_base.core.HLMediaView
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.imageloader.ImageLoader
import com.cytavel.magiccube.parser.UnitParser
import java.io.Serializable

class HBAdRewardResultBannerWithNextRenderImpl(context: Context) : IHBAdvAdsRender {

    companion object {
        private const val arrowImageUrl = "https://static.example/reward_result_arrow.png"
    }

    /**
     * Built on first access through the getter below; getView and renderAds share this one
     * instance.
     */
    private val containerLazy by lazy {
        HLAdvNativeAdContainer(context)
    }
    private val contentViewLazy by lazy {
        // Inflated once with no parent, so the root's XML layout attributes are not applied at
        // inflation time.
        LayoutInflater.from(context).inflate(R.layout.hb_ad_reward_banner_with_next, null, false)
    }

    private val hlAdvNativeAdContainer: HLAdvNativeAdContainer get() = containerLazy
    private val contentView: View get() = contentViewLazy

    override fun getView(): View = hlAdvNativeAdContainer

    override fun renderAds(
        ads: List<ListenedAd>,
        creativeBean: HBAdCreativeBean,
        protocol: IHBAdvAdsHandlerProtocol
    ) {
        // An empty list leaves every view untouched, and any ads after the first are ignored.
        val ad = ads.getOrNull(0) ?: return
        val ivLabel = contentView.findViewById<TextView>(R.id.adTvLabel)
        val imageView = contentView.findViewById<RatioImageView>(R.id.ivAdImage)
        val hlMediaView = contentView.findViewById<HLMediaView>(R.id.hlMediaView)
        val tvTitle = contentView.findViewById<AppCompatTextView>(R.id.tvAdTitle)
        val mediaExtra = creativeBean._businessExtra?.mediaExtra
        var rewardCount: Serializable? = null
        var rewardTotalCount: Serializable? = null
        // Default coin image, kept when there is no media extra map or when the scene does not
        // match.
        var imageUrl: String = "https://static.example/reward_signin_need_receive.png"
        if (mediaExtra !== null) {
            rewardCount = mediaExtra.get("rewardCount")
            rewardTotalCount = mediaExtra.get("rewardTotalCount")
            // String interpolation turns a missing scene into the text "null", so only a scene
            // whose text is rebateBonus switches the image.
            val scene = "${mediaExtra.get("scene")}"
            if (scene == "rebateBonus") {
                imageUrl = "https://static.example/reward_signin_need_receive2.png"
            }
            // A total of 50 shows "+50" and reveals the top button row, while a missing total
            // hides the whole row.
            if (rewardTotalCount != null) {
                contentView.findViewById<TextView>(R.id.tvTotalRewardCount).text =
                    "+$rewardTotalCount"
                contentView.findViewById<LinearLayout>(R.id.flTopButton)
                    .visibility = View.VISIBLE
            } else {
                contentView.findViewById<LinearLayout>(R.id.flTopButton)
                    .visibility = View.GONE
            }
            val ivAdRewardCount =
                contentView.findViewById<AppCompatImageView>(R.id.ivAdRewardCount)
            // The arrow icon is loaded only when a media extra map exists.
            ImageLoader.loadUrl(arrowImageUrl, ivAdRewardCount)
        }

        // Exactly one visual is visible: a skipSeconds of 3 shows the media view, and any other
        // value shows the still image.
        if (ad.skipSeconds == 3) {
            imageView.visibility = View.GONE
            hlMediaView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.VISIBLE
            hlMediaView.visibility = View.GONE
        }
        val imageRes = contentView.findViewById<ImageView>(R.id.ivCoin)
        ImageLoader.loadUrl(imageUrl, imageRes)

        val spannable = (ad.adName ?: "")
        // A null name becomes an empty string, and blank names are set as plain text.
        if (spannable.isBlank()) {
            tvTitle.text = spannable
        } else {
            val spannableString =
                SpannableString(spannable)
            // One span covers every character; INCLUSIVE_EXCLUSIVE extends it to text inserted at
            // its start but not at its end.
            spannableString.setSpan(
                UnitParser.TextSpan(),
                0,
                spannableString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvTitle.text = spannableString
        }

        // Registration comes last, so the container receives views whose text, images and
        // visibility are already set.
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
