/*
 * Shows a third-party splash ad inside a caller-supplied ViewGroup. showAd checks that an Activity
 * and a ViewGroup are available, works out the space the ad may take, and hands the creative to
 * CreativeLoader. SplashAdRequestCallback then clears the view and renders the loaded NativeAd
 * into it, and SplashAdLoadCallback stores the wrapped ad in splashAd once rendering succeeds.
 * Outcomes reach the owner only through eventListener, so setEventListener must be called before
 * showAd or they are dropped. Exposure and close tracking go through the BaseAdView passed to
 * showAd.
 */
package com.cytavel.ads.widget.splash.handler

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.cytavel.ads.base.BaseAdView
import com.cytavel.ads.base.ImageLoadListener
import com.cytavel.ads.base.OnAdSplashNewEventListener
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.DensityUtils
import com.cytavel.ads.feedback.widget.FeedbackDpUtil
import com.cytavel.ads.library_ads_base.adapter.callback.AdCallback
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.NativeAd
import com.cytavel.ads.platforms.buildThirdPartyParams
import com.cytavel.ads.platforms.thirdparty2.CreativeCallback
import com.cytavel.ads.platforms.thirdparty2.CreativeLoader
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.reporter.SplashReporter
import com.cytavel.ads.reporter.SplashReporterManager
import com.cytavel.ads.template.HBAdVideoTemplate
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.AppHelper
import com.cytavel.ads.util.DensityHelper
import com.cytavel.ads.widget.splash.adapter.SimpleSplashAdapter
import com.cytavel.ads.widget.splash.clickeye.SimpleClickEyeAdapterWrapper
import com.cytavel.ads.widget.splash.hotsplash.SplashConfig
import com.cytavel.ui.util.DisplayUtils

class SplashPresenterImpl(
    private val context: Context,
    private val creative: HBAdCreativeBean,
    private val adSources: HBAdSourcesBean,
    private val timeout: Long
) : SplashPresenter {

    /**
     * Set only after a successful render; until then the close and skip callbacks pass null to the
     * listener.
     */
    private var splashAd: SimpleClickEyeAdapterWrapper? = null
    /**
     * Nullable, so every notification is skipped when no listener has been registered.
     */
    private var eventListener: OnAdSplashNewEventListener? = null

    override fun showAd(
        baseAdView: BaseAdView,
        splashView: View,
        waitTime: Number,
        splashSlot: SplashConfig
    ) {
        val activity = AppHelper.findActivity(context)
        if (activity == null) {
            // Code 9 is used for both precondition failures, which return before any load is
            // started.
            eventListener?.onSplashEvent(9, "activity 是空，无法加载三方广告！")
            return
        }

        if (splashView !is ViewGroup) {
            eventListener?.onSplashEvent(9, "没有提供有效的ViewGroup")
            return
        }
        // Taken before loading so onSplashTimeEvent can measure from request to render.
        val startTime = System.currentTimeMillis()
        val loader =
            CreativeLoader(activity).apply {
                setTracker(baseAdView)
            }
        val width = DisplayUtils.getScreenWidth(context)
        // 广告最大可展示高度
        var height = splashView.layoutParams.height
        if (height <= 0) {
            // 全屏开屏使用整屏高度，否则减去底部 90dp
            val needFuLLScreen =
                creative.ext?.openScreenConfig?.openScreenType == 1
            if (needFuLLScreen) {
                height = FeedbackDpUtil.getScreenHeight(context)
            } else {
                // With a 2400 px screen and 3 px per dp, 90 dp is 270 px, leaving 2130 px, which
                // is passed to the loader as 710 dp.
                height = FeedbackDpUtil.getScreenHeight(context) - DensityHelper.dpToPx(90F)
            }
        }
        // The reporter is looked up by the load session id and may be null, in which case every
        // report call made with it is skipped.
        val reporter =
            SplashReporterManager.getReporter(adSources._businessExtra?.loadSessionId)
        reporter?.reportAdCreative(creative)
        loader.load(
            creative,
            DensityUtils.pxToDp(width).toFloat(),
            DensityUtils.pxToDp(height).toFloat(),
            timeout,
            splashSlot,
            SplashAdRequestCallback(splashView, reporter, this, startTime, baseAdView)
        )
    }

    override fun setEventListener(listener: OnAdSplashNewEventListener) {
        this.eventListener = listener
    }

    override fun getImageLoadListener(): ImageLoadListener? {
        return null
    }

    override fun prepare(creative: HBAdCreativeBean, context: Context) {
    }

    override fun getVideoListener(): HBAdVideoTemplate.VideoListener? {
        return null
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    /**
     * Receives the loader's outcome for the creative and keeps the view, reporter, presenter and
     * start time needed to render the ad and forward its events. It reads the presenter's private
     * fields directly because it is nested in SplashPresenterImpl.
     */
    private class SplashAdRequestCallback(
        private val splashView: View,
        private val reporter: SplashReporter?,
        private val presenter: SplashPresenterImpl,
        private val startTime: Long,
        private val baseAdView: BaseAdView
    ) : CreativeCallback {

        override fun onAdLoaded(creativeBean: HBAdCreativeBean, successResult: AdResult<NativeAd>) {
            (splashView as ViewGroup).run {
                // Cleared first so the rendered ad is the only child of the splash container.
                removeAllViews()
                successResult.data.render(
                    this,
                    SplashAdLoadCallback(
                        reporter,
                        creativeBean,
                        presenter,
                        successResult,
                        startTime
                    )
                )
            }
        }

        override fun onAdError(creativeBean: HBAdCreativeBean, code: Int, msg: String?) {
            reporter?.reportThirdFailure(code, msg, creativeBean)
            // Load failures are forwarded with the loader's own code, unlike the fixed code 9 that
            // showAd uses for precondition failures.
            presenter.eventListener?.onSplashEvent(code, msg ?: "")
        }

        /**
         * Receives the render outcome of the loaded NativeAd; only on success is the ad wrapped
         * and published to the presenter.
         */
        class SplashAdLoadCallback(
            private val reporter: SplashReporter?,
            private val creative: HBAdCreativeBean,
            private val presenter: SplashPresenterImpl,
            private val successResult: AdResult<NativeAd>,
            private val startTime: Long
        ) : AdCallback {

            override fun onAdLoaded() {
                reporter?.reportThirdSuccess(creative)
                // Stored before notifying, so the listener and any later close or skip callback
                // see the same wrapper.
                presenter.splashAd =
                    SimpleClickEyeAdapterWrapper(SimpleSplashAdapter(successResult.data))
                presenter.eventListener?.onSplashTimeEvent(startTime, true, presenter.splashAd)
            }

            override fun onAdError(code: Int, msg: String) {
                reporter?.reportThirdFailure(code, msg, creative)
                presenter.eventListener?.onSplashEvent(code, msg)
            }

        }

        override fun onAdShown(creativeBean: HBAdCreativeBean) {
            // Exposure is tracked with third-party parameters built from the creative.
            baseAdView.trackExposure(creativeBean, ReportPayload().apply {
                extras = buildThirdPartyParams(creativeBean)
            })
        }

        override fun onAdClosed(creativeBean: HBAdCreativeBean) {
            baseAdView.trackClose(creativeBean, ReportPayload().apply {
                clickable = false
                extras = buildThirdPartyParams(creativeBean)
            })
            // attach runs before the listener learns the splash view is finished, and is skipped
            // when no ad was rendered.
            presenter.splashAd?.attach()
            presenter.eventListener?.onSplashViewEvent(
                splashView,
                true,
                presenter.splashAd,
                0
            )
        }

        override fun onAdSkipped(creativeBean: HBAdCreativeBean, code: Int) {
            // Only code 1 sends the skip click event, but every code still reaches showForType and
            // the listener below. For code 1, imp_id is added (empty when the source has none),
            // and from_page_id is added only when the creative carries a non-blank page id.
            if (code == 1) {
                val skipJsonParams = buildThirdPartyParams(creativeBean).apply {
                    put("imp_id", presenter.adSources.impid ?: "")
                    if (!creativeBean._localSplashCreativeFromPageID.isNullOrBlank()) {
                        put(
                            "from_page_id",
                            creativeBean._localSplashCreativeFromPageID
                        )
                    }
                }
                AdsManager.instance.getEventTracker()
                    ?.addAdViewClickEvent(
                        "app_home_new",
                        "market_others_admaster_skip",
                        skipJsonParams
                    )
            }
            presenter.splashAd?.showForType(code)
            presenter.eventListener?.onSplashEventWithFlag(code, true, presenter.splashAd)
        }
    }
}
