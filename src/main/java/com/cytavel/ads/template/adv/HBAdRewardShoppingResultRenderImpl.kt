/*
 * Renders the first ad of a list in a shopping-result reward layout inside a native ad container.
 * The optional media extra map of the creative fills the total-reward row and the reward title and
 * can switch the coin image. The ad's own data then picks the image or media view and fills the
 * title and description. Last, the filled layout is registered with the container. The layout and
 * container are created lazily once and reused by every call to renderAds.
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

/**
 * 广告奖励页面样式（购物结果页）
 */
class HBAdRewardShoppingResultRenderImpl(context: Context) : IHBAdvAdsRender {

    /**
     * Created on first use through the getter below and returned by getView.
     */
    private val containerLazy by lazy {
        HLAdvNativeAdContainer(context)
    }
    private val contentViewLazy by lazy {
        // Inflated once without a parent; repeated renders overwrite the views in this same tree.
        LayoutInflater.from(context).inflate(R.layout.hb_ad_reward_shopping_result, null, false)
    }

    private val hlAdvNativeAdContainer: HLAdvNativeAdContainer get() = containerLazy
    private val contentView: View get() = contentViewLazy

    override fun getView(): View = hlAdvNativeAdContainer

    override fun renderAds(
        ads: List<ListenedAd>,
        creativeBean: HBAdCreativeBean,
        protocol: IHBAdvAdsHandlerProtocol
    ) {
        // With no ads nothing is rendered, and the views keep whatever the previous call set.
        val ad = ads.getOrNull(0) ?: return
        val ivLabel = contentView.findViewById<TextView>(R.id.adTvLabel)
        val imageView = contentView.findViewById<RatioImageView>(R.id.ivAdImage)
        val hlMediaView = contentView.findViewById<HLMediaView>(R.id.hlMediaView)
        val tvTitle = contentView.findViewById<AppCompatTextView>(R.id.tvAdTitle)
        val tvAdContent = contentView.findViewById<AppCompatTextView>(R.id.tvAdContent)
        val mediaExtra = creativeBean._businessExtra?.mediaExtra
        var rewardCount: Serializable? = null
        var rewardTotalCount: Serializable? = null
        // rewardTitle and scene are assigned and read only inside the media-extra branch.
        var rewardTitle: Serializable?
        var scene: String
        // Coin image used unless the media extra names the rebate scene.
        var imageUrl: String = "https://static.example/reward_slant_coin.png"
        if (mediaExtra !== null) {
            rewardCount = mediaExtra.get("rewardCount")
            rewardTotalCount = mediaExtra.get("rewardTotalCount")
            rewardTitle = mediaExtra.get("rewardTitle")
            // A missing scene interpolates to "null", so it never equals rebateBonus.
            scene = "${mediaExtra.get("scene")}"
            // A total of 120 shows "+120" with the top row visible; a missing total hides the row.
            if (rewardTotalCount != null) {
                contentView.findViewById<TextView>(R.id.tvTotalRewardCount).text =
                    "+$rewardTotalCount"
                contentView.findViewById<LinearLayout>(R.id.flTopButton)
                    .visibility = View.VISIBLE

            } else {
                contentView.findViewById<LinearLayout>(R.id.flTopButton)
                    .visibility = View.GONE
            }
            // Any non-null title is shown through its string form, so a value of 2 shows "2"; a
            // null title leaves the text set before.
            if (rewardTitle !== null) {
                contentView.findViewById<TextView>(R.id.tvDoubleClick).text =
                    "${rewardTitle}"
            }
            if (scene == "rebateBonus") {
                imageUrl = "https://static.example/reward_signin_need_receive2.png"
            }
        }

        // skipSeconds equal to 3 shows only the media view, and any other value shows only the
        // still image.
        if (ad.skipSeconds == 3) {
            imageView.visibility = View.GONE
            hlMediaView.visibility = View.VISIBLE
        } else {
            imageView.visibility = View.VISIBLE
            hlMediaView.visibility = View.GONE
        }
        val imageRes = contentView.findViewById<ImageView>(R.id.ivCoin)
        ImageLoader.loadUrl(imageUrl, imageRes)

        // Null and blank names go in as plain text; any other name gets one span from the first to
        // the last character.
        val spannable = (ad.adName ?: "")
        if (spannable.isBlank()) {
            tvTitle.text = spannable
        } else {
            val spannableString =
                SpannableString(spannable)
            spannableString.setSpan(
                UnitParser.TextSpan(),
                0,
                spannableString.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            tvTitle.text = spannableString
        }
        val adDescription = ad.adDescription
        // A null description clears the field instead of keeping text from an earlier render.
        tvAdContent.text = adDescription ?: ""

        // All views are filled before the container receives them together with the ad and the
        // media view.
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
