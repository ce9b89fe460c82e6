/*
 * Runs one splash-ad preload and passes its outcome to a LoadListener once a consumer asks for it.
 * The SplashRequester callbacks started by preload do not notify anyone directly; under a lock
 * they store a single pending Runnable. handleTimeout then drains that queue at once, or starts a
 * fallback cache load and polls from an IO coroutine. When polling runs out, it uses the
 * requester's last result, then the fallback cache result, and otherwise reports a timeout
 * failure. Listener calls are posted to the main thread, and the companion keeps one shared
 * instance created by preloadAd or previewAd.
 */
package com.cytavel.ads.widget.splash.hotsplash.loader

import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.ext.ExtConfigHolder
import com.cytavel.ads.library_ads_base.ui.AppHelper
import com.cytavel.ads.reporter.ReportManager
import com.cytavel.ads.reporter.SplashReporterManager
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.widget.splash.AdRequestFactory
import com.cytavel.ads.widget.splash.hotsplash.cache.CreativeValidator
import com.cytavel.ads.widget.splash.hotsplash.cache.SplashFallbackCache
import com.cytavel.ads.widget.splash.hotsplash.cache.SplashRequester
import com.cytavel.bundlelibrary.c.JobScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class SplashPreloader : HotSplashPreloadApi {
    private var callback: HotSplashPreloadApi.LoadListener? = null
    private val bundleStore by lazy { JobScope() }
    private val requestManager by lazy { SplashRequester() }
    private val chainManager by lazy { SplashFallbackCache() }
    /**
     * Set to true only in onTimeout; after that, onPreloaded and doOnFailed queue nothing, so
     * results that arrive later are dropped.
     */
    private var ready = false
    /**
     * Holds at most one pending result task, because each new result clears the list first, so the
     * latest result wins.
     */
    private val readyRunnable = ArrayList<Runnable>()
    /**
     * One reporting session per preloader; sessionId returns it and preload copies it into the
     * params.
     */
    private val reportSessionId by lazy {
        ReportManager.startSession()
    }
    private val lock = Any()

    override fun setLoadListener(callback: HotSplashPreloadApi.LoadListener) {
        this.callback = callback
    }

    override val sessionId: String
        get() = reportSessionId

    private fun d(msg: String) {
        if (!AdsManager.instance.getAdsConfig().isReleaseMode()) {
            AdLog.log("冷启动实时开屏>>$msg", "HBAndroidMobileAds_Splash")
        }
    }

    /**
     * Picks the creative on the main thread and passes it to the listener only if the AB check
     * passes. With no usable creative it reports code 22, and with a rejected AB check it reports
     * code 25. The source's creatives are recorded in the report session in every case.
     */
    private fun postPreloaded(adSource: HBAdSourcesBean) {
        AppHelper.runOnMainThread {
            val sessionId = this.sessionId
            ReportManager.addCreatives(sessionId, adSource.creative)
            val getAppKey = appKey
            val creative = CreativeValidator.selectBestCreative(adSource, getAppKey)
            if (creative == null) {
                callback?.onLoadFailed(22, "没有有效的素材缓存")
                return@runOnMainThread
            }
            val checkPolicy = CreativeValidator.checkAbTest(creative, false)
            if (checkPolicy) {
                callback?.onLoadSuccess(adSource, creative)
            } else {
                callback?.onLoadFailed(25, "客户端AB拒绝展示")
            }
        }
    }

    /**
     * Failure counterpart of onPreloaded: while not ready, it replaces any pending task with one
     * that calls notifyFailure; once ready it does nothing.
     */
    private fun doOnFailed(adSource: HBAdSourcesBean?, code: Int, msg: String) {
        synchronized(lock) {
            if (!ready) {
                d("预加载失败 pending $code $msg")
                readyRunnable.clear()
                readyRunnable.add(Runnable { notifyFailure(adSource, code, msg) })
                return
            }
        }
    }

    private fun notifyFailure(adSource: HBAdSourcesBean?, code: Int, msg: String) {
        AppHelper.runOnMainThread {
            val sessionId = this.sessionId
            ReportManager.addCreatives(sessionId, adSource?.creative)
            callback?.onLoadFailed(code, msg)
        }
    }

    /**
     * Called by subclasses and by the requester callback; it puts off postPreloaded until a
     * consumer drains the queue, and replaces any earlier pending result.
     */
    protected fun onPreloaded(adSource: HBAdSourcesBean) {
        synchronized(lock) {
            if (!ready) {
                d("预加载成功 pending")
                readyRunnable.clear()
                readyRunnable.add(Runnable {
                    postPreloaded(adSource)
                })
                return
            }
        }
    }

    /**
     * Marks the preloader ready before notifying, so a result that arrives later is no longer
     * queued.
     */
    private fun onTimeout() {
        ready = true
        notifyFailure(null, 20, "超时")
    }

    /**
     * Copies and clears the queue under the lock, then runs the tasks outside it. Because the
     * queue is emptied in one locked step, a task runs only once even when the main thread and the
     * polling coroutine drain at the same time. Returns whether anything ran.
     */
    private fun runPendingTasks(): Boolean {
        val tasks: MutableList<Runnable> = synchronized(lock) {
            val list = ArrayList(readyRunnable)
            readyRunnable.clear()
            return@synchronized list
        }
        if (tasks.isNotEmpty()) {
            for (task in tasks) {
                task.run()
            }
            return true
        }
        return false
    }

    /**
     * Final step after polling: a result that arrived during the last interval still wins;
     * otherwise the requester's last result is judged.
     */
    private fun handleLoadResult(params: HotSplashPreloadApi.PreloadParams) {
        if (runPendingTasks()) {
            d("主线程等待之后消费事件成功 ")
            return
        }
        val result = requestManager.getLastResult()
        if (result == null) {
            compareCacheResultWhenFailed(null)
        } else {
            compareCacheResultWhenFailed(result)
        }
    }

    /**
     * 失败或超时时比较缓存
     */
    private fun compareCacheResultWhenFailed(remoteResult: LoadResult<HBAdSourcesBean>?) {
        // With no remote result, a successful fallback-cache result with at least one creative is
        // used, and otherwise a timeout with code 20 is reported. A remote result is used in the
        // same way if it succeeded with creatives; otherwise its own code and message are
        // reported.
        if (remoteResult == null) {
            //没有请求结果，尝试使用缓存结果
            chainManager.splashResult?.let {
                val adSourcesBean = it.data
                if (it.isSuccess() && adSourcesBean != null) {
                    val creatives = adSourcesBean.creative
                    if (creatives?.isNotEmpty() == true) {
                        d("开屏链路加载超时，但是有缓存数据")
                        postPreloaded(adSourcesBean)
                        return
                    }
                }
            }
            d("开屏链路加载超时")
            onTimeout()
        } else {
            val adSourcesBean = remoteResult.data
            if (remoteResult.isSuccess() && adSourcesBean != null) {
                val creatives = adSourcesBean.creative
                if (creatives?.isNotEmpty() == true) {
                    d("超时但是有其他可以校验的数据")
                    postPreloaded(adSourcesBean)
                    return
                }
            }
            d("开屏链路加载失败! ${remoteResult.code} ${remoteResult.msg}")
            notifyFailure(adSourcesBean, remoteResult.code, remoteResult.msg)
        }
    }

    /**
     * Milliseconds since startTime, or -1 when setStartTime has not been given a positive value.
     */
    private val timeLog: Long
        get() = if (startTime <= 0) -1L else System.currentTimeMillis() - startTime

    /**
     * sourceType and retryCount serve as the poll count and the interval, and default to 6 and 150
     * ms when not positive. The configured extra count is then added, so an extra of 2 gives 8 ×
     * 150 = 1200 ms of waiting. Reporting uses params.sessionId, which preload sets.
     */
    override fun handleTimeout(params: HotSplashPreloadApi.PreloadParams) {
        val start = timeLog
        var waitCount = if (params.sourceType <= 0) 6 else params.sourceType
        val waitTime = if (params.retryCount <= 0) 150 else params.retryCount
        waitCount += ExtConfigHolder.AdsConfig.getExtraWaitCount()
        val total = (waitCount * waitTime)
        val taskToSplashDuration = mapOf(
            "taskToSplashDuration" to "$start",
            "wait_time" to "$total",
        )
        ReportManager.putParams(params.sessionId, taskToSplashDuration)
        SplashReporterManager.getReporter(params.sessionId)?.addExtras(taskToSplashDuration)
        d("开屏链路开始加载 waitCount:$waitCount, waitTime: $waitTime adUnitID:${params.adUnitId}, sessionID: ${params.sessionId} 启动任务到开屏链路时长: $start")
        // A result that is already queued is delivered at once, with no fallback load and no
        // polling.
        if (runPendingTasks()) {
            d("主线程消费事件成功")
            return
        }
        // Starts the fallback cache load; compareCacheResultWhenFailed reads its splashResult if
        // no queued result shows up.
        chainManager.withSegmentCachePath(appKey)
            .loadFallback(params)
        // 轮询等待预加载结果，次数用完后处理已有结果
        bundleStore.launch(Dispatchers.IO) {
            var count = 0
            // Checked once before the first delay, so a result queued in the meantime is not held
            // back for a full interval.
            if (runPendingTasks()) {
                d("子线程第一次消费事件成功")
                return@launch
            }
            while (count < waitCount) {
                try {
                    AdDebugger()
                    // A failed delay is logged and still counts as one poll.
                    delay(waitTime.toLong())
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                if (runPendingTasks()) {
                    d("子线程 delay count: $count 消费事件成功")
                    return@launch
                }
                count++
            }
            // Polling is used up, and the final decision runs on the main thread.
            withContext(Dispatchers.Main) {
                handleLoadResult(params)
            }
        }
    }

    override fun preload(
        params: HotSplashPreloadApi.PreloadParams,
        callback: HotSplashPreloadApi.PreloadCallback?
    ) {
        // The session id goes onto the params before loading, so reporting and handleTimeout share
        // it.
        params.sessionId = sessionId
        ReportManager.setAdUnitAndPage(params.sessionId, params.adUnitId, params.fromPageId)
        d("预加载 timeout:${params.timeoutMillis}, adUnitID:${params.adUnitId}, sessionID: ${params.sessionId}")
        val requester = requestManager
        requester.setTimeoutMillis(params.timeoutMillis)
        requester.setCachePath(appKey)
        // Requester callbacks are not forced onto the main thread; they only touch the locked
        // queue, and delivery later posts to the main thread.
        requester.setDispatchOnMain(false)
        requester.load(params, object : SplashRequester.ResultCallback {
            override fun onResultWithCode(result: PreloadResult, code: Int, msg: String) {
                doOnFailed(result.data, code, msg)
            }

            override fun onResult(result: PreloadResult) {
                val adSourcesBean = result.data!!
                onPreloaded(adSourcesBean)
            }

            override fun onError(code: Int, msg: String) {
                when (code) {
                    // Code 20 is the same code onTimeout reports; an error with this code queues
                    // nothing and leaves the outcome to handleTimeout.
                    20 -> {
                        //ignore
                    }
                    else -> {
                        doOnFailed(null, code, msg)
                    }
                }
            }
        })
    }

    companion object {
        /**
         * The shared preloader, which getPreloader returns whatever ad unit id it is given.
         */
        private var instance: SplashPreloader? = null
        private var startTime: Long = -1L

        public fun getStartTime(): Long {
            return startTime
        }

        fun setStartTime(currentTimeMillis: Long) {
            startTime = currentTimeMillis
        }

        fun getPreloader(adUnitId: String): SplashPreloader? {
            return instance
        }

        /**
         * Read once and reused as the cache path for the requester, for the fallback cache and for
         * creative selection.
         */
        private val appKey: String by lazy {
            AdConstants.dcimPath
        }

        /**
         * Always replaces the shared instance with a PreviewSplashPreloader for the given source,
         * with a 6000 ms timeout and "preview" as the page id.
         */
        fun previewAd(
            adSource: HBAdSourcesBean,
            callback: HotSplashPreloadApi.PreloadCallback
        ) {
            val preloader = PreviewSplashPreloader(adSource)

            instance = preloader
            val params = HotSplashPreloadApi.PreloadParams(adSource.impid ?: "")
            params.resultCode = 0
            params.timeoutMillis = 1000 * 6L
            params.fromPageId = "preview"
            preloader.preload(params, callback)
        }

        /**
         * Creates and starts the shared preloader only once; later calls return while any instance
         * exists, including one set by previewAd. The request carries the preload and
         * realTimeRequest flags for this ad unit, and timeoutMillis is set to -1.
         */
        public fun preloadAd(
            adUnitId: String,
        ) {
            if (instance != null) {
                return
            }
            val preloader = SplashPreloader()
            instance = preloader
            val params = HotSplashPreloadApi.PreloadParams(adUnitId)
            val adRequestParams = mapOf(adUnitId to hashMapOf("preload" to true, "realTimeRequest" to true))
            val request = AdRequestFactory.buildAdRequest(adRequestParams, adUnitId)
            params.request = request
            params.resultCode = 0
            params.timeoutMillis = -1
            preloader.preload(params, null)
        }
    }

}
