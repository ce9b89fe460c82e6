/*
 * Loads third-party ads for creatives shown inside an Activity found from the context. loadAd
 * reuses or creates one SplashLoader per creative and builds an AdRequest: a multi-partner request
 * from the creative's mapping for AdAlliance, or a single slot otherwise. It then turns the
 * loader's callbacks into tracker events, FourReport reports and calls to the AdListener
 * registered for that creative when each callback fires. preloadAd wraps loadAd in a coroutine
 * that resumes at most once. Loaders and listeners stay in two maps keyed by creative until
 * onAdShown releases and clears them.
 */
package com.cytavel.ads.platforms.loader2

import android.content.Context
import com.cytavel.ads.base.ITracker
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.splash.SplashListener
import com.cytavel.ads.library_ads_base.adapter.splash.SplashLoader
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ViewAd
import com.cytavel.ads.library_ads_base.ui.ViewUtils
import com.cytavel.ads.library_ads_thirdcore.ThirdCoreFacade
import com.cytavel.ads.platforms.buildThirdPartyParams
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.reporter.four.FourReport
import com.cytavel.ads.widget.container.PreloadResult
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class AdPlatformManager(private val context: Context) : AdLoader {
    /**
     * Built on the first loadAd from that creative's id and ad unit id, then reused for every
     * later creative this manager loads; nothing here resets it.
     */
    private var reporter: FourReport? = null
    /**
     * Every loader callback reads this with a safe call, so callbacks after onAdShown clears it
     * record no tracker event.
     */
    private var tracker: ITracker? = null
    /**
     * One cached loader per creative, keyed by the bean's own equality; filled at the end of
     * loadAd and emptied only by onAdShown.
     */
    private val loaderMap by lazy {
        ConcurrentHashMap<HBAdCreativeBean, SplashLoader>()
    }
    /**
     * Holds the current receiver per creative. Loader callbacks look it up when they fire, so
     * setListener or a later loadAd redirects the callbacks of a load already under way.
     */
    private val listenerMap by lazy {
        ConcurrentHashMap<HBAdCreativeBean, AdListener>()
    }

    override fun attachTracker(tracker: ITracker?) {
        this.tracker = tracker
    }

    /**
     * 对每个已缓存的loader调用init
     */
    override fun onAdRequested() {
        loaderMap.forEach {
            it.value.init()
        }
    }

    /**
     * 释放所有loader并清空监听
     */
    override fun onAdShown() {
        // Clears the tracker and then both maps, so callbacks that arrive during or after release
        // find neither a tracker nor a listener.
        tracker = null
        loaderMap.forEach {
            AdLog.log(it.key.thirdPartner + " release...")
            it.value.release()
        }
        // After this, getLoadResult returns null and the next loadAd for the same creative creates
        // a fresh adapter.
        loaderMap.clear()
        listenerMap.clear()
    }

    /**
     * 获取预加载结果
     */
    override fun getLoadResult(bean: HBAdCreativeBean?): AdResult<ViewAd>? {
        bean ?: return null
        return loaderMap[bean]?.result
    }

    override fun setListener(bean: HBAdCreativeBean?, listener: AdListener) {
        // A null creative stores nothing.
        bean ?: return
        listenerMap[bean] = listener
    }

    override suspend fun preloadAd(
        bean: HBAdCreativeBean?,
        width: Float,
        height: Float,
        slotId: String
    ): PreloadResult {
        // loadAd never calls the listener without a bean or a host Activity, so fail here instead.
        if (bean == null || ViewUtils.findActivity(context) == null) {
            return PreloadResult(13, "no bean or host activity thirdPartner: ${bean?.thirdPartner}")
        }
        return suspendCoroutine { continuation ->
            //避免重复resume
            var resumed = false
            // loadAd stores this listener in listenerMap for the creative. If the caller calls
            // setListener before the load ends, the replacement receives the outcome and this
            // coroutine is not resumed.
            loadAd(bean, width, height, slotId, object : AdListener {
                override fun onAdClick(creativeBean: HBAdCreativeBean) {
                }

                override fun onAdClosed(creativeBean: HBAdCreativeBean) {
                }

                override fun onAdFailed(
                    creativeBean: HBAdCreativeBean,
                    code: Int,
                    msg: String
                ) {
                    try {
                        if (!resumed) {
                            // Failure uses the same code 13 as the missing-bean case above, with
                            // the loader's code and message folded into the text.
                            continuation.resume(
                                PreloadResult(
                                    13,
                                    "code: ${code} msg: ${msg} thirdPartner: ${bean?.thirdPartner}"
                                )
                            )
                        }
                        resumed = true
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                override fun onAdLoaded(creativeBean: HBAdCreativeBean, result: AdResult<ViewAd>) {
                    try {
                        if (!resumed) continuation.resume(PreloadResult.success())
                        resumed = true
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }

                }

                override fun onAdShown(creativeBean: HBAdCreativeBean) {
                }

            })
        }
    }

    /**
     * 加载广告
     */
    override fun loadAd(
        bean: HBAdCreativeBean?,
        width: Float,
        height: Float,
        slotId: String,
        listener: AdListener
    ) {
        // A null creative, or a context without an Activity, returns here without calling the
        // listener.
        bean ?: return
        AdLog.log("加载广告：width=${width} height=$height adID: ${slotId}")
        //获取Activity
        val activity = ViewUtils.findActivity(context)
        activity ?: return
        //获取adapter，优先复用已缓存的loader
        var adLoad = loaderMap[bean] ?: ThirdCoreFacade.createRewardAdapter(
                activity,
                bean.thirdPartner ?: ""
            )
        // The cached loader is reused when the creative was loaded before; otherwise
        // ThirdCoreFacade creates a reward adapter by partner name, passing a null name as empty.
        // Storing the listener here replaces any earlier one for this creative.
        listenerMap[bean] = listener
        //构造请求策略
        val adConfig = buildLoadConfig(bean, width, height, slotId)
        if (reporter == null) {
            reporter = FourReport(bean.id ?: "", bean.adUnitId ?: "")
        }
        // reportLoad runs on every loadAd, including reloads through a cached loader.
        reporter?.reportLoad()
        // Each callback tracks through the tracker when one is attached. It then forwards to the
        // listener registered for the creative at that moment, not to the listener argument.
        adLoad.load(adConfig, object : SplashListener {
            override fun onAdRequested() {
                AdLog.log("onAdShown")
                tracker?.apply {
                    trackClose(bean, ReportPayload().apply {
                        extras = buildThirdPartyParams(bean)
                    })
                }
                listenerMap[bean]?.onAdShown(bean)
            }

            override fun onAdShown() {
                AdLog.log("onAdClosed")
                tracker?.apply {
                    trackConversion(bean, ReportPayload().apply {
                        extras = buildThirdPartyParams(bean)
                        exposed = true
                    })
                }
                listenerMap[bean]?.onAdClosed(bean)
            }

            override fun onAdClosed() {
                AdLog.log("onAdClick")
                tracker?.apply {
                    trackClick(bean, ReportPayload().apply {
                        clickable = false
                        extras = buildThirdPartyParams(bean)
                    })
                }
                listenerMap[bean]?.onAdClick(bean)
            }

            override fun onAdFailed(code: Int, msg: String, map: Map<String, String>?) {
                AdLog.log("onAdFailed[$code, $msg]")
                // Extras from the loader replace the bean's stored tracker params before anything
                // is tracked; a null map clears them.
                bean._extTrackerParams = map?.toMutableMap()
                val thirdPartner = bean.thirdPartner
                val payload = ReportPayload().apply {
                    extras = buildThirdPartyParams(bean)
                }
                // Runs the tracker event, then the listener, then FourReport, so a listener that
                // throws stops the failure report.
                tracker?.trackEvent(
                    bean, 13,
                    "code: $code msg: $msg thirdPartner: $thirdPartner",
                    payload)
                listenerMap[bean]?.onAdFailed(bean, code, msg)
                reporter?.reportFailure(bean, code, msg)
            }

            override fun onAdLoaded(result: AdResult<ViewAd>, map: Map<String, String>?) {
                AdLog.log("onAdLoaded")
                // Extras are replaced the same way as on failure, before the listener sees the
                // result.
                bean._extTrackerParams = map?.toMutableMap()
                listenerMap[bean]?.onAdLoaded(bean, result)
                reporter?.reportSuccess(bean)
            }
        })
        // The loader is cached only after load returns. A new loader that calls back synchronously
        // is therefore not yet visible to getLoadResult inside that callback.
        loaderMap[bean] = adLoad

    }


    /**
     * 广告组装
     */
    private fun buildLoadConfig(
        bean: HBAdCreativeBean, width: Float, height: Float, slotId: String
    ): AdRequest {
        // Only the exact partner name AdAlliance reads the bean's mapping; a null or any other
        // name falls back to a single item for slotId.
        return when (bean.thirdPartner) {
            "AdAlliance" -> {
                buildAllianceConfig(bean, width, height)
            }
            else -> {
                buildConfig(width, height, slotId)
            }
        }
    }

    /**
     * 联盟广告适配
     */
    private fun buildAllianceConfig(
        bean: HBAdCreativeBean,
        width: Float,
        height: Float
    ): AdRequest {
        val builder = AdRequest.AdRequestBuilder()
        val adItems = mutableListOf<AdItem>()
        val allianceMapping = bean._adAllianceMapping
        // With no mapping, the request carries no ad items and no config values.
        allianceMapping?.let {
            //解析mapping
            it.thirdMappings?.forEach { mapping ->
                val thirdPartner = mapping?.thirdPartner
                val appId = mapping?.thirdPartnerAppId
                // A mapping missing its partner or app id is skipped together with all its units.
                // Example: mapping A with units u1, an empty id and u2, plus mapping B with no app
                // id, gives two items, u1 and u2, both under A.
                if (thirdPartner.isNullOrEmpty() || appId.isNullOrEmpty()) {
                    return@forEach
                }
                mapping?.unitMappings?.forEach { unitMapping ->
                    val adUnitId = unitMapping?.thirdPartnerAdUnitId
                    if (adUnitId.isNullOrEmpty()) {
                        return@forEach
                    }
                    // One AdItem is built per usable unit; a missing price type becomes 0 and a
                    // missing target price 0f.
                    adItems.add(
                        AdItem.AdItemBuilder()
                            .withBidPrice(width)
                            .withFloorPrice(height)
                            .withAppId(appId)
                            .withThirdPartner(thirdPartner)
                            .withType(unitMapping?.priceType ?: 0)
                            .withRatio(
                                unitMapping?.targetPrice ?: 0f
                            ).build(adUnitId)
                    )
                }
            }
        }
        //解析策略
        allianceMapping?.config?.let {
            // Applied only when the mapping has a config; otherwise the builder keeps its own
            // defaults.
            builder.withTimeout(it.timeout)
                .withWidth(it.bidFloorStrategy).withHeight(it.backupStrategy)
                .withDensity(it.bidFloor)
        }
        // The items are set even when the list is empty.
        builder.withAds(adItems)
        return builder.build()
    }

    private fun buildConfig(width: Float, height: Float, slotId: String): AdRequest {
        val builder = AdRequest.AdRequestBuilder()
        val adItems = mutableListOf<AdItem>()
        AdItem.AdItemBuilder()
            .withBidPrice(width)
            .withFloorPrice(height).build(slotId).apply {
                // Builds a single item from slotId; unlike the alliance path, it sets no app id,
                // partner, type or ratio.
                adItems.add(this)
            }
        builder.withAds(adItems)
        return builder.build()
    }
}
