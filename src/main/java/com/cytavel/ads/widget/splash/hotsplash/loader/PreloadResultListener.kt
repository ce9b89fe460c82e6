/*
 * Turns SplashRequester outcomes into reports and callbacks for one preload session. On a
 * delivered result it records the creatives, picks the best cached creative and checks its AB
 * rule. On success it reports the load duration, gives the caller a SplashShowCallback and queues
 * the ad on the loader for handleTimeout. Every failure path reports to ReportManager and the
 * reporter, then calls onFailed with the same code.
 */
package com.cytavel.ads.widget.splash.hotsplash.loader

import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.reporter.ReportManager
import com.cytavel.ads.reporter.SplashReporter
import com.cytavel.ads.widget.splash.hotsplash.cache.CreativeValidator
import com.cytavel.ads.widget.splash.hotsplash.cache.SplashRequester

class PreloadResultListener(
    private val sessionId: String,
    private val loader: HotSplashPreloader,
    private val reporter: SplashReporter,
    private val callback: HotSplashPreloadApi.PreloadCallback?,
    private val params: HotSplashPreloadApi.PreloadParams
) : SplashRequester.ResultCallback {

    override fun onResult(result: PreloadResult) {
        val adSource = result.data as HBAdSourcesBean
        // Creatives are recorded before validation, so the session report lists them even when no
        // creative is usable.
        ReportManager.addCreatives(sessionId, adSource.creative)
        val creativeBean = CreativeValidator.selectBestCreative(
            adSourcesBean = adSource,
            cacheDir = HotSplashPreloader.defaultAdUnitId
        )
        // Code 22 means no creative in the result has a usable cache in the defaultAdUnitId
        // directory.
        if (creativeBean == null) {
            loader.logDebug("预加载没有有效的缓存")
            val code = 22
            val msg = "没有有效的素材缓存"
            reporter.reportFailed(code, msg)
            ReportManager.reportFailure(sessionId, code, msg)
            callback?.onFailed(code, msg)
            return
        }

        val abOk = CreativeValidator.checkAbTest(creativeBean, true)
        if (!abOk) {
            loader.logDebug("预加载AB校验失败")
            val code = 25
            val msg = "AB 校验失败"
            reporter.reportFailed(code, msg)
            ReportManager.reportFailure(sessionId, code, " AB 校验失败")
            callback?.onFailed(code, msg)
            return
        }
        loader.logDebug("预加载成功")
        reporter.reportLoadSuccessDuration()
        // The show callback shares this reporter, so display failures are reported in the same
        // session as the load.
        callback?.onSuccess(SplashShowCallback(params, adSource, creativeBean, reporter))
        // Queued only after both checks pass; on any failure nothing is pending, and handleTimeout
        // then reports code 7.
        loader.enqueueLoaded(adSource, creativeBean)
    }

    override fun onResultWithCode(result: PreloadResult, code: Int, msg: String) {
        loader.logDebug("预加载成功但是数据校验失败 code:$code, msg:$msg")
        // Data may be absent here, so the creatives are passed on as nullable.
        val adSource = result.data
        ReportManager.addCreatives(sessionId, adSource?.creative)
        ReportManager.reportFailure(sessionId, code, msg)
        reporter.reportFailed(code, msg)
        callback?.onFailed(code, msg)
    }

    override fun onError(code: Int, msg: String) {
        loader.logDebug("预加载失败 code:$code, msg:$msg")
        ReportManager.reportFailure(sessionId, code, msg)
        reporter.reportFailed(code, msg)
        callback?.onFailed(code, msg)
    }
}
