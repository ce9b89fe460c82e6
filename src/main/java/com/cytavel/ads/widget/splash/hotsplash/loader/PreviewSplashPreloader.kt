/*
 * Serves a splash ad from an ad source it is given, without sending a request: preload moves to
 * the main thread, picks the best creative, shows its image and hands a SplashShowCallback to the
 * caller. It then passes the source to the inherited onPreloaded, so the base class's pending-task
 * flow later delivers the same source to the load listener.
 */
package com.cytavel.ads.widget.splash.hotsplash.loader

import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.library_ads_base.ui.AppHelper
import com.cytavel.ads.reporter.SplashReporterManager
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.AdImageLoader
import com.cytavel.ads.widget.splash.hotsplash.cache.CreativeValidator

class PreviewSplashPreloader(private val adSource: HBAdSourcesBean) : SplashPreloader() {
    override fun preload(
        params: HotSplashPreloadApi.PreloadParams,
        callback: HotSplashPreloadApi.PreloadCallback?
    ) {
        AppHelper.runOnMainThread {
            loadPreview(params, callback)
        }
    }

    private fun loadPreview(params: HotSplashPreloadApi.PreloadParams, callback: HotSplashPreloadApi.PreloadCallback?) {
        try {
            val adUnitId = params.adUnitId
            val sessionId = this.sessionId
            params.sessionId = sessionId
            val reporter = SplashReporterManager.createReporter(adUnitId, 0, sessionId, params.fromPageId)
            val creatives: List<HBAdCreativeBean>? = adSource.creative
            // Fails with code 22 when the creative list is null or empty or its first entry is
            // null, before any creative is selected.
            if (creatives?.getOrNull(0) == null) {
                callback?.onFailed(22, "没有有效的素材缓存")
                return
            }
            val appKey = AdConstants.dcimPath
            val creative = CreativeValidator.selectBestCreative(adSource, appKey)
            if (creative == null) {
                callback?.onFailed(22, "没有有效的素材缓存")
                return
            }
            AdImageLoader.showOpenScreenImage(AdsManager.instance.getApplication(), creative)
            reporter.reportLoadSuccessDuration()
            val showCallback = SplashShowCallback(params, adSource, creative, reporter)
            // The caller is answered before onPreloaded queues the listener notification, which
            // runs only when handleTimeout or its polling takes it from the queue.
            callback?.onSuccess(showCallback)
            onPreloaded(adSource)
        } catch (e: Throwable) {
        }
    }
}
