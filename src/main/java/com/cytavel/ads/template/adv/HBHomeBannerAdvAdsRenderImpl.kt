/*
 * Renders the first native ad of a list into an inflated banner layout and exposes an
 * HLAdvNativeAdContainer as the result view. renderAds looks up the layout's views, styles the
 * label and loads the icons. It then picks the image or media view, fills the texts and passes the
 * views and the ad to the container for registration. contentView is open, so a subclass can swap
 * the layout.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cytavel.ads.R
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.DensityUtils
import com.cytavel.ads.library_ads_base.core.HLAdvNativeAdContainer
import com.cytavel.ads.library_ads_base.core.HLMediaView
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.imageloader.ImageLoader
import com.cytavel.magiccube.parser.UnitParser

/**
 * 首页Banner广告样式渲染
 */
open class HBHomeBannerAdvAdsRenderImpl(private val context: Context) :
    IHBAdvAdsRender {

    companion object {
        private const val goIconUrl = "https://static.example/resource/ad/icon_go.png?x-oss-process=image/format,webp"
        private const val closeIconUrl = "https://static.example/resource/ad/icon_close.png?x-oss-process=image/format,webp"
    }

    /**
     * 获取广告内容布局，通过此布局可为UI部分进行个性化定制
     * 如需更换布局，可以重写此属性
     */
    open val contentView: View by lazy { LayoutInflater.from(context).inflate(R.layout.hb_layou_home_banner_adv_ad, null, false) }

    // 广告容器
    private val adContainer by lazy { HLAdvNativeAdContainer(context) }

    //广告label背景
    private val adTvLabelDrawable by lazy {
        // Created once per renderer and reused on every render; #33242729 is ARGB, so the leading
        // 33 gives about 20% opacity.
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.parseColor("#33242729"))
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
        // An empty list returns at once, leaving the views untouched.
        val ad = ads.getOrNull(0) ?: return
        // An overriding layout must define every id looked up here; a missing one returns null,
        // which fails when assigned to these non-null locals.
        val adTvLabel: TextView = contentView.findViewById(R.id.adTvLabel)
        val ivAdClose: ImageView = contentView.findViewById(R.id.ivAdClose)
        val ivAdGo: ImageView = contentView.findViewById(R.id.ivAdGo)
        val ivAdImage: ImageView = contentView.findViewById(R.id.ivAdImage)
        val hlMediaView: HLMediaView = contentView.findViewById(R.id.hlMediaView)
        val tvAdTitle: TextView = contentView.findViewById(R.id.tvAdTitle)
        val tvAdContent: TextView = contentView.findViewById(R.id.tvAdContent)

        adTvLabel.background = adTvLabelDrawable
        ImageLoader.loadUrl(closeIconUrl, ivAdClose)
        ImageLoader.loadUrl(goIconUrl, ivAdGo)

        // A skipSeconds value equal to 3 shows the media view and removes the image from the
        // layout; any other value shows the image.
        if (ad.skipSeconds == 3) {
            ivAdImage.visibility = View.GONE
            hlMediaView.visibility = View.VISIBLE
        } else {
            ivAdImage.visibility = View.VISIBLE
            hlMediaView.visibility = View.GONE
        }

        ivAdClose.setOnClickListener { onCloseClick(protocol, it) }
        // 标题非空白时加上标题样式
        (ad.adName ?: "").let {
            // Blank titles stay unstyled; otherwise a TitleSpan covers the whole text, e.g.
            // indices 0 to 4 for "Sale".
            if (it.isBlank()) {
                tvAdTitle.text = it
            } else {
                tvAdTitle.text = SpannableString(it).apply {
                    setSpan(UnitParser.TitleSpan(), 0, it.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }
        tvAdContent.text = ad.adDescription ?: ""

        // The whole content view becomes clickable, and the title and image views are set before
        // registerNativeAd receives the layout, the ad and the media view.
        adContainer.addClickViews(contentView)
        adContainer.setTitleView(tvAdTitle)
        adContainer.setImageViews(ivAdImage)
        // 注册广告视图
        adContainer.registerNativeAd(contentView, ad, hlMediaView)
    }


    private fun onCloseClick(protocol: IHBAdvAdsHandlerProtocol, view: View) {
        protocol.doCloseAd()
    }
}
