/*
 * Serves ad content by choosing, per Tactics value, between a network fetch through AdFetcher,
 * sources held in AdSourceCache, or partner-supplied sources wrapped into a HiResponse with code
 * 0. Sources that are returned pass their creatives and backup creatives through bindCreative,
 * which builds template segments via AdvertiserRegistry and stamps ad unit and trace ids onto each
 * creative. The exception is the cache path, which returns cached sources as loaded. Network
 * results are filtered to the requested impression ids and, when asked, written to or removed from
 * the cache. The splash path also records stage timestamps into a SplashTimings and sets a
 * per-unit flag through CacheDelegate on a background coroutine.
 */
package com.cytavel.ads.dataservice

import android.os.SystemClock
import com.cytavel.ads.advertiser.AdvertiserRegistry
import com.cytavel.ads.base.viewmodel.BaseRepository
import com.cytavel.ads.dataservice.cache.AdSourceCache
import com.cytavel.ads.dataservice.datafetcher.AdFetcher
import com.cytavel.ads.dataservice.datafetcher.request.HBAdRequest
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HBSegmentExt
import com.cytavel.ads.dataservice.model.ThirdDSLBean
import com.cytavel.ads.template.type.TemplateType
import com.cytavel.ads.util.JsonUtils
import com.cytavel.ads.splash.cache.CacheDelegate
import com.cytavel.ads.widget.splash.hotsplash.cache.SplashTimings
import com.cytavel.ads.widget.splash.worker.HBSplashLoadDataWorker
import com.cytavel.networking.http.core.HiResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object AdRepository : BaseRepository() {

    /**
     * ReadNetAndCache takes the same branch as ReadNet. ReadCacheAndNet reaches the network only
     * when the cache yields null. isNeedCache matters only on the network branches, and partnerAd
     * only on ReadPartner.
     */
    suspend fun fetchAds(
        tacticalMode: Tactics,
        isNeedCache: Boolean,
        postMap: Map<String, Any>,
        partnerAd: HBAdSourcesBean? = null,
        impIds: Array<String>
    ): HiResponse<HBAdContent>? {
        val request = HBAdRequest(postMap, *impIds)
        return when (tacticalMode) {
            Tactics.ReadNet, Tactics.ReadNetAndCache -> fetchNetAds(request, isNeedCache)
            Tactics.ReadCache -> loadCachedAds(request)
            Tactics.ReadCacheAndNet -> loadCachedAds(request) ?: fetchNetAds(request, isNeedCache)
            Tactics.ReadPartner -> wrapSourceResponse(request, partnerAd)
        }
    }

    /**
     * Same dispatch as fetchAds, except that the partner branch takes a list of sources and keeps
     * all of them in one response.
     */
    suspend fun fetchAdList(
        tacticalMode: Tactics,
        isNeedCache: Boolean,
        postMap: Map<String, Any>,
        partnerAd: List<HBAdSourcesBean>? = null,
        impIds: Array<String>
    ): HiResponse<HBAdContent>? {
        val request = HBAdRequest(postMap, *impIds)
        return when (tacticalMode) {
            Tactics.ReadNet, Tactics.ReadNetAndCache -> fetchNetAds(request, isNeedCache)
            Tactics.ReadCache -> loadCachedAds(request)
            Tactics.ReadCacheAndNet -> loadCachedAds(request) ?: fetchNetAds(request, isNeedCache)
            Tactics.ReadPartner -> buildResponseFromList(request, partnerAd)
        }
    }

    /**
     * Binds primary creatives before backup ones, changing the creatives in place; a null source
     * or a null list is skipped.
     */
    fun prepareCreatives(partnerAd: HBAdSourcesBean?) {
        partnerAd?.creative?.let { list ->
            list.forEach { creative -> bindCreative(creative, partnerAd) }
        }
        partnerAd?.backupCreative?.let { list ->
            list.forEach { creative -> bindCreative(creative, partnerAd) }
        }
    }

    private suspend fun wrapSourceResponse(
        request: HBAdRequest,
        partnerAd: HBAdSourcesBean?
    ): HiResponse<HBAdContent>? {
        // A missing partner yields null rather than an error response, so fetchAds callers must
        // handle null.
        if (partnerAd == null) return null
        prepareCreatives(partnerAd)
        return HiResponse(0, "", HBAdContent(arrayListOf(partnerAd)))
    }

    private fun buildResponseFromList(
        request: HBAdRequest,
        partnerAds: List<HBAdSourcesBean>?
    ): HiResponse<HBAdContent>? {
        // A null or empty list also yields null instead of an empty success.
        if (partnerAds.isNullOrEmpty()) return null
        val validSources = mutableListOf<HBAdSourcesBean>()
        for (source in partnerAds) {
            source.creative?.forEach { creative ->
                bindCreative(creative, source)
            }
            source.backupCreative?.forEach { backup ->
                bindCreative(backup, source)
            }
        }
        // Every source is kept, even one whose creative lists are null, so the response holds the
        // same sources in the same order.
        validSources.addAll(partnerAds)
        return HiResponse(0, "", HBAdContent(validSources))
    }

    private suspend fun loadCachedAds(request: HBAdRequest): HiResponse<HBAdContent>? {
        val cachedSources = AdSourceCache.loadSourcesForRequest(request)
        // Returning null on an empty cache is what lets ReadCacheAndNet fall back to the network.
        if (cachedSources.isNullOrEmpty()) return null
        return HiResponse(0, "", HBAdContent(cachedSources))
    }

    fun isCached(adUnitId: String?): Boolean {
        if (adUnitId.isNullOrBlank()) return false
        return AdSourceCache.hasCachedSource(adUnitId)
    }

    fun isAnyCached(adUnitIds: List<String>?): Boolean {
        if (adUnitIds.isNullOrEmpty()) return false
        // Stops at the first id with a cached source and returns true only if that id is
        // non-blank.
        return adUnitIds.firstOrNull { AdSourceCache.hasCachedSource(it) }?.isNotBlank() == true
    }

    fun getCachedSource(adUnitId: String?): HBAdSourcesBean? {
        if (adUnitId.isNullOrBlank()) return null
        return AdSourceCache.getCachedSource(adUnitId)
    }

    /**
     * 开屏广告单独请求数据
     * @param adUnitId 广告位ID
     * @param request 请求数据
     */
    suspend fun requestAd(
        adUnitId: String,
        request: HBAdRequest,
        timer: SplashTimings
    ): HiResponse<HBAdContent> {
        // Any exception becomes code -99 with the exception text and empty content, so this method
        // never returns null.
        return try {
            // stage1 spans only the network call; stage3 spans selection, binding and launching
            // the cache write, with stage2 nested inside it around JSON serialization.
            timer.stage1Start = SystemClock.elapsedRealtime()
            val adsResponse =
                AdFetcher.fetchForSplash(request = request)
            //网络请求完成
            timer.stage1End = SystemClock.elapsedRealtime()
            if (adsResponse.isSuccess) {
                timer.stage3Start = SystemClock.elapsedRealtime()
                // Only the source whose impid equals adUnitId is used; other sources in the
                // response are left unbound.
                val source =
                    adsResponse.data?.adm?.firstOrNull { adbean -> adbean.impid == adUnitId }
                val creatives = source?.creative
                // A matching source without creatives counts as no ad, which clears cached sources
                // and sets the flag to false.
                if (source != null && !creatives.isNullOrEmpty()) {
                    creatives.forEach {
                        bindCreative(it, source)
                    }
                    source.backupCreative?.forEach {
                        bindCreative(it, source)
                    }
                    timer.stage2Start = SystemClock.elapsedRealtime()
                    // A serialization failure gives an empty string, which leads to a false flag
                    // instead of a save.
                    val cacheJson = JsonUtils.toJsonSafe(source) ?: ""
                    timer.stage2End = SystemClock.elapsedRealtime()
                    // Runs in a new IO scope not tied to the caller, so requestAd returns before
                    // the save and flag write finish.
                    CoroutineScope(Job() + Dispatchers.IO).launch {
                        // Assigning to this delegated property goes through CacheDelegate under
                        // the key adUnitId plus hasAdvertSuffix, with false as its default.
                        var cache by CacheDelegate(adUnitId + HBSplashLoadDataWorker.hasAdvertSuffix, false)
                        cache = if (cacheJson.isNotBlank()) {
                            AdSourceCache.saveAdUnitJson(adUnitId, cacheJson)
                            true
                        } else {
                            false
                        }
                    }
                } else {
                    CoroutineScope(Job() + Dispatchers.IO).launch {
                        AdSourceCache.removeSourcesForRequest(request)
                        var cache by CacheDelegate(adUnitId + HBSplashLoadDataWorker.hasAdvertSuffix, false)
                        cache = false
                    }
                }
                timer.stage3End = SystemClock.elapsedRealtime()
            }
            // The fetched response is returned as it came; on failure no binding, cache change or
            // stage3 timing happens.
            adsResponse
        } catch (e: Exception) {
            HiResponse(-99, e.toString(), HBAdContent())
        }
    }

    /**
     * 网络请求
     */
    suspend fun fetchNetAds(request: HBAdRequest, needCache: Boolean): HiResponse<HBAdContent> {
        var adsResponse: HiResponse<HBAdContent>? = null
        var errorMsg: String? = null
        try {
            adsResponse = AdFetcher.fetch(request)
            if (adsResponse?.isSuccess == true) {
                // Keeps only ads whose impid was requested: for ids a and b and a response with a
                // and c, only a is bound and cached, while c stays unbound in the returned
                // response.
                var adm = adsResponse.data?.adm?.filter { adBean -> request.impIds.contains(adBean.impid) }
                if (adm.isNullOrEmpty()) {
                    // With no matching ads, the request's cached sources are cleared, but only
                    // when caching was asked for.
                    if (needCache) AdSourceCache.removeSourcesForRequest(request)
                } else {
                    adm.forEach { adBean ->
                        adBean.creative?.forEach {
                            bindCreative(it, adBean)
                        }
                        adBean.backupCreative?.forEach {
                            bindCreative(it, adBean)
                        }
                    }
                    if (needCache) AdSourceCache.cacheSources(adm)
                }
            }
        } catch (e: Exception) {
            errorMsg = "${e.message} $e"
        }
        // A null response, from an exception or from the fetcher, becomes -99 with the exception
        // text or a fixed message; a non-success response passes through unchanged.
        return adsResponse ?: HiResponse(-99, errorMsg ?: "getNetAdsData adsResponse 是空", HBAdContent())
    }

    /**
     * Order matters here: modeSegment is built first so the third-party branch can write into it,
     * and thirdTemplateId is read for usageScenario before being overwritten.
     */
    private fun bindCreative(creative: HBAdCreativeBean, adBean: HBAdSourcesBean) {
        creative.tracker?.create_id = creative.id
        val advertiser = AdvertiserRegistry.find(creative.advertiser)
        creative._attachedModelSegment =
            advertiser.createTemplate(creative.ext?.attachedTemplateId, creative.attachedSegment)
        creative.modeSegment = advertiser.createTemplate(creative.templateId, creative.segment)
        if (creative.withThirdPartner()) {
            if (TemplateType.isThirdNativeTemplate(creative.ext?.thirdTemplateId)) {
                creative.modeSegment?.ext = HBSegmentExt().apply {
                    usageScenario = creative.ext?.thirdTemplateId
                }
                // styleUrl is used only when it is a String; otherwise the DSL gets null.
                creative.modeSegment?.dsl = ThirdDSLBean(creative.segment?.get("styleUrl") as? String)
                creative.ext?.thirdTemplateId = "temp_native_unified"
            }
        }
        creative.modeSegment?.apply {
            festivalModel?.initFestivalType(creative.ext?.dynamicElementScene)
        }
        // Falls back to an empty string when templateGuid is null.
        creative.segment?.put("_styleId", creative.templateGuid ?: "")
        // Each creative takes its ad unit id and trace id from the source that owns it.
        creative.adUnitId = adBean.impid
        creative.traceId = adBean.traceId
    }

}
