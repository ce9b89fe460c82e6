/*
 * Follows the same flow as the banner template, with a FeedAdService loader and ActionAd results.
 * A ready result is shown at once; otherwise a load is started, and its loaded or failed callback
 * decides the outcome. The other ad callbacks are ignored.
 */
package com.cytavel.ads.template

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.library_ads_base.core.ActionAd
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.platforms.feed.AdListener
import com.cytavel.ads.platforms.feed.FeedAdService
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.type.TemplateType

/**
 * Third-party feed template ("_temp_feed_ad_"): shows the view of the feed ad that the creative's
 * platform loader ([FeedAdService]) loaded, or loads it now.
 */
class HBPLFeedAdTemplate @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTemplate(context, attrs, defStyleAttr), ITemplate.IPLAdTemplate {

    override var templateType: TemplateType = TemplateType("_temp_feed_ad_")

    override val view: View
        get() = this

    override fun setInsertCLickListener(insertClickListener: ITemplate.InsertClickListener?) {
    }

    override fun bindingData(templateBean: TemplateBean?) {
        val loader = plNativeAdLoader as? FeedAdService
        // The creative is checked before the loader, so with both missing only the creative
        // failure is reported. Returning the Unit call ends bindingData.
        val bean = creativeBean ?: return onTemplateLoadFailed("创意为空")
        if (loader == null) return onTemplateLoadFailed("三方广告加载器为空")
        val ready = loader.getAdResult(bean)
        // A result the loader already holds skips the load.
        if (ready != null) return showAd(ready)
        // Passes the view's current size in px; the slot ad id falls back to an empty string.
        loader.loadAd(bean, width.toFloat(), height.toFloat(), bean._outAdPlInfo?.findSlotAdId().orEmpty(), object : AdListener {
            override fun onAdLoaded(creativeBean: HBAdCreativeBean, result: AdResult<ActionAd>) = showAd(result)

            override fun onAdFailed(creativeBean: HBAdCreativeBean, code: Int, msg: String) {
                onTemplateLoadFailed(msg, code)
            }

            override fun onAdRenderSuccess(creativeBean: HBAdCreativeBean) {}
            override fun onAdClosed(creativeBean: HBAdCreativeBean) {}
            override fun onAdClick(creativeBean: HBAdCreativeBean) {}
            override fun onAdShown(creativeBean: HBAdCreativeBean) {}
        })
    }

    private fun showAd(result: AdResult<ActionAd>) {
        // showPlatformAdView itself reports success or a missing view.
        showPlatformAdView(result.data.getView())
    }
}
