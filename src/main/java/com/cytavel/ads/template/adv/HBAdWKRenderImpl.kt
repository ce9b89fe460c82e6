/*
 * Renders one native ad through a MagicBoxLayout inflated from a layout resource. renderAds
 * registers a view factory that supplies either the media view or the image view for the
 * "c-thirdAdsView" element. It then loads the creative's style URL with parameters built from the
 * first ad. On a successful load, the inflated content is handed to the native ad container that
 * getView returns; a failed load is reported to the protocol. release refreshes that same layout.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.cytavel.ads.R
import com.cytavel.ads.base.IReleasable
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.library_ads_base.core.HLAdvNativeAdContainer
import com.cytavel.ads.library_ads_base.core.HLMediaView
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.magiccube.v2.contract.CallbackBinder
import com.cytavel.magiccube.v2.contract.ExtendedRenderer
import com.cytavel.magiccube.v2.contract.RendererProvider
import com.cytavel.magiccube.v2.LoadCallback
import com.cytavel.magiccube.v2.js.bridges.handlers.BridgeProto
import com.cytavel.magiccube.widget.MagicBoxLayout

class HBAdWKRenderImpl(val context: Context) : IReleasable, IHBAdvAdsRender {

    /**
     * Built on first use and returned by getView, so callers receive it even before any ad has
     * rendered.
     */
    private val hlAdvNativeAdContainer: HLAdvNativeAdContainer by lazy {
        HLAdvNativeAdContainer(context)
    }

    private val contentView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.hb_layout_native_wukong, null, false)
    }

    private val mediaView : HLMediaView by lazy {
        HLMediaView(context)
    }

    /**
     * On first access, the image view also registers itself with the container, so the
     * registration happens only when createView actually picks it.
     */
    private val imageView: ImageView by lazy {
        val photoView = ImageView(context)
        photoView.scaleType = ImageView.ScaleType.CENTER_CROP
        hlAdvNativeAdContainer.setImageViews(photoView)
        photoView
    }

    // Type of the current ad; 3 means video
    private var adType: Int? = null

    override fun getView(): View {
        return hlAdvNativeAdContainer
    }

    override fun renderAds(
        ads: List<ListenedAd>,
        creativeBean: HBAdCreativeBean,
        protocol: IHBAdvAdsHandlerProtocol
    ) {
        AdLog.log("doRenderAdvNativeAds", "lmllml")
        // An empty list returns without loading anything and without calling
        // protocol.onRenderFailed.
        val ad = ads.getOrNull(0) ?: return
        // Kept in a field because createView reads it later, when the layout builds the element: 3
        // selects mediaView, while any other value, including null, selects imageView.
        adType = ad.skipSeconds
        contentView.findViewById<MagicBoxLayout>(R.id.wklayout)
            .registerViewFactory("c-thirdAdsView",object : RendererProvider<View>{
                override fun getRenderer(): ExtendedRenderer<View> {
                    return object : ExtendedRenderer<View>, CallbackBinder{
                        /**
                         * Returns the same lazily built instance on every call instead of creating
                         * a new view.
                         */
                        override fun createView(context: Context): View {
                            return when(adType){
                                3 -> mediaView
                                else -> imageView
                            }
                        }

                        override fun setCallback(proto: BridgeProto) {
                        }
                    }
                }
            })
        // Any null link in this chain leaves jsUrl null, and it is passed on as-is.
        val jsUrl = creativeBean.modeSegment?.dsl?.styleUrl
        contentView.findViewById<MagicBoxLayout>(R.id.wklayout)
            .loadWithListener(jsUrl,buildAdParams(ads[0]),null,object : LoadCallback {
                override fun onSuccess() {
                    // Click views are added before registerNativeAd, and both run only after the
                    // DSL has finished loading into contentView.
                    hlAdvNativeAdContainer.addClickViews(contentView)
                    hlAdvNativeAdContainer.registerNativeAd(contentView,ad,mediaView)
                }

                override fun onFailure(errorCode: Int, errorMsg: String?) {
                    // A null message is passed on as an empty string.
                    protocol.onRenderFailed(creativeBean, errorCode, errorMsg ?: "")
                }
            },null)
    }

    /**
     * Null text fields become empty strings. third_is_video uses the same skipSeconds == 3 test as
     * createView, so the DSL flag matches the view it receives.
     */
    private fun buildAdParams(ad: ListenedAd): Map<String, Any?> {
        val adParams = mutableMapOf<String, Any?>()
        adParams["third_title"] = ad.adName ?: ""
        adParams["third_desc"] = ad.adDescription ?: ""
        adParams["third_icon_url"] = ad.landingUrl ?: ""
        adParams["third_img_url"] = ad.materials?.getOrNull(0)?.url?:""
        adParams["third_source"] = ad.deepLink ?: ""
        adParams["third_is_video"] = ad.skipSeconds == 3
        adParams["third_video_muted"] = ad.isClickable
        adParams["third_video_duration"] = ad.expireTime
        adParams["third_video_current_position"] = ad.requestTime
        return adParams
    }

    override fun release() {
        AdLog.log("contentView.wklayout.release()", "lmllml")
        // If renderAds never ran, this lookup inflates contentView first.
        contentView.findViewById<MagicBoxLayout>(R.id.wklayout).refreshAll()
    }

}
