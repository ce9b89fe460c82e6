/*
 * bindingData first takes a result the loader already holds for the creative. If there is none, it
 * starts a load with the template's size and the creative's slot ad id. Either path ends in
 * showPlatformAdView, which swaps the platform view in and reports success, or in a template load
 * failure. hasLoaded tells whether a view was actually placed.
 */
package com.cytavel.ads.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ViewAd
import com.cytavel.ads.platforms.loader2.AdListener
import com.cytavel.ads.platforms.loader2.AdLoader
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType

/**
 * Third-party banner template ("_temp_banner_ad_"): shows the view of the banner that the
 * creative's platform loader ([AdLoader]) preloaded, or loads it now.
 */
class HBPLBannerAdTemplate @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr), ITemplate.IPLAdTemplate, ITemplate.IPLAdBannerPreload {

    override var templateType: TemplateType = TemplateType("_temp_banner_ad_")

    override val view: View
        get() = this

    /**
     * Becomes true only once a platform view was placed, and later binds do not reset it.
     */
    private var loaded = false

    override fun hasLoaded(): Boolean = loaded

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
    }

    override fun bindingData(templateBean: TemplateBean?) {
        // Both the loader and the creative come from the base template; a loader of another type
        // counts as missing.
        val loader = plNativeAdLoader as? AdLoader
        val bean = creativeBean
        if (loader == null || bean == null) {
            onTemplateLoadFailed("三方广告加载器为空")
            return
        }
        // A preloaded result is shown at once and no new load is started.
        loader.getLoadResult(bean)?.let {
            showAd(it)
            return
        }
        // Without platform info or a slot ad id, the loader gets an empty id.
        val adId = bean._outAdPlInfo?.findSlotAdId().orEmpty()
        // width and height are the view's current size in px, which is 0 if the view has not been
        // laid out yet.
        loader.loadAd(bean, width.toFloat(), height.toFloat(), adId, object : AdListener {
            override fun onAdClick(creativeBean: HBAdCreativeBean) {}
            override fun onAdClosed(creativeBean: HBAdCreativeBean) {}
            override fun onAdShown(creativeBean: HBAdCreativeBean) {}
            override fun onAdFailed(creativeBean: HBAdCreativeBean, code: Int, msg: String) {
                onTemplateLoadFailed(msg, code)
            }

            override fun onAdLoaded(creativeBean: HBAdCreativeBean, result: AdResult<ViewAd>) {
                showAd(result)
            }
        })
    }

    private fun showAd(result: AdResult<ViewAd>) {
        // A result without a view leaves loaded false and reports a failure instead.
        if (showPlatformAdView(result.data.getView())) loaded = true
    }
}

/** Puts a third-party ad's view into the template and tells the template load listener the result. */
internal fun BaseTemplate.showPlatformAdView(adView: View?): Boolean {
    if (adView == null) {
        onTemplateLoadFailed("三方广告无视图")
        return false
    }
    (adView.parent as? ViewGroup)?.removeView(adView)
    // Earlier content, such as a previously shown ad, is removed so that only the new view fills
    // the template.
    removeAllViews()
    addView(adView, FrameLayout.LayoutParams(-1, -1))
    onTemplateLoadSuccess()
    return true
}
