/*
 * Renders the first ad of a list into an inflated moment-feed layout and registers it with a
 * native ad container, which is the view callers get. renderAds looks up the child views and
 * styles the label. It loads a blurred background from the ad's first material and a close icon,
 * then picks either the image or the media view. It routes the close tap to the protocol and
 * finally passes the click, title and image views to the container before registerNativeAd. The
 * layout, container and label drawable are created lazily once, so repeated calls rebind the same
 * views. This class never adds the layout to the container itself; it only passes it to
 * registerNativeAd.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.cytavel.ads.R
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.DensityUtils
import com.cytavel.ads.library_ads_base.core.HLAdvNativeAdContainer
import com.cytavel.ads.library_ads_base.core.HLMediaView
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.imageloader.ImageLoader
import com.cytavel.imageloader.ImageRequest
import com.cytavel.imageloader.LoadOptions
import com.cytavel.imageloader.constant.Config

class HBMomentFeedAdvAdsRenderImpl(private val context: Context) : IHBAdvAdsRender {

    companion object {
        // 关闭按钮图标地址
        private const val CLOSE_ICON_URL =
            "https://assets.example/login_icon_close@3x.png?x-oss-process=image/quality,q_80"
    }

    /**
     * Inflated with a null root, so the layout's root layout_* attributes are not applied here;
     * the same instance is reused on every renderAds call.
     */
    private val contentView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.hb_layou_moment_feed_adv_ad, null, false)
    }

    private val adContainer: HLAdvNativeAdContainer by lazy {
        HLAdvNativeAdContainer(context)
    }

    /**
     * A one-dp white border with zero corner radius, built once and shared by the label across
     * renders.
     */
    private val adTvLabelDrawable: GradientDrawable by lazy {
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setStroke(DensityUtils.dpToPx(1F).toInt(), Color.parseColor("#FFFFFF"))
            cornerRadius = DensityUtils.dpToPx(0F)
        }
    }

    /**
     * Callers get the ad container, not contentView.
     */
    override fun getView(): View = adContainer

    override fun renderAds(
        ads: List<ListenedAd>,
        creativeBean: HBAdCreativeBean,
        protocol: IHBAdvAdsHandlerProtocol
    ) {
        // Only the first ad is used; an empty list returns before any view is touched.
        val ad = ads.getOrNull(0) ?: return

        // 获取视图
        val adTvLabel: TextView = contentView.findViewById(R.id.adTvLabel)
        val ivAdBgImage: ImageView = contentView.findViewById(R.id.ivAdBgImage)
        val ivAdClose: ImageView = contentView.findViewById(R.id.ivAdClose)
        val ivAdImage: ImageView = contentView.findViewById(R.id.ivAdImage)
        val hlMediaView: HLMediaView = contentView.findViewById(R.id.hlMediaView)
        val tvAdTitle: TextView = contentView.findViewById(R.id.tvAdTitle)

        // 设置广告标签背景
        adTvLabel.background = adTvLabelDrawable
        // 加载背景图
        ad.materials?.getOrNull(0)?.url?.takeIf { it.isNotBlank() }?.let { url ->
            ImageLoader.loadStrategy(
                ImageRequest.Builder2(
                    url,
                    LoadOptions.Builder()
                        .withScale(Config.SCALE.CENTER_CROP)
                        .withBlurRadius(25)
                        .build()
                ).build(),
                ivAdBgImage
            )
        }

        // 加载关闭按钮
        ImageLoader.loadUrl(CLOSE_ICON_URL, ivAdClose)

        // 设置各类素材
        if (ad.skipSeconds == 3) {
            // A skipSeconds of exactly 3 shows the media view and hides the static image; any
            // other value does the reverse.
            ivAdImage.isVisible = false
            hlMediaView.isVisible = true
        } else {
            ivAdImage.isVisible = true
            hlMediaView.isVisible = false
        }

        // 设置各类点击事件
        ivAdClose.setOnClickListener { view ->
            // 关闭回调
            onCloseClick(protocol, view)
        }

        // 设置标题
        tvAdTitle.text = "@${ad.adName ?: ""}"

        // 注册渲染
        val clickViews = arrayOf<View>(ivAdBgImage)
        // The container gets its views before registerNativeAd. Only the blurred background is
        // registered as clickable; the close button keeps its own listener.
        adContainer.addClickViews(*clickViews)
        adContainer.setTitleView(tvAdTitle)
        adContainer.setImageViews(ivAdImage)
        adContainer.registerNativeAd(contentView, ad, hlMediaView)
    }

    /**
     * The clicked view is unused; closing is left entirely to the protocol, which in
     * HBPLAdvNativeAdTemplate removes the item and reports a conversion.
     */
    private fun onCloseClick(protocol: IHBAdvAdsHandlerProtocol, view: View) {
        protocol.doCloseAd()
    }
}
