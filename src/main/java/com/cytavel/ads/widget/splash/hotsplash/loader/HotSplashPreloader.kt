/*
 * Runs one hot-start splash preload and holds its result until handleTimeout asks for it. The
 * companion preload creates a loader, stores it as the shared instance, takes the timeout from the
 * splash config and calls the instance preload. That call tags the params with a lazily started
 * report session and starts a SplashRequester whose results go to PreloadResultListener. On
 * success the listener calls enqueueLoaded, which parks one dispatch task under the lock.
 * handleTimeout then clears the shared instance and drains that task, so the LoadListener set
 * beforehand gets either the ad or a failure on the main thread.
 */
package com.cytavel.ads.widget.splash.hotsplash.loader

import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.library_ads_base.ui.AppHelper
import com.cytavel.ads.reporter.ReportManager
import com.cytavel.ads.reporter.SplashReporterManager
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.SplashConfigs
import com.cytavel.ads.widget.splash.hotsplash.cache.SplashRequester
import com.cytavel.ads.widget.splash.hotsplash.loader.HotSplashPreloadApi.LoadListener

class HotSplashPreloader : HotSplashPreloadApi {

    companion object LoaderFactory {
        /**
         * Holds the loader made by the latest companion preload; handleTimeout sets it back to
         * null.
         */
        private var instance: HotSplashPreloader? = null
        internal val defaultAdUnitId: String by lazy { AdConstants.hotStartPath }

        /**
         * Returns the loader stored by the last companion preload, or null once handleTimeout has
         * run on it.
         */
        fun getLoader(adUnitId: String): HotSplashPreloader? {
            return instance
        }

        /**
         * Each call replaces the shared instance, so a loader still waiting on its request can no
         * longer be reached through getLoader.
         */
        fun preload(adUnitId: String, fromPageID: String, callback: HotSplashPreloadApi.PreloadCallback) {
            val loader = HotSplashPreloader()
            instance = loader
            val params = HotSplashPreloadApi.PreloadParams(adUnitId).apply {
                resultCode = 2
                timeoutMillis = SplashConfigs.getConfigOrDefaults().hotSplashTimeout.toLong()
                this.fromPageId = fromPageID
            }
            loader.preload(params, callback)
        }
    }

    private var loadListener: LoadListener? = null
    private val pendingTasks = mutableListOf<Runnable>()
    private val lock = Any()
    /**
     * Lazy, so ReportManager.startSession runs at most once per loader, on the first read of
     * sessionId, and every later read returns the same id.
     */
    private val sessionIdProvider: String by lazy {
        ReportManager.startSession()
    }

    override val sessionId: String
        get() = sessionIdProvider

    internal fun logDebug(msg: String) {
        if (!AdsManager.instance.adsConfig.isLogDisabled()) {
            AdLog.log("热启动开屏>>$msg", "HBAndroidMobileAds_Splash")
        }
    }

    override fun setLoadListener(callback: LoadListener) {
        loadListener = callback
    }

    private fun dispatchLoaded(
        adSource: HBAdSourcesBean,
        creativeBean: HBAdCreativeBean
    ) {
        // loadListener is read when the posted block runs, not when dispatch is called.
        AppHelper.runOnMainThread {
            loadListener?.onLoadSuccess(adSource, creativeBean)
        }
    }

    private fun dispatchFailed(
        adSource: HBAdSourcesBean?,
        code: Int,
        msg: String
    ) {
        AppHelper.runOnMainThread {
            loadListener?.onLoadFailed(code, msg)
        }
    }

    /**
     * Clearing first keeps at most one pending dispatch, so a second success before handleTimeout
     * replaces the earlier ad rather than delivering both.
     */
    internal fun enqueueLoaded(adSource: HBAdSourcesBean, creativeBean: HBAdCreativeBean) {
        synchronized(lock) {
            logDebug("预加载成功 pending")
            pendingTasks.clear()
            pendingTasks.add {
                dispatchLoaded(adSource, creativeBean)
            }
        }
    }

    /**
     * Returns true only when a task was pending; the task itself only posts to the main thread, so
     * the listener is called later, not inside this method.
     */
    private fun runPendingTasks(): Boolean {
        // 在锁内复制并清空任务列表，在锁外执行
        val tasksToRun = synchronized(lock) {
            pendingTasks.toList().also {
                pendingTasks.clear()
            }
        }
        if (tasksToRun.isNotEmpty()) {
            tasksToRun.forEach { runnable -> runnable.run() }
            return true
        }
        return false
    }

    /**
     * The shared instance is cleared before any check, so getLoader returns null even when this
     * call ends in failure. Code 7 covers both a blank adUnitId and the case where nothing is
     * pending, either because no success was queued or because it was already drained.
     */
    override fun handleTimeout(params: HotSplashPreloadApi.PreloadParams) {
        instance = null
        if (params.adUnitId.isBlank()) {
            dispatchFailed(null, 7, "adUnitId is empty")
            return
        }
        logDebug(
            "开屏链路开始加载 timeout:${params.timeoutMillis}, adUnitID:${params.adUnitId}, sessionID: ${params.sessionId}"
        )
        if (runPendingTasks()) {
            logDebug("主线程消费事件成功")
        } else {
            logDebug("主线程消费事件失败")
            dispatchFailed(null, 7, "没有数据")
        }
    }


    override fun preload(
        params: HotSplashPreloadApi.PreloadParams,
        callback: HotSplashPreloadApi.PreloadCallback?
    ) {
        val adUnitId = params.adUnitId
        if (adUnitId.isBlank()) {
            callback?.onFailed(7, "adUnitId is empty")
            return
        }
        // Reading sessionId may start the report session here; writing it into params lets the
        // listener, reporters and logs share one id.
        val sessionID = this.sessionId
        params.sessionId = sessionID
        ReportManager.setAdUnitAndPage(params.sessionId, params.adUnitId, params.fromPageId)

        val reporter = SplashReporterManager.createReporter(
            impid = adUnitId,
            loadType = 0,
            sessionId = sessionID,
            fromPageID = params.fromPageId
        )

        logDebug(
            "预加载 timeout:${params.timeoutMillis}, adUnitID:${params.adUnitId}, sessionID: ${params.sessionId}"
        )
        // The cache path is always defaultAdUnitId, the same directory PreloadResultListener
        // validates creatives against, whatever adUnitId was requested.
        val requester = SplashRequester()
        requester.setTimeoutMillis(params.timeoutMillis).setCachePath(defaultAdUnitId).setDispatchOnMain(true)
            .load(params, PreloadResultListener(sessionID, this, reporter, callback, params))
    }
}
