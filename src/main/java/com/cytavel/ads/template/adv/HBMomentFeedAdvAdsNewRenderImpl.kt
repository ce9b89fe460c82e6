/*
 * Renders the first native ad into a moment-feed layout and exposes an HLAdvNativeAdContainer as
 * the result view. renderAds binds a label, a source icon, close and hot icons, the image or media
 * view, a combined title line and a source text. It then registers the ad with the container. For
 * the community_feeds_live usage scenario it also calls bindCoupons, which shows or hides a coupon
 * block built from the ad's extra info.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.ads.R
import com.cytavel.ads.base.view.RatioImageView
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.DensityUtils
import com.cytavel.ads.library_ads_base.core.HLAdvNativeAdContainer
import com.cytavel.ads.library_ads_base.core.HLMediaView
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.imageloader.ImageLoader

class HBMomentFeedAdvAdsNewRenderImpl(private val context: Context) : IHBAdvAdsRender {

    companion object {
        /**
         * Remote images for the close icon, the hot badge and the coupon block background.
         */
        private const val closeIconUrl = "https://resource.example/market_3rad_close.png?x-oss-process=image/quality,q_80"
        private const val hotIconUrl = "https://resource.example/market_3rad_hot.png?x-oss-process=image/quality,q_80"
        private const val couponBgUrl = "https://resource.example/bg_ad_live_coupons_1.png?x-oss-process=image/quality,q_80"
    }

    /**
     * 获取广告内容布局，通过此布局可为UI部分进行个性化定制
     */
    private val contentView: View by lazy { LayoutInflater.from(context).inflate(R.layout.hb_layou_moment_feed_adv_ad_new, null, false) }

    // 广告容器
    private val adContainer by lazy { HLAdvNativeAdContainer(context) }

    //广告label背景
    private val adTvLabelDrawable by lazy {
        // Created once per renderer; #33000000 is black at about 20% opacity, with 4dp corners
        // converted to pixels.
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#33000000"))
            cornerRadius = DensityUtils.dpToPx(4f)
        }
    }

    /**
     * 对外暴露的广告渲染产物view
     */
    override fun getView(): View = adContainer

    override fun renderAds(
        ads: List<ListenedAd>,
        creativeBean: HBAdCreativeBean,
        protocol: IHBAdvAdsHandlerProtocol
    ) {
        // An empty list returns before any view is touched.
        val ad = ads.getOrNull(0) ?: return
        val adTvLabel: TextView = contentView.findViewById(R.id.adTvLabel)
        val ivAdSource: RatioImageView = contentView.findViewById(R.id.ivAdSource)
        val ivAdClose: ImageView = contentView.findViewById(R.id.ivAdClose)
        val ivAdHot: ImageView = contentView.findViewById(R.id.ivAdHot)
        val ivAdImage: ImageView = contentView.findViewById(R.id.ivAdImage)
        val hlMediaView: HLMediaView = contentView.findViewById(R.id.hlMediaView)
        val tvAdTitle: TextView = contentView.findViewById(R.id.tvAdTitle)
        val tvAdSource: TextView = contentView.findViewById(R.id.tvAdSource)
        val clAdContent: ConstraintLayout = contentView.findViewById(R.id.clAdContent)

        adTvLabel.background = adTvLabelDrawable
        // The source icon is loaded from landingUrl; a null or blank value makes it INVISIBLE, so
        // it keeps its space in the layout.
        ad.landingUrl.let {
            if (it.isNullOrBlank()) {
                ivAdSource.visibility = View.INVISIBLE
            } else {
                ivAdSource.visibility = View.VISIBLE
                ImageLoader.loadUrl(it, ivAdSource)
            }
        }
        ImageLoader.loadUrl(closeIconUrl, ivAdClose)
        ImageLoader.loadUrl(hotIconUrl, ivAdHot)

        val skipSeconds = ad.skipSeconds
        // usageScenario sits under two nullable levels; if either is null, the comparison is false
        // and the coupon block keeps its current visibility.
        val seatId = creativeBean.modeSegment?.ext?.usageScenario
        if (seatId == "community_feeds_live") {
            // 绑定优惠券
            bindCoupons(ad)
        }
        // Unlike the banner renderer, the image is made INVISIBLE rather than GONE when
        // skipSeconds equals 3.
        if (skipSeconds == 3) {
            ivAdImage.visibility = View.INVISIBLE
            hlMediaView.visibility = View.VISIBLE
        } else {
            ivAdImage.visibility = View.VISIBLE
            hlMediaView.visibility = View.GONE
        }

        ivAdClose.setOnClickListener { onCloseClick(protocol, it) }

        // A null name or description becomes empty, e.g. adName "Shop" with no description gives
        // "@Shop ".
        tvAdTitle.text = "@${ad.adName ?: ""} ${ad.adDescription ?: ""}"
        // deepLink is preferred; a null or blank value falls back to adName, then to an empty
        // string.
        tvAdSource.text = ad.deepLink.let {
            if (it.isNullOrBlank()) ad.adName ?: "" else it
        }
        // Only clAdContent is registered as clickable here, not the whole content view, and no
        // title view is set on the container.
        adContainer.addClickViews(clAdContent)
        //广告容器需要添加广告素材相关的视图
        adContainer.setImageViews(ivAdImage)
        // 注册广告视图
        adContainer.registerNativeAd(contentView, ad, hlMediaView)
    }

    private fun onCloseClick(protocol: IHBAdvAdsHandlerProtocol, view: View) {
        protocol.doCloseAd()
    }

    /**
     * 绑定优惠券
     */
    private fun bindCoupons(ad: ListenedAd) {
        // Hides the block when hasCoupon is not true, which includes a null extraInfo or coupon,
        // or when amount is null or empty.
        val clAdCoupons: ConstraintLayout = contentView.findViewById(R.id.clAdCoupons)
        val coupons = ad.extraInfo?.coupon
        if (coupons?.hasCoupon != true || coupons.amount.isNullOrEmpty()) {
            clAdCoupons.visibility = View.GONE
            return
        }

        val tvAdCouponsNum: TextView = contentView.findViewById(R.id.tvAdCouponsNum)
        val tvAdCouponsNumLimit: TextView = contentView.findViewById(R.id.tvAdCouponsNumLimit)
        // For amount "20" the text is "20元", with the first two characters at 18dp and bold while
        // 元 keeps the view's default style.
        val amount = coupons.amount ?: ""
        val couponText = SpannableString(amount + "元")
            .apply {
                setSpan(
                    AbsoluteSizeSpan(18, true),
                    0,
                    amount.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    amount.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        tvAdCouponsNum.text = couponText
        // Type 0 has no threshold; type 1 with threshold "100" gives "满100可用", and a null or empty
        // threshold falls back to 无门槛; other types leave the text empty.
        tvAdCouponsNumLimit.text = when (coupons.type) {
            // 无门槛
            0 -> "无门槛"
            // 有门槛
            1 -> coupons.threshold.let { t ->
                if (t.isNullOrEmpty()) "无门槛"
                else "满${t}可用"
            }

            else -> ""
        }
        // The background image is loaded into the layout itself before the block is shown.
        ImageLoader.loadUrlIntoView(couponBgUrl, clAdCoupons)
        clAdCoupons.visibility = View.VISIBLE
    }
}
