/*
 * Loads third-party ads for creative beans and turns their callbacks into listener calls, tracker
 * events and load reports. Each bean gets one FeedLoader kept in loaderMap and at most one
 * AdLoadListener kept in listenerMap. loadAd builds a request, starts the loader and routes its
 * callbacks to whichever listener is registered for that bean when the callback fires, so
 * setAdListener has to come first. loadAdSuspend wraps that pair of calls into one suspending
 * call. onAdRequested re-initialises the stored loaders, and onAdShown releases them and empties
 * both maps and the tracker.
 */
package com.cytavel.ads.platforms.loader

import android.content.Context
import com.cytavel.ads.base.ITracker
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.reward.FeedListener
import com.cytavel.ads.library_ads_base.adapter.reward.FeedLoader
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.ads.library_ads_base.ui.ViewUtils
import com.cytavel.ads.library_ads_thirdcore.ThirdCoreFacade
import com.cytavel.ads.platforms.buildThirdPartyParams
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.reporter.six.SixReport
import com.cytavel.ads.widget.container.PreloadResult
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class PlatformLoaderImpl(
    private val context: Context
) : PlatformLoader {

    /**
     * Keyed by bean equality; ConcurrentHashMap accepts no null keys, and each method taking a
     * bean returns before touching the maps when the bean is null.
     */
    private val loaderMap by lazy { ConcurrentHashMap<HBAdCreativeBean, FeedLoader>() }
    /**
     * Holds one listener per bean, and a later setAdListener for the same bean replaces the
     * earlier one.
     */
    private val listenerMap by lazy { ConcurrentHashMap<HBAdCreativeBean, AdLoadListener>() }

    /**
     * Created on the first loadAd from that bean's id and adUnitId, then shared by all later
     * loads, including loads for other beans; onAdShown does not reset it.
     */
    private var reporter: SixReport? = null
    /**
     * Set through attachTracker and cleared in onAdShown; while it is null, failures are not sent
     * as tracker events.
     */
    private var tracker: ITracker? = null

    override suspend fun loadAdSuspend(
        creativeBean: HBAdCreativeBean?,
        bidPrice: Float,
        floorPrice: Float,
        slotId: String
    ): PreloadResult {
        // Returns code 13 at once when there is no bean or no activity to load with. Otherwise
        // suspends until the listener registered below fires for this bean. It replaces any
        // listener already set for the same bean.
        if (creativeBean == null || ViewUtils.findActivity(context) == null) {
            return PreloadResult(13, "load skipped thirdPartner: ${creativeBean?.thirdPartner}")
        }
        return suspendCoroutine {
            // the continuation may only be resumed once
            var isResume = false
            // Registered before loadAd so that a callback from the loader finds this listener in
            // listenerMap.
            setAdListener(creativeBean, object : AdLoadListener {
                override fun onAdLoaded(creativeBean: HBAdCreativeBean, result: AdResult<List<ListenedAd>>) {
                    // runCatching stops a failing resume from propagating into the loader's
                    // callback; the error is only printed.
                    runCatching {
                        if (!isResume) {
                            it.resume(PreloadResult.success())
                        }
                        isResume = true
                    }.onFailure { it.printStackTrace() }
                }

                override fun onAdFailed(creativeBean: HBAdCreativeBean, code: Int, msg: String) {
                    runCatching {
                        if (!isResume) {
                            // A failed load still resumes normally, with code 13 carrying the
                            // loader's code and message, rather than throwing.
                            it.resume(
                                PreloadResult(
                                    13,
                                    "code: $code msg: $msg thirdPartner: ${creativeBean?.thirdPartner}"
                                )
                            )
                        }
                        isResume = true
                    }.onFailure { it.printStackTrace() }
                }
            })
            loadAd(creativeBean, bidPrice, floorPrice, slotId)
        }
    }

    override fun attachTracker(tracker: ITracker?) {
        this.tracker = tracker
    }

    /**
     * Calls init on every loader stored by earlier loadAd calls; with an empty map nothing
     * happens.
     */
    override fun onAdRequested() {
        loaderMap.forEach {
            it.value.init()
        }
    }

    /**
     * After this, the next loadAd for any bean creates a fresh loader, and listeners registered
     * earlier must be set again.
     */
    override fun onAdShown() {
        tracker = null
        loaderMap.forEach { (creativeBean, loader) ->
            AdLog.log("${creativeBean.thirdPartner} release...")
            loader.release()
        }
        loaderMap.clear()
        listenerMap.clear()
    }

    /**
     * Null for a null bean or for a bean not loaded since the last onAdShown; otherwise whatever
     * result its loader currently holds.
     */
    override fun getAdResult(creativeBean: HBAdCreativeBean?): AdResult<List<ListenedAd>>? {
        creativeBean ?: return null
        return loaderMap[creativeBean]?.result
    }

    override fun setAdListener(creativeBean: HBAdCreativeBean?, listener: AdLoadListener) {
        creativeBean ?: return
        listenerMap[creativeBean] = listener
    }

    override fun loadAd(creativeBean: HBAdCreativeBean?, bidPrice: Float, floorPrice: Float, slotId: String) {
        creativeBean ?: return
        // Without an activity nothing is loaded and no callback fires, so a listener set for this
        // bean is not called by this load.
        val activity = ViewUtils.findActivity(context) ?: return
        // Reuses the loader from an earlier loadAd for the same bean; only an unseen bean gets a
        // new banner adapter chosen by its thirdPartner.
        val loader = loaderMap[creativeBean] ?: ThirdCoreFacade.createBannerAdapter(activity, creativeBean.thirdPartner ?: "")
        reporter = reporter ?: SixReport(creativeBean.id ?: "", creativeBean.adUnitId ?: "")
        // reportLoad runs for every loadAd that gets this far, before the request is sent.
        reporter?.reportLoad()
        loader.load(buildRequest(creativeBean, bidPrice, floorPrice, slotId), object : FeedListener {
            override fun onAdLoaded(result: AdResult<List<ListenedAd>>, params: Map<String, String>?) {
                // Stored on the bean before the listener and reporter run, so they see this load's
                // params; a null params map clears them.
                creativeBean._extTrackerParams = params?.toMutableMap()
                listenerMap[creativeBean]?.onAdLoaded(creativeBean, result)
                this@PlatformLoaderImpl.reporter?.reportSuccess(creativeBean)
            }

            override fun onAdFailed(code: Int, msg: String, params: Map<String, String>?) {
                AdLog.log("onAdFailed[$code, $msg]")
                creativeBean._extTrackerParams = params?.toMutableMap()
                val thirdPartner = creativeBean.thirdPartner
                val payload = ReportPayload().apply {
                    extras = buildThirdPartyParams(creativeBean)
                }
                // Only failures go to the tracker, with the same code 13 that loadAdSuspend
                // returns.
                tracker?.trackEvent(
                    creativeBean,
                    13,
                    "code: $code msg: $msg thirdPartner: $thirdPartner",
                    payload
                )
                listenerMap[creativeBean]?.onAdFailed(creativeBean, code, msg)
                this@PlatformLoaderImpl.reporter?.reportFailure(creativeBean, code, msg)
            }
        })
        // Stored after the load starts, which makes the loader available to getAdResult,
        // onAdRequested, onAdShown and later loadAd calls.
        loaderMap[creativeBean] = loader
    }

    /**
     * Only a partner named exactly AdAlliance gets the mapping-based request; any other or null
     * partner gets a single item for slotId.
     */
    private fun buildRequest(creativeBean: HBAdCreativeBean, bidPrice: Float, floorPrice: Float, slotId: String): AdRequest {
        return if (creativeBean.thirdPartner == "AdAlliance") {
            buildAllianceRequest(creativeBean, bidPrice, floorPrice)
        } else {
            buildDefaultRequest(bidPrice, floorPrice, slotId)
        }
    }

    /**
     * Builds one AdItem per usable unit mapping, all with the same bid and floor price. Example:
     * two partner mappings, one with an empty appId and one with three units of which one has no
     * unit id, give two items.
     */
    private fun buildAllianceRequest(creativeBean: HBAdCreativeBean, bidPrice: Float, floorPrice: Float): AdRequest {
        return AdRequest.AdRequestBuilder().apply {
            val ads = mutableListOf<AdItem>()
            creativeBean._adAllianceMapping?.thirdMappings?.forEach {
                val thirdPartner = it?.thirdPartner
                val appId = it?.thirdPartnerAppId
                // A partner mapping without a partner name or app id is skipped whole, together
                // with all its units.
                if (thirdPartner.isNullOrEmpty()) {
                    return@forEach
                }
                if (appId.isNullOrEmpty()) {
                    return@forEach
                }
                it?.unitMappings?.forEach each@{ adItem ->
                    val adUnitId = adItem?.thirdPartnerAdUnitId ?: ""
                    if (adUnitId.isNullOrEmpty()) {
                        return@each
                    }
                    ads.add(
                        AdItem.AdItemBuilder()
                        .withBidPrice(bidPrice)
                        .withFloorPrice(floorPrice)
                        .withThirdPartner(thirdPartner)
                        .withAppId(appId)
                        .withType(adItem?.priceType ?: 0)
                        .withRatio(adItem?.targetPrice ?: 0f)
                        .build(adUnitId))
                }
            }
            // Without a config, the builder keeps whatever timeout, width, height and density it
            // already has.
            creativeBean._adAllianceMapping?.config?.also {
                withTimeout(it.timeout)
                withWidth(it.bidFloorStrategy)
                withHeight(it.backupStrategy)
                withDensity(it.bidFloor)
            }
            // An empty list is still sent when no mapping passed the checks.
            withAds(ads)
        }.build()
    }

    /**
     * Builds one item identified by slotId that carries only the bid and floor price; no partner
     * or app id is set.
     */
    private fun buildDefaultRequest(bidPrice: Float, floorPrice: Float, slotId: String): AdRequest {
        return AdRequest.AdRequestBuilder().withAds(
            mutableListOf(
                AdItem.AdItemBuilder()
                    .withBidPrice(bidPrice)
                    .withFloorPrice(floorPrice)
                    .build(slotId)
            )
        ).build()
    }
}
