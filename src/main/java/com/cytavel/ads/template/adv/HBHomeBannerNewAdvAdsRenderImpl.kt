/*
 * Reuses the home banner rendering unchanged but inflates a different layout by overriding
 * contentView. The parent's renderAds then binds views from that layout, which must provide the
 * same view ids.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.cytavel.ads.R

class HBHomeBannerNewAdvAdsRenderImpl(private val context: Context) :
    HBHomeBannerAdvAdsRenderImpl(context) {

    companion object {
        private const val goIconUrl = "https://static.example/resource/ad/icon_go.png?x-oss-process=image/format,webp"
        private const val closeIconUrl = "https://static.example/resource/ad/icon_close.png?x-oss-process=image/format,webp"
    }

    override val contentView: View by lazy { LayoutInflater.from(context).inflate(R.layout.hb_layou_home_banner_adv_ad_new, null, false) }
}
