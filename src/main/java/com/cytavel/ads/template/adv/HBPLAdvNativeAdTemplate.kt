/*
 * A view-group ad template that gets a renderer from the bound manager and attaches the renderer's
 * view as its only child. It then either renders ads the platform loader already holds or asks the
 * loader to fetch ads sized to the template in dp. Loader callbacks (onAdLoaded, onAdFailed) and
 * renderer callbacks through the handler protocol (doCloseAd, onRenderFailed) come back here to
 * render, remove the item and report through mITracker. bindHBNativeUnifiedAdManager must run
 * before the first bindingData; otherwise no renderer is created and binding stops early. When the
 * size is unknown, loading waits for a posted runnable and then a one-shot global layout listener,
 * which release removes.
 */
package com.cytavel.ads.template.adv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.cytavel.ads.base.IReleasable
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.DensityUtils
import com.cytavel.ads.library_ads_base.core.AdListener
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.ads.event.EmptyAdMarker
import com.cytavel.ads.platforms.buildThirdPartyParams
import com.cytavel.ads.platforms.loader.AdLoadListener
import com.cytavel.ads.platforms.loader.PlatformLoader
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.template.ITemplate
import com.cytavel.ads.template.base.BaseTemplate
import com.cytavel.ads.template.manager.HBNativeUnifiedAdManager
import com.cytavel.ads.template.type.TemplateType

class HBPLAdvNativeAdTemplate @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseTemplate(context, attrs, defStyleAttr), AdLoadListener, ITemplate.IPLAdBannerPreload,
    ITemplate.IPLAdTemplate, IHBAdvAdsHandlerProtocol, IHBNativeUnifiedAd {

    override var templateType: TemplateType = TemplateType("temp_native_unified")

    // 广告管理
    private var hbNativeUnifiedAdManager: HBNativeUnifiedAdManager? = null

    /**
     * The manager is read only while no renderer is cached, so passing null later leaves an
     * existing renderer in use.
     */
    override fun bindHBNativeUnifiedAdManager(hbNativeUnifiedAdManager: HBNativeUnifiedAdManager?) {
        this.hbNativeUnifiedAdManager = hbNativeUnifiedAdManager
    }

    // 广告容器
    override val view: View get() = this

    // 类型对应的渲染器
    private var hbAdvAdsRender: IHBAdvAdsRender? = null

    // 原生广告
    private var nativeAd: ListenedAd? = null

    /**
     * True only when a child is attached and the current native ad is tagged with this template;
     * the tag is set in doRenderAdvNativeAds, so a view with a child but no rendered ad reports
     * false.
     */
    override fun hasLoaded(): Boolean {
        if (childCount > 0 && (nativeAd?.getTag() == this)) {
            return true
        }
        return false
    }

    override fun bindingData(templateBean: TemplateBean?) {
        // Binding does nothing until a creative is set.
        val creativeBean = creativeBean ?: return
        val hbAdCreativeInfo = creativeBean._outAdPlInfo
        // The first renderer obtained is cached, so later bindings reuse it and ignore a different
        // usageScenario.
        val renderImpl = hbAdvAdsRender ?: hbNativeUnifiedAdManager?.createRender(context, templateBean?.ext?.usageScenario)
        if (renderImpl == null) {
            // 未获取到对应的广告渲染 View
            return
        }
        hbAdvAdsRender = renderImpl
        // A loader that is not a PlatformLoader ends binding before the renderer view is attached.
        val plNativeAdLoader = plNativeAdLoader as? PlatformLoader ?: return
        plNativeAdLoader.setAdListener(creativeBean, this)
        val result = plNativeAdLoader.getAdResult(creativeBean)
        val adData: List<ListenedAd>? = result?.data
        // 先判断是否已经添加过了
        val renderView = renderImpl.getView()
        // The renderer view counts as attached only as the first child. Otherwise all children are
        // cleared and the view is detached from any earlier parent, because Android throws when
        // adding a view that already has a parent.
        val isAdded = renderView.parent == this && getChildAt(0) == renderView
        if (!isAdded) {
            removeAllViews()
            (renderView.parent as? ViewGroup)?.removeView(renderView)
            addView(renderView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        // 渲染已经加载好的广告
        if (!adData.isNullOrEmpty()) {
            // 绑定 itemView 和广告
            doRenderAdvNativeAds(adData, creativeBean)
        } else {
            // 加载广告数据
            plNativeAdLoader.setAdListener(creativeBean, this)
            // Sizes go to the loader in dp, with an empty slot id when none is found. For example,
            // if pxToDp divides by a density of 3, 1080 x 600 px becomes 360 x 200 dp.
            if (measuredWidth > 0 && measuredHeight > 0) {
                val widthDp = DensityUtils.pxToDp(measuredWidth).toFloat()
                val heightDp = DensityUtils.pxToDp(measuredHeight).toFloat()
                val adSlotId = hbAdCreativeInfo?.findSlotAdId() ?: ""
                plNativeAdLoader.loadAd(creativeBean, widthDp, heightDp, adSlotId)
            } else {
                // 自身宽高无效，延迟获取宽高
                post {
                    // Runs after the current message queue, by which time a layout pass may have
                    // set the measured size.
                    var _w = measuredWidth
                    var _h = measuredHeight
                    // 如果自身的宽高无效，那么取父View的宽高
                    if (_w <= 0) {
                        // Each missing dimension falls back to the parent's separately; own size 0
                        // x 400 inside a parent 1080 wide gives 1080 x 400.
                        _w = (parent as? ViewGroup)?.measuredWidth ?: 0
                    }
                    if (_h <= 0) {
                        _h = (parent as? ViewGroup)?.measuredHeight ?: 0
                    }
                    // 如果宽高有效，直接加载广告
                    if (_w > 0 && _h > 0) {
                        val widthDp = DensityUtils.pxToDp(_w).toFloat()
                        val heightDp = DensityUtils.pxToDp(_h).toFloat()
                        val adSlotId = hbAdCreativeInfo?.findSlotAdId() ?: ""
                        plNativeAdLoader.loadAd(creativeBean, widthDp, heightDp, adSlotId)
                    } else {
                        // 如果宽高还是无效，那么开启 ViewTreeObserver 去监听宽高
                        onGlobalLayoutListener?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
                        hasExecGlobalLayout = false
                        val listener =
                            object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    AdLog.log("onGlobalLayout 执行")
                                    // 移除监听
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    // The flag lets the load happen only once for each binding,
                                    // even if the listener fires again.
                                    if (!hasExecGlobalLayout) {
                                        // This path uses only this template's own measured size,
                                        // without the parent fallback or a positive-size check.
                                        val widthDp = DensityUtils.pxToDp(measuredWidth).toFloat()
                                        val heightDp = DensityUtils.pxToDp(measuredHeight).toFloat()
                                        val adSlotId = hbAdCreativeInfo?.findSlotAdId() ?: ""
                                        plNativeAdLoader.loadAd(creativeBean, widthDp, heightDp, adSlotId)
                                    }
                                    hasExecGlobalLayout = true
                                }
                            }
                        // Kept so release or a later binding can remove it.
                        onGlobalLayoutListener = listener
                        AdLog.log("添加 onGlobalLayoutListener")
                        viewTreeObserver.addOnGlobalLayoutListener(listener)
                    }
                }
            }
        }
    }

    override fun release() {
        super.release()
        // Removes a pending layout listener so it cannot start a load after release.
        onGlobalLayoutListener?.let {
            AdLog.log("移除 onGlobalLayoutListener")
            viewTreeObserver.removeOnGlobalLayoutListener(it)
        }
        // The is-check also fails for null; the renderer is released only if it implements
        // IReleasable, which HBMomentFeedAdvAdsRenderImpl does not.
        hbAdvAdsRender.let {
            if (it is IReleasable) {
                it.release()
            }
        }
    }

    // 渲染信息流的广告
    private fun doRenderAdvNativeAds(adData: List<ListenedAd>, creativeBean: HBAdCreativeBean) {
        // Only the first ad is kept and tagged; the tag ties it to this template for hasLoaded.
        val ad = adData.getOrNull(0) ?: return
        nativeAd = ad
        ad.setTag(this)
        // 注入额外信息
        ad.extraInfo?.takeIf { it.proType == "2" }?.let { mediaExtraInfoData ->
            creativeBean._outAdPlInfo?.injectMediaExtraInfo(mediaExtraInfoData)
        }
        // 设置 AdListener
        ad.setListener(object : AdListener {
            override fun onFailure(code: Int, msg: String) {
            }

            override fun onStart() {
                onAdClick(creativeBean)
            }

            override fun onClose() {
                onAdShow(creativeBean)
            }
        })
        // Any throwable from the renderer is caught and reported through trackEvent with code 17,
        // its message and thirdPartner; the item is not removed on this path.
        try {
            hbAdvAdsRender?.renderAds(adData, creativeBean, this)
        } catch (e: Throwable) {
            e.printStackTrace()
            val thirdPartner = creativeBean.thirdPartner
            val reportPayload = ReportPayload().apply {
                extras = buildThirdPartyParams(creativeBean)
            }
            mITracker?.trackEvent(
                creativeBean,
                17,
                "msg: ${e.message ?: ""} thirdPartner: $thirdPartner",
                reportPayload
            )
        }
    }

    override fun setInsertCLickListener(listener: ITemplate.InsertClickListener?) {
        // nothing
    }

    /**
     * Sends a click with clickable set to false and the third-party params; nothing is sent when
     * mITracker is null.
     */
    protected fun onAdClick(creativeBean: HBAdCreativeBean) {
        mITracker?.run {
            val payload = ReportPayload().apply {
                clickable = false
                extras = buildThirdPartyParams(creativeBean)
            }
            trackClick(creativeBean, payload)
        }
    }

    /**
     * Sends an exposure with the third-party params; nothing is sent when mITracker is null.
     */
    protected fun onAdShow(creativeBean: HBAdCreativeBean) {
        mITracker?.run {
            val payload = ReportPayload().apply {
                extras = buildThirdPartyParams(creativeBean)
            }
            trackExposure(creativeBean, payload)
        }
    }

    protected fun onAdClosed(creativeBean: HBAdCreativeBean) {
        mITracker?.run {
            val payload = ReportPayload().apply {
                exposed = true
                extras = buildThirdPartyParams(creativeBean)
            }
            trackConversion(creativeBean, payload)
        }
    }

    /**
     * Renders result.data directly; an empty list stops inside doRenderAdvNativeAds without
     * rendering.
     */
    override fun onAdLoaded(
        creativeBean: HBAdCreativeBean,
        result: AdResult<List<ListenedAd>>,
    ) {
        doRenderAdvNativeAds(result.data, creativeBean)
    }

    /**
     * A load failure removes the item without a tracking event, unlike onRenderFailed.
     */
    override fun onAdFailed(creativeBean: HBAdCreativeBean, code: Int, msg: String) {
        removeItem(creativeBean)
    }

    /**
     * Called by the renderer's close button: removes the item, notifies with an EmptyAdMarker,
     * then reports a conversion with exposed set, but only when a creative is set.
     */
    override fun doCloseAd() {
        removeItem(creativeBean)
        onTemplateCloseAdClick(EmptyAdMarker())
        creativeBean?.let { creativeBean ->
            // 关闭广告也要回传 conversion
            mITracker?.run {
                val payload = ReportPayload().apply {
                    exposed = true
                    extras = buildThirdPartyParams(creativeBean)
                }
                trackConversion(creativeBean, payload)
            }
        }
    }

    /**
     * Uses the same event code 17 as the render-exception path but with the renderer's own code
     * and message, then removes the item.
     */
    override fun onRenderFailed(creativeBean: HBAdCreativeBean, code: Int, msg: String) {
        val thirdPartner = creativeBean.thirdPartner
        val reportPayload = ReportPayload().apply {
            extras = buildThirdPartyParams(creativeBean)
        }
        mITracker?.trackEvent(
            creativeBean,
            17,
            "code: $code, msg: $msg thirdPartner: $thirdPartner",
            reportPayload
        )
        removeItem(creativeBean)
    }

    /**
     * Shared by bindingData and release; it still holds the listener after it fires.
     */
    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Set once the listener fires so a repeat callback cannot load again; reset for each new
     * deferred binding.
     */
    private var hasExecGlobalLayout = false
}
