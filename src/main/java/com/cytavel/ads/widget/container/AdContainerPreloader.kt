/*
 * Decides whether an ad source needs a third-party preload before it is reported as ready, and
 * runs that preload within a one-minute limit. preloadAd screens the source and, only for a single
 * third-party creative with ext present, launches preloadWithTimeout on the main dispatcher.
 * preloadWithTimeout validates through filterCreatives, then runs loadAd under withTimeout. loadAd
 * measures the view and hands the creative to a platform loader chosen by template id, first
 * fetching a style page for DSL native templates. Results reach the caller only through the
 * success or failure callback, and exceptions thrown by those callbacks are caught and printed.
 */
package com.cytavel.ads.widget.container

import android.view.View
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBUsageScenarioConstants
import com.cytavel.ads.dataservice.model.TemplateBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.DensityUtils
import com.cytavel.ads.platforms.feed.FeedAdService
import com.cytavel.ads.platforms.loader.PlatformLoader
import com.cytavel.ads.platforms.loader2.AdLoader
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.TemplateAdController
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.PreloadManager
import com.cytavel.magiccube.v2.render.PageListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class AdContainerPreloader(private val hbContainerManager: TemplateAdController) {
    /**
     * Created on first use; the launch in preloadAd runs in this scope.
     */
    private val bundleHelper by lazy { JobScope() }

    fun preloadAd(
        view: HBContainerAdView,
        adSourcesBean: HBAdSourcesBean,
        success: ((HBAdSourcesBean) -> Unit),
        failure: ((Int, String) -> Unit)?
    ) {
        val creative = adSourcesBean.creative
        // A missing or empty creative list, or a missing ext, is treated as nothing to preload and
        // reported as success, not failure.
        if (creative.isNullOrEmpty() || adSourcesBean.ext == null) {
            notifySuccess(adSourcesBean, success)
            return
        }

        if (creative.size != 1 || !creative[0].withThirdPartner()) {
            // 当前创意不是第三方创意，无需预加载，直接成功
            notifySuccess(adSourcesBean, success)
            return
        }

        // preloadAd returns at once; the callbacks fire later, from the coroutine on the main
        // dispatcher.
        bundleHelper.launch(Dispatchers.Main) {
            preloadWithTimeout(view, adSourcesBean, success, failure)
        }
    }

    /**
     * Repeats the screening done in preloadAd, so calling it directly from another coroutine gives
     * the same early success for sources that need no preload.
     */
    suspend fun preloadWithTimeout(
        view: HBContainerAdView,
        adSourcesBean: HBAdSourcesBean,
        success: ((HBAdSourcesBean) -> Unit),
        failure: ((Int, String) -> Unit)?
    ) {
        val creative = adSourcesBean.creative
        if (creative.isNullOrEmpty() || adSourcesBean.ext == null) {
            notifySuccess(adSourcesBean, success)
            return
        }

        if (creative.size != 1 || !creative[0].withThirdPartner()) {
            // 当前创意不是第三方创意，无需预加载，直接成功
            notifySuccess(adSourcesBean, success)
            return
        }

        var verifyResult = false
        var callbackCode = 0
        var callbackMessage = ""
        // filterCreatives's callbacks are read right after the call returns, so this relies on them
        // running synchronously; if neither fires, verifyResult stays false and failure gets code
        // 0 with an empty message.
        view.adsHBContainerManager.filterCreatives(adSourcesBean, {
            verifyResult = true
        }, { code, msg ->
            verifyResult = false
            callbackCode = code
            callbackMessage = msg
        })
        AdLog.log("pretreatmentData: verifyData result = $verifyResult ($callbackCode, $callbackMessage)")
        if (verifyResult) {
            // The catch takes any Throwable from loadAd, not only the timeout. A cancellation of
            // the launching scope is therefore also reported as failure code 16.
            val preloadResult: PreloadResult = try {
                withTimeout(60000L) {
                    loadAd(view, adSourcesBean)
                }
            } catch (throwable: Throwable) {
                AdLog.log("预加载广告超时: $throwable")
                PreloadResult(
                    16,
                    "预加载广告超时, $throwable"
                )
            }
            AdLog.log("三方广告预加载结果。$preloadResult", "fhpfhp")
            if (preloadResult.isSuccess) {
                notifySuccess(adSourcesBean, success)
            } else {
                notifyFailure(preloadResult.code, preloadResult.message, failure)
            }
        } else {
            // Validation failed, so no load is attempted and filterCreatives' own code and message
            // are passed on.
            notifyFailure(callbackCode, callbackMessage, failure)
        }
    }

    /**
     * Calls the controller's loadAdSource before preloading. Several creatives succeed without a
     * preload, and an empty list gives code 1. Through preloadWithTimeout only a single-creative
     * source reaches this method.
     */
    suspend fun loadAd(view: HBContainerAdView, adSourcesBean: HBAdSourcesBean): PreloadResult {
        hbContainerManager.loadAdSource(view, adSourcesBean)
        val extBean = adSourcesBean.ext
        val creative = adSourcesBean.creative
        return if (!creative.isNullOrEmpty() && extBean != null) {
            if (creative.size == 1) {
                preloadCreative(view, creative[0], extBean)
            } else PreloadResult.success()
        } else {
            PreloadResult(
                1,
                "请求成功，但无数据填充[预加载]"
            )
        }
    }

    /**
     * When delivery ratio is enabled and ext has a positive height, the height follows ext's
     * aspect ratio. Otherwise both sides are measured from the view.
     */
    private suspend fun preloadCreative(
        view: HBContainerAdView,
        creativeBean: HBAdCreativeBean,
        extBean: HBAdSourcesBean.AdSourcesExtBean
    ): PreloadResult =
        if (view.isDeliveryRatioEnabled()) {
            AdLog.log("预加载使用投放的宽高计算规则")
            val adWidth = measureWidth(view)
            // Example: a measured width of 1080 px with ext 640x100 gives ratio 6.4, and 1080 /
            // 6.4 = 168.75, which toInt truncates to 168 px. A zero ext width makes the ratio 0,
            // and the float division then yields infinity, which toInt clamps.
            val adHeight = if (extBean.height > 0) {
                (adWidth / (extBean.width.toFloat() / extBean.height.toFloat())).toInt()
            } else {
                measureHeight(view)
            }
            loadThirdPartyAd(adWidth, adHeight, creativeBean)
        } else {
            AdLog.log("预加载使用业务线自定义规则")
            val adWidth = measureWidth(view)
            val adHeight = measureHeight(view)
            loadThirdPartyAd(adWidth, adHeight, creativeBean)
        }

    /**
     * 按模板类型选择对应的三方平台加载器进行预加载
     */
    private suspend fun loadThirdPartyAd(
        adWidth: Int,
        adHeight: Int,
        creative: HBAdCreativeBean
    ): PreloadResult {
        // Non-third-party creatives need no preload and succeed directly.
        return if (creative.withThirdPartner()) {
            // The slot id falls back to an empty string when there is no placement info or no slot
            // id is found.
            val adId = creative._outAdPlInfo?.findSlotAdId().orEmpty()
            val adLoader = hbContainerManager.platformManager.getAdapter(creative)
            val templateId = creative.templateId
            AdLog.log("开始预加载三方广告[$adWidth, $adHeight] [${creative.thirdPartner}, $adId, $templateId]")
            // Each template id is paired with one loader type. Any other combination, such as a
            // banner template whose adapter is not an AdLoader, succeeds without loading anything.
            if (templateId == "_temp_banner_ad_" && adLoader is AdLoader) {
                // Width and height arrive in pixels here and are passed to the banner loader
                // as they are.
                val density = adWidth.toFloat()
                val height = adHeight.toFloat()
                adLoader.preloadAd(creative, density, height, adId)
            } else if (templateId == "_temp_feed_ad_" && adLoader is FeedAdService) {
                val density = adWidth.toFloat()
                val height = adHeight.toFloat()
                adLoader.awaitAd(creative, density, height, adId)
            } else if (templateId == "temp_native_unified" && adLoader is PlatformLoader) {
                val usageScenario = creative.modeSegment?.ext?.usageScenario
                // A DSL usage scenario must have its style page fetched first. A failed fetch
                // returns code 26 and the native load is skipped.
                if (HBUsageScenarioConstants.isDSL(usageScenario)) {
                    // 原生模版需要先拿到渲染链接并读取内容
                    val result = loadTemplateStyle(creative.modeSegment)
                    if (!result.isSuccess) {
                        return result
                    }
                }
                // The native loader takes dp, as HBPLAdvNativeAdTemplate passes it.
                val density = DensityUtils.pxToDp(adWidth).toFloat()
                val height = DensityUtils.pxToDp(adHeight).toFloat()
                adLoader.loadAdSuspend(creative, density, height, adId)
            } else {
                PreloadResult.success()
            }
        } else {
            PreloadResult.success()
        }
    }

    /**
     * The URL comes from the segment map's "styleUrl" entry. A missing bean, missing entry or
     * blank value fails with code 26 before any request is made.
     */
    private suspend fun loadTemplateStyle(bean: TemplateBean?): PreloadResult {
        val styleUrl = bean?.segment?.get("styleUrl")?.toString()
        return if (styleUrl.isNullOrBlank()) {
            PreloadResult(
                26,
                "styleUrl为空"
            )
        } else {
            fetchStyle(styleUrl)
        }
    }

    /**
     * Suspends until PreloadManager calls one of the listener methods. Because it is cancellable,
     * the surrounding withTimeout can abort a fetch that never answers.
     */
    private suspend fun fetchStyle(url: String) = suspendCancellableCoroutine<PreloadResult> { continuation ->
        var called = false
        PreloadManager.preload(
            url,
            object : PageListener {
                override fun notifyLoaded(key: String) {
                    try {
                        // Only the first listener call resumes the coroutine, because a second
                        // resume would throw. Later calls are ignored.
                        if (!called) {
                            continuation.resume(PreloadResult.success())
                        }
                        called = true
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }

                override fun notifyError(code: Int, msg: String) {
                    try {
                        if (!called) {
                            continuation.resume(
                                PreloadResult(
                                    26,
                                    "code: $code msg: $msg"
                                )
                            )
                        }
                        called = true
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            })
    }

    /**
     * Takes the first positive value from measuredWidth, then layoutParams.width, then width.
     * MATCH_PARENT (-1) and WRAP_CONTENT (-2) fail the positive check and fall through. If none is
     * positive, it waits for a layout pass and resumes with measuredWidth, which can still be 0.
     */
    private suspend fun measureWidth(view: View) = suspendCoroutine<Int> { continuation ->
        var called = false
        var adWidth = view.measuredWidth
        if (adWidth <= 0) {
            adWidth = view.layoutParams.width
        }
        if (adWidth <= 0) {
            adWidth = view.width
        }
        if (adWidth > 0) {
            try {
                if (!called) {
                    continuation.resume(adWidth)
                }
            } catch (t: Throwable) {

            }
        } else {
            runWhenMeasured(view) {
                try {
                    if (!called) {
                        continuation.resume(view.measuredWidth)
                    }
                    called = true
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }
    }

    /**
     * Same fallback order for height. Whether it waits is decided by runWhenMeasured, which checks
     * measured width, not height.
     */
    private suspend fun measureHeight(view: View) = suspendCoroutine<Int> { continuation ->
        var called = false
        var adHeight = view.measuredHeight
        if (adHeight <= 0) {
            adHeight = view.layoutParams.height
        }
        if (adHeight <= 0) {
            adHeight = view.height
        }
        if (adHeight > 0) {
            try {
                if (!called) {
                    continuation.resume(adHeight)
                }
            } catch (t: Throwable) {

            }
        } else {
            runWhenMeasured(view) {
                try {
                    if (!called) {
                        continuation.resume(view.measuredHeight)
                    }
                    called = true
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }
        }
    }

    /**
     * Catches exceptions from the caller's callback, so they neither cancel the preload coroutine
     * nor turn a success into a failure.
     */
    private fun notifySuccess(creative: HBAdSourcesBean, callback: (HBAdSourcesBean) -> Unit) {
        try {
            callback.invoke(creative)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * A null failure callback drops the result silently.
     */
    private fun notifyFailure(code: Int, msg: String, callback: ((Int, String) -> Unit)?) {
        try {
            callback?.invoke(code, msg)
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    /**
     * Runs at once if the view already has a measured width. Otherwise it posts the runnable once
     * to the view's queue, so it runs after pending layout work, and does not check again.
     */
    private fun runWhenMeasured(view: View, runnable: Runnable) {
        if (view.measuredWidth > 0) {
            runnable.run()
        } else {
            view.post(runnable)
        }
    }
}
