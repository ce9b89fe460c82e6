/*
 * Provides a plan-B splash ad from the locally stored ad JSON when the splash configuration allows
 * it. loadFallback checks the display interval and daily count on the calling thread, then parses
 * and validates on an IO coroutine where runCatching swallows any exception. Parsed creatives are
 * tagged as cached, sorted by festival priority and stripped of third-party entries, then passed
 * through time, cache-expiry, material and AB checks. Only when all of these pass is splashResult
 * published and the chosen creative's images handed to AdImageLoader.
 */
package com.cytavel.ads.widget.splash.hotsplash.cache

import com.cytavel.ads.config2.AdConstants
import com.cytavel.ads.dataservice.AdRepository
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.DateUtils
import com.cytavel.ads.util.JsonUtils
import com.cytavel.ads.util.SplashConfigs
import com.cytavel.ads.splash.cache.SplashCache
import com.cytavel.ads.trigger.SplashTriggerUtils
import com.cytavel.ads.widget.AdImageLoader
import com.cytavel.ads.widget.splash.hotsplash.loader.HotSplashPreloadApi.PreloadParams
import com.cytavel.ads.widget.splash.hotsplash.loader.PreloadResult
import com.cytavel.ads.widget.splash.worker.SplashAdHelper
import com.cytavel.bundlelibrary.c.JobScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 缓存兜底加载器（planB）
 *
 * 职责：
 * - 判断是否满足兜底缓存展示条件
 * - 从本地缓存解析缓存的开屏广告数据
 * - 校验创意的时间有效性、资源完整性、AB 策略等
 * - 选取创意并分发素材加载（媒体、触发区域、按钮图等）
 */
class SplashFallbackCache {

    /** 兜底缓存结果（解析成功后有值） */
    var splashResult: PreloadResult? = null
        /**
         * Written from the IO coroutine only after every check passes; a failing run leaves it
         * null or keeps an earlier result.
         */
        private set

    private var exposureEnabled = true

    /** 素材缓存路径，由外部设置 */
    private var segmentCachePath: String? = null

    /** 后台协程工作域，解析缓存避免阻塞主线程 */
    private val libraryCache: JobScope by lazy {
        // Created on first use, which is the first loadFallback call that passes canShowFallback.
        JobScope()
    }

    fun withExposureEnabled(exposureEnabled: Boolean) = apply {
        this.exposureEnabled = exposureEnabled
    }

    /**
     * 配置素材缓存路径
     */
    fun withSegmentCachePath(path: String?) = apply {
        this.segmentCachePath = path
    }

    /**
     * 启动兜底缓存加载流程
     *
     * 1. 检查是否满足兜底条件（展示次数/时间间隔）
     * 2. 在后台协程执行缓存解析和校验
     * 3. 校验通过后分发创意素材
     */
    fun loadFallback(params: PreloadParams) {
        // The quota check runs synchronously, so a rejected call starts no coroutine.
        if (!canShowFallback(params.adUnitId)) {
            return
        }

        libraryCache.launch(Dispatchers.IO) {
            // An exception anywhere in parsing is caught and dropped, leaving splashResult
            // unchanged.
            runCatching {
                parseFallbackCache(params)
            }
        }
    }

    /**
     * 后台线程执行的兜底缓存解析入口
     */
    private fun parseFallbackCache(params: PreloadParams) {
        // Read once into a local, so every step of this run uses the same path even if
        // withSegmentCachePath is called meanwhile.
        val segmentPath = segmentCachePath
        val json = SplashCache.getJson(params.adUnitId)
        // No stored JSON for the unit means there is nothing to fall back to.
        if (json.isBlank()) return

        // A null parse result ends the run without logging.
        val sourceBean = JsonUtils.fromJsonSafe(json, HBAdSourcesBean::class.java) ?: return
        sourceBean._fromCache = true

        val creatives = sourceBean.creative
        if (creatives.isNullOrEmpty()) return

        AdRepository.prepareCreatives(sourceBean)

        // 标记缓存来源和会话信息
        sourceBean._businessExtra = HBAdSourcesBean.BusinessExtra(null, params.sessionId)
        // The index records each creative's position in the stored order, before sorting reorders
        // them.
        creatives.forEachIndexed { index, item ->
            item._fromCache = true
            item._localSplashCreativeFromPageID = params.fromPageId
            item._localCreativeIndex = index
            item.bindUseSafeCacheFileName(true)
            if (!segmentPath.isNullOrEmpty()) {
                item.bindSegmentCacheFilePath(segmentPath)
            }
        }

        // 按节日优先级降序排列
        sourceBean.creative = creatives.sortedWith(FestivalPriorityComparator())
        sourceBean.creative = sourceBean.creative?.filter { !it.withThirdPartner() }

        // 逐级校验链路
        // 第一级：时间疲劳度
        if (CreativeValidator.validateCreatives(sourceBean).creatives.isEmpty()) {
            logFallback("时间疲劳度全部校验不通过")
            return
        }

        // 第二级：缓存有效期
        if (CreativeValidator.filterByCache(sourceBean).creatives.isEmpty()) {
            logFallback("缓存有效期全部校验不通过")
            return
        }

        // 第三级：素材资源校验
        val validCreative = CreativeValidator.selectBestCreative(sourceBean, segmentPath)
        if (validCreative == null) {
            logFallback("素材校验不通过")
            return
        }

        // 第四级：AB 实验策略检测
        if (!CreativeValidator.checkAbTest(validCreative, !params.isSuccess)) {
            logFallback("AB 校验不通过")
            return
        }

        // 构建预加载结果并分发创意素材
        val result = PreloadResult(0, "", params)
        result.data = sourceBean
        result.ready = true
        logFallback("缓存兜底数据解析完成!")
        splashResult = result

        // Image loading is requested only after splashResult has been set.
        dispatchCreativeActions(validCreative, segmentPath, params)
    }

    /**
     * 分发创意素材
     * 逐项处理：开屏媒体广告、触发区域、开屏按钮
     */
    private fun dispatchCreativeActions(
        creative: HBAdCreativeBean,
        segmentPath: String?,
        params: PreloadParams
    ) {
        // Nothing is loaded for a third-party creative.
        if (creative.withThirdPartner()) return

        // 开屏媒体广告
        if (SplashAdHelper.isMediaCached(creative, segmentPath)) {
            // A null segment path falls back to AdConstants.dcimPath, the same for all three
            // loads.
            AdImageLoader.showOpenScreenImage(
                AdsManager.application,
                creative,
                segmentPath ?: AdConstants.dcimPath
            )
        }

        // 开屏触发区域图标
        val triggerInfo = SplashTriggerUtils.buildTriggerInfo(creative, params.isSuccess)
        // Trigger info is built from isSuccess as given, unlike the AB check, which receives its
        // negation.
        if (triggerInfo != null && SplashTriggerUtils.isTriggerInfoValid(triggerInfo)) {
            AdImageLoader.showTriggerIcon(
                AdsManager.application,
                triggerInfo,
                segmentPath ?: AdConstants.dcimPath
            )
        }

        // 开屏按钮图
        if (SplashAdHelper.isOpenScreenButtonCached(creative, segmentPath)) {
            AdImageLoader.showButtonImage(
                AdsManager.application,
                creative,
                segmentPath ?: AdConstants.dcimPath
            )
        }
    }

    /**
     * 判断是否满足兜底缓存展示条件
     * 检查维度：配置是否开启、展示间隔、当日最大展示次数
     */
    private fun canShowFallback(adUnitId: String): Boolean {
        val splashConfig = SplashConfigs.getConfigOrDefaults()
        val maxCount = splashConfig.cacheExposeCount
        val intervalMs = splashConfig.cacheExposeInterval

        // A count of zero or a negative interval turns the fallback off; an interval of 0 is
        // accepted and never blocks the spacing check.
        if (maxCount <= 0 || intervalMs < 0) {
            logFallback("不允许使用兜底缓存策略")
            return false
        }

        val lastShowTime = SplashCache.getSplashShowTimestamp(adUnitId)
        // Example: an interval of 30000 ms with the last show 10000 ms ago gives 10000 < 30000, so
        // the call is refused.
        if (System.currentTimeMillis() - lastShowTime < intervalMs) {
            logFallback(
                "距离上次开屏曝光时间间隔太短 > " +
                        "时间间隔：${System.currentTimeMillis() - lastShowTime} " +
                        "配置的间隔： $intervalMs"
            )
            return false
        }

        // Without a stored cache for the unit the fallback is refused, even when the interval and
        // count allow it.
        return if (SplashCache.hasCache(adUnitId)) {
            val cachedDate = SplashCache.getSplashShowTime(adUnitId)
            // If isSameDay is false the stored count is reset to 0 and the fallback is allowed; on
            // the same day with maxCount 3, a count of 3 refuses and 2 allows.
            if (DateUtils.isSameDay(cachedDate)) {
                val showCount = SplashCache.getSplashShowCount(adUnitId)
                if (showCount >= maxCount) {
                    logFallback("兜底缓存展示次数达到一天内的最大次数: $maxCount")
                    return false
                }
            } else {
                SplashCache.setSplashShowCount(adUnitId, 0)
            }
            true
        } else {
            false
        }
    }

    private fun logFallback(msg: String) {
        // Logs only when not in release mode.
        if (!AdsManager.adsConfig.isReleaseMode()) {
            AdLog.debug("兜底缓存链路>>$msg", "HBAndroidMobileAds_Splash")
        }
    }

    /**
     * 创意优先级比较器
     * 按节日优先级降序排列
     */
    private class FestivalPriorityComparator : Comparator<HBAdCreativeBean> {
        /**
         * 比较两个创意的节日优先级，数值越大排越前
         */
        override fun compare(o1: HBAdCreativeBean, o2: HBAdCreativeBean): Int {
            // The arguments are swapped so that higher priority comes first: o1 at 5 and o2 at 1
            // gives 1.compareTo(5), which is negative, so o1 sorts ahead.
            return o2.findFestivalPriority().compareTo(o1.findFestivalPriority())
        }
    }
}
