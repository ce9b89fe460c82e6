/*
 * Runs a hot-splash ad request for one ad unit, prepares the returned creatives and hands the
 * outcome to a ResultCallback within a time budget. load starts a background coroutine whose child
 * sends the request through AdRepository, tags, sorts and validates the creatives, stores the
 * result in lastResult, then fetches the first creative's media before completing a deferred. The
 * parent waits on that deferred for at most timeoutMillis, otherwise falling back to lastResult or
 * a timeout code, and calls one callback method, on the main thread when dispatchOnMain is set.
 * After a successful child run, a WorkManager job is queued with the unit and cache path. The
 * chained setters are read during the run, so they should be called before load.
 */
package com.cytavel.ads.widget.splash.hotsplash.cache

import android.os.SystemClock
import androidx.work.Data
import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.AdRepository
import com.cytavel.ads.dataservice.datafetcher.request.HBAdRequest
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.download.DownloadManager
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.ExtConfigHolder
import com.cytavel.ads.reporter.ReportManager
import com.cytavel.ads.reporter.SplashStepTracker
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.AppHelper
import com.cytavel.ads.trigger.SplashTriggerUtils
import com.cytavel.ads.widget.AdImageLoader
import com.cytavel.ads.widget.splash.hotsplash.loader.HotSplashPreloadApi.PreloadParams
import com.cytavel.ads.widget.splash.hotsplash.loader.PreloadResult
import com.cytavel.ads.widget.splash.hotsplash.cache2.CacheHolder
import com.cytavel.ads.widget.splash.worker.HBHotSplashLoadDataWorker
import com.cytavel.ads.widget.splash.worker.MaterialPreloader
import com.cytavel.ads.widget.splash.worker.SplashAdHelper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.util.concurrent.atomic.AtomicReference

/**
 * 开屏请求与缓存分发
 */
class SplashRequester {

    /**
     * Each load makes one of these calls: onResult for a success with creatives, onResultWithCode
     * for a non-success result that still has creatives, and onError otherwise.
     */
    interface ResultCallback {
        fun onResult(result: PreloadResult)
        fun onResultWithCode(result: PreloadResult, code: Int, msg: String)
        fun onError(code: Int, msg: String)
    }

    /**
     * Written by the request coroutine before media loading starts, and read as the fallback on
     * timeout or exception; it is shared across load calls on this instance, so a fallback can be
     * an earlier call's result.
     */
    private var lastResult: PreloadResult? = null
    /**
     * Budget in milliseconds for the request plus media loading; zero or negative waits without
     * limit. With the default 600, a run taking 800 ms is dispatched as the fallback while the
     * request coroutine keeps going.
     */
    private var timeoutMillis: Long = 600L
    /**
     * When null, image loading falls back to AdConstants.dcimPath; when null or empty, creatives
     * get no segment cache path.
     */
    private var cachePath: String? = null
    /**
     * When true the callback runs on Dispatchers.Main, otherwise on the IO thread that finished
     * waiting.
     */
    private var dispatchOnMain: Boolean = true

    fun getLastResult(): PreloadResult? = lastResult
    private fun setLastResult(result: PreloadResult) { this.lastResult = result }

    fun setTimeoutMillis(timeout: Long): SplashRequester {
        timeoutMillis = timeout
        return this
    }

    fun setCachePath(path: String?): SplashRequester {
        this.cachePath = path
        return this
    }

    fun setDispatchOnMain(dispatch: Boolean): SplashRequester {
        this.dispatchOnMain = dispatch
        return this
    }

    private fun logDebug(msg: String) {
        if (!AdsManager.instance.adsConfig.isLogDisabled()) {
            AdLog.log("SplashRequester>>" + msg, "HBAndroidMobileAds_Splash")
        }
    }

    /**
     * Sends one request and maps the response to a code: 20 for a timeout message, 2 for other
     * failures, 1 when the entry whose impid equals the unit has no creatives, and 0 with that
     * entry as data otherwise.
     */
    private suspend fun doRequest(params: PreloadParams, timings: SplashTimings): PreloadResult {
        val adUnitId = params.adUnitId
        val sessionId = params.sessionId

        // Only used when the caller supplied no prebuilt request.
        val hbMap = hashMapOf<String, Any>(
            "preload" to true,
            "realTimeRequest" to true
        )
        if (params.fromPageId.isNotBlank()) {
            hbMap["fromPageID"] = params.fromPageId
        }
        val request = params.request ?: HBAdRequest(mapOf(adUnitId to hbMap), adUnitId)

        // The same flag is sent to the worker as hasColdSplash; here it switches a request,
        // prebuilt or not, to the ADX splash action when the config allows.
        if (params.isSuccess && ExtConfigHolder.AdsConfig.isSplashAdxEnabled) {
            request.action = "adx.ssp.splash"
        }
        request.bindSessionId(sessionId)

        logDebug("开始请求开屏数据: ${request.action}")
        val response = AdRepository.requestAd(adUnitId, request, timings)
        val content = response.data
        // The load report uses the first adm entry, while the returned data is the entry whose
        // impid matches the unit, which can be another entry or none.
        val source = content?.adm?.getOrNull(0)
        val isSuccess = !source?.creative.isNullOrEmpty()
        val respMsg = response.msg ?: ""
        SplashStepTracker.reportSplashLoad(
            loadDuration = timings.stage1Duration,
            cacheDuration = timings.stage3Duration,
            adUnitId = adUnitId,
            statusCode = response.code,
            responseMsg = respMsg,
            sessionID = sessionId,
            hasContents = isSuccess,
            jsonDuration = timings.stage2Duration,
            splashBean = source
        )
        ReportManager.setTraceId(sessionId, content?.traceId)

        if (!response.isSuccess) {
            val msg = response.msg ?: ""
            // A timeout is recognised only by the exception class name appearing in the response
            // message.
            return if (msg.contains("kotlinx.coroutines.TimeoutCancellationException")) {
                PreloadResult(20, "超时 ${response.msg}", params)
            } else {
                PreloadResult(2, "网络请求异常 ${response.code} ${response.msg}", params)
            }
        }

        // If no entry matches, result is null and the call yields code 1 even though the response
        // succeeded.
        val result = content?.adm?.firstOrNull { it.impid == adUnitId }
        return if (result?.creative.isNullOrEmpty()) {
            PreloadResult(1, "请求成功，但无数据填充", params)
        } else {
            PreloadResult(0, "", params).also { it.data = result }
        }
    }

    /**
     * Adds local bookkeeping to a result that has creatives and validates them; any other result
     * from doRequest is returned unchanged.
     */
    private suspend fun processResponse(params: PreloadParams, timings: SplashTimings): PreloadResult {
        val path = cachePath
        var result = doRequest(params, timings)

        if (result.isSuccess() && !result.data?.creative.isNullOrEmpty()) {
            result.data?._businessExtra = HBAdSourcesBean.BusinessExtra(null, params.sessionId)

            result.data?.creative?.forEachIndexed { index, bean ->
                bean._localSplashCreativeFromPageID = params.fromPageId
                // The index is set before sorting, so it keeps server order: creatives at
                // positions 0 and 1 keep indexes 0 and 1 even if the sort swaps them.
                bean._localCreativeIndex = index
                bean.bindUseSafeCacheFileName(true)
                if (!path.isNullOrEmpty()) {
                    bean.bindSegmentCacheFilePath(path)
                }
            }

            result.data?.apply {
                // sortedWith is stable, so creatives of equal festival priority stay in server
                // order.
                creative = creative?.sortedWith(CreativePriorityComparator())
            }

            val bean = result.data
            val creatives = bean?.creative
            if (result.isSuccess() && bean != null && !creatives.isNullOrEmpty()) {
                // Only an empty validated list changes the result; the bean with all its creatives
                // stays as data, so dispatchResult still sees them.
                val checked = CreativeValidator.validateCreatives(bean)
                if (checked.creatives.isEmpty()) {
                    result = PreloadResult(4, "时间or疲劳度校验失败", params)
                    result.data = bean
                }
            }
        }
        return result
    }

    /**
     * A non-success result that keeps creatives goes to onResultWithCode with the result's own
     * code and message; a result without creatives always goes to onError.
     */
    private fun dispatchResult(callback: ResultCallback?, result: PreloadResult) {
        val bean = result.data
        val creatives = bean?.creative
        when {
            result.isSuccess() && !creatives.isNullOrEmpty() -> {
                notifyResult(callback, result)
            }
            !creatives.isNullOrEmpty() -> {
                notifyWithCode(callback, result, result.code, result.msg)
            }
            else -> {
                notifyError(callback, result.code, result.msg)
            }
        }
    }

    /**
     * Each notify helper tolerates a null callback and swallows anything the callback throws, so a
     * failing listener does not end the coroutine.
     */
    private fun notifyResult(callback: ResultCallback?, result: PreloadResult) {
        try { callback?.onResult(result) } catch (_: Throwable) {}
    }

    private fun notifyWithCode(callback: ResultCallback?, result: PreloadResult, code: Int, msg: String) {
        try { callback?.onResultWithCode(result, code, msg) } catch (_: Throwable) {}
    }

    private fun notifyError(callback: ResultCallback?, code: Int, msg: String) {
        try { callback?.onError(code, msg) } catch (_: Throwable) {}
    }

    /**
     * Only these two template ids count as static images.
     */
    private fun isStaticTemplate(bean: HBAdCreativeBean): Boolean {
        val id = bean.templateId
        return id == "temp_img" || id == "temp_gif"
    }

    /**
     * Handles the second creative when the first still needs downloading: skips null, third-party
     * and non-static creatives, and runs in its own IO scope, so it is not cancelled with the load
     * coroutine and its errors are dropped.
     */
    private fun cacheCreativeAsync(params: PreloadParams, bean: HBAdCreativeBean?, cachePath: String?) {
        if (bean == null) return
        if (bean.withThirdPartner()) return
        if (!isStaticTemplate(bean)) return

        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                // Nothing is downloaded here; the image loader is called only when the media is
                // already cached.
                if (SplashAdHelper.isMediaCached(bean)) {
                    AdImageLoader.showOpenScreenImage(AdsManager.instance.application, bean, cachePath ?: AdConstants.dcimPath)
                }
            } catch (ignore: Throwable) {}
        }
    }

    /**
     * Passes the cached main image, a valid trigger icon and a cached button image to
     * AdImageLoader; third-party creatives are skipped and any error is ignored.
     */
    private fun reportCreative(params: PreloadParams, bean: HBAdCreativeBean, cachePath: String?) {
        if (bean.withThirdPartner()) return
        try {
            val isMediaCached = SplashAdHelper.isMediaCached(bean)
            if (isMediaCached) {
                AdImageLoader.showOpenScreenImage(AdsManager.instance.application, bean, cachePath ?: AdConstants.dcimPath)
            }
            val triggerInfo = SplashTriggerUtils.buildTriggerInfo(bean, params.isSuccess)
            if (triggerInfo != null && SplashTriggerUtils.isTriggerInfoValid(triggerInfo)) {
                AdImageLoader.showTriggerIcon(AdsManager.instance.application, triggerInfo, cachePath ?: AdConstants.dcimPath)
            }
            if (SplashAdHelper.isOpenScreenButtonCached(bean)) {
                AdImageLoader.showButtonImage(AdsManager.instance.application, bean, cachePath ?: AdConstants.dcimPath)
            }
        } catch (ignore: Throwable) {}
    }

    /**
     * Only the first creative is downloaded and timed; the second gets the static-image pass from
     * cacheCreativeAsync.
     */
    private suspend fun loadCreatives(
        params: PreloadParams,
        creatives: List<HBAdCreativeBean>,
        cachePath: String?,
        timings: SplashTimings
    ) {
        val firstCreative = creatives.getOrNull(0) ?: return
        val secondCreative = creatives.getOrNull(1)

        SplashAdHelper.isUrlValid(cachePath)
        // A non-blank URL means the media is already available, so only the video cache is warmed
        // and no render timing is reported.
        val cachedUrl = SplashAdHelper.getMediaUrl(firstCreative, cachePath)
        if (!cachedUrl.isNullOrBlank()) {
            if (firstCreative.templateId == "temp_video") {
                CacheHolder.getCache().preloadVideo(AdsManager.instance.application, cachedUrl)
            }
            reportCreative(params, firstCreative, cachePath)
            return
        }

        cacheCreativeAsync(params, secondCreative, cachePath)
        val triggerInfo = SplashTriggerUtils.buildTriggerInfo(firstCreative, params.isSuccess)

        val preloader = MaterialPreloader()
        // stage4 spans all downloads below, stage5 only the video preload, so for image creatives
        // stage5 stays unset.
        timings.stage4Start = SystemClock.elapsedRealtime()
        val mediaTemplateId = firstCreative.templateId
        val useVideo = mediaTemplateId == "temp_video"
        // Videos are preloaded through CacheHolder, so for them MaterialPreloader only holds the
        // trigger icon and button image.
        if (useVideo) {
            val videoUrl = firstCreative.modeSegment?.video?.videoUrl
            timings.stage5Start = SystemClock.elapsedRealtime()
            CacheHolder.getCache().preloadVideo(AdsManager.instance.application, videoUrl)
            timings.stage5End = SystemClock.elapsedRealtime()
        } else {
            preloader.enqueue(SplashTriggerUtils.getMediaUrl(firstCreative), cachePath)
        }
        preloader.enqueue(triggerInfo?.triggerIcon, cachePath)
        preloader.enqueue(firstCreative.ext?.openScreenConfig?.buttonImageUrl, cachePath)
        // Because the deferred completes after this step, download time here counts against
        // timeoutMillis.
        preloader.downloadMissing()

        timings.stage4End = SystemClock.elapsedRealtime()
        SplashStepTracker.reportSplashRender(
            totalDuration = timings.stage4Duration,
            adUnitId = params.adUnitId,
            creativeBean = firstCreative,
            sessionID = params.sessionId,
            preloadDuration = timings.stage5Duration,
            isPreloadRender = useVideo
        )

        reportCreative(params, firstCreative, cachePath)
    }

    /**
     * Runs only for a successful result and passes on creatives with check state 0 that are not
     * third-party; the first of these is the one whose media is loaded.
     */
    private suspend fun loadCreativesIfAny(params: PreloadParams, result: PreloadResult, timings: SplashTimings) {
        val path = cachePath
        if (!result.isSuccess()) return
        val creatives = result.data?.creative
            ?.filter { it._localSplashCreativeCheckState == 0 && !it.withThirdPartner() }
        if (creatives.isNullOrEmpty()) return
        loadCreatives(params, creatives, path, timings)
    }

    /**
     * Queues the background worker right away on the current thread when the device check fails,
     * otherwise on the main thread after one second.
     */
    private fun scheduleLoad(params: PreloadParams) {
        val ctx = AdsManager.instance.application
        val run = Runnable {
            enqueueLoadWorker(params, this@SplashRequester)
        }
        if (!AppHelper.instance.isDeviceCompatible(ctx)) {
            run.run()
        } else {
            val idleDelay = 1000L
            AdsManager.instance.runOnMainThreadDelayed(run, idleDelay)
        }
    }

    /**
     * The worker receives the unit id, the cache path read at enqueue time, and params.isSuccess
     * under the key hasColdSplash.
     */
    private fun enqueueLoadWorker(params: PreloadParams, requester: SplashRequester) {
        val data = Data.Builder()
            .putString("adUnitId", params.adUnitId)
            .putString("cachePath", requester.cachePath)
            .putBoolean("hasColdSplash", params.isSuccess)
            .build()
        DownloadManager.enqueueWorkRequest(data, HBHotSplashLoadDataWorker::class.java)
    }

    /**
     * Returns at once and later delivers one result. The child and the waiting parent share
     * deferred, timings and stored; the child keeps running after a timeout, so its lastResult
     * write and the queued worker still happen.
     */
    fun load(params: PreloadParams, callback: ResultCallback) {
        GlobalScope.launch(Dispatchers.IO) {
            val deferred = CompletableDeferred<PreloadResult>()
            val timings = SplashTimings()
            val stored = AtomicReference<PreloadResult?>(null)

            // Launched as a child of the waiting coroutine, so withTimeout cancels only the await,
            // not this work.
            launch(Dispatchers.IO) {
                try {
                    val result = processResponse(params, timings)
                    setLastResult(result)
                    stored.set(result)
                    loadCreativesIfAny(params, result, timings)
                    deferred.complete(result)
                    scheduleLoad(params)
                } catch (e: Throwable) {
                    // On failure the deferred still completes, with the last stored result or code
                    // 21, and no worker is queued.
                    val fallback = lastResult
                    deferred.complete(fallback ?: PreloadResult(21, "代码异常: $e", params))
                }
            }

            val result = try {
                logDebug("await deferred... [timeout: $timeoutMillis]")
                if (timeoutMillis <= 0L) {
                    deferred.await()
                } else {
                    withTimeout(timeoutMillis) { deferred.await() }
                }
            } catch (e: TimeoutCancellationException) {
                if (lastResult == null) logDebug("超时，没有结果") else logDebug("超时，但是有请求结果")
                // Example: with timeoutMillis 600 and no result yet stored on this instance, the
                // callback gets code 20.
                lastResult ?: PreloadResult(20, "接口超时", params)
            } catch (e: Throwable) {
                lastResult ?: PreloadResult(21, "代码异常: $e", params)
            }

            if (dispatchOnMain) {
                withContext(Dispatchers.Main) {
                    // On the main-thread path, the result stored by this call wins over the awaited value. So a result
                    // that is stored after the timeout, but before this block runs, is still
                    // delivered. The log line prints the awaited value, which can differ from what
                    // is dispatched.
                    val latest = stored.get() ?: result
                    logDebug("请求结果: ${result.code} ${result.msg}")
                    dispatchResult(callback, latest)
                }
            } else {
                logDebug("请求结果: ${result.code} ${result.msg}")
                dispatchResult(callback, result)
            }
        }
    }
    /**
     * Orders creatives so the highest festival priority comes first.
     */
    private class CreativePriorityComparator : Comparator<HBAdCreativeBean> {
        /**
         * For o1 priority 5 and o2 priority 3 it returns 3.compareTo(5), a negative value, so 5
         * sorts first.
         */
        override fun compare(o1: HBAdCreativeBean, o2: HBAdCreativeBean): Int {
            // 优先级数值越大排在前面，返回降序比较
            return o2.findFestivalPriority().compareTo(o1.findFestivalPriority())
        }
    }
}
