/*
 * Loads feed ads through one third-party adapter per creative bean and passes the adapter's
 * callbacks on to one listener per bean, tracking and reporting each event on the way. loadAd
 * creates or reuses the adapter, stores the listener and builds the request. It then registers a
 * callback object that looks up the bean's listener each time an event arrives. awaitAd wraps
 * loadAd in a coroutine that resumes on the first load result. Two concurrent maps keyed by bean
 * hold the adapters and the listeners. The tracker comes from attachTracker, and one reporter is
 * shared across loads. onAdShown releases every adapter and clears both maps, so results and
 * listeners are gone until loadAd runs again.
 */
package com.cytavel.ads.platforms.feed

import android.content.Context
import com.cytavel.ads.base.ITracker
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.banner.RewardListener
import com.cytavel.ads.library_ads_base.adapter.banner.RewardLoader
import com.cytavel.ads.library_ads_base.core.ActionAd
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.ui.ViewUtils
import com.cytavel.ads.library_ads_thirdcore.ThirdCoreFacade
import com.cytavel.ads.platforms.buildThirdPartyParams
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.reporter.five.ReportSession
import com.cytavel.ads.widget.container.PreloadResult
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FeedAdLoader(private val context: Context) : FeedAdService {

    /**
     * Set by attachTracker and cleared by onAdShown; every tracking call uses ?., so events before
     * attachment or after a release go untracked.
     */
    private var tracker: ITracker? = null
    private var reporter: ReportSession? = null

    /**
     * An adapter is stored only after its load call has been made, so getAdResult finds nothing
     * for a bean before that.
     */
    private val loaders by lazy {
        ConcurrentHashMap<HBAdCreativeBean, RewardLoader>()
    }

    /**
     * Adapter callbacks read this map when the event fires, so a later registerListener or loadAd
     * for the same bean redirects events of a load already running.
     */
    private val listeners by lazy {
        ConcurrentHashMap<HBAdCreativeBean, AdListener>()
    }

    /**
     * Calls init on every stored adapter; does nothing if no load has run since the last
     * onAdShown.
     */
    override fun onAdRequested() {
        loaders.entries.forEach {
            it.value.init()
        }
    }

    override fun attachTracker(tracker: ITracker?) {
        this.tracker = tracker
    }

    /**
     * Drops the tracker, releases each adapter, then empties both maps, so later adapter callbacks
     * find no listener and getAdResult returns null.
     */
    override fun onAdShown() {
        tracker = null
        loaders.entries.forEach {
            AdLog.b("feed ${it.key.thirdPartner} release...")
            it.value.release()
        }
        loaders.clear()
        listeners.clear()
    }

    override suspend fun awaitAd(bean: HBAdCreativeBean?, width: Float, height: Float, slotId: String): PreloadResult {
        // loadAd never calls the listener without a bean or a host Activity, so fail here instead.
        if (bean == null || ViewUtils.findActivity(context) == null) {
            return PreloadResult(13, "no bean or host activity thirdPartner: ${bean?.thirdPartner}")
        }
        return suspendCoroutine { continuation ->
            // Only the first load result resumes the coroutine
            var isResumed = false
            // Going through loadAd means this listener replaces any listener already registered
            // for the bean; the events other than load and failure are ignored here.
            loadAd(bean, width, height, slotId, object : AdListener {
                override fun onAdLoaded(creativeBean: HBAdCreativeBean, result: AdResult<ActionAd>) {
                    try {
                        // Resuming a second time would throw IllegalStateException; the flag and
                        // the catch keep repeated or late callbacks from breaking the caller.
                        if (!isResumed) {
                            continuation.resume(PreloadResult.success())
                        }
                        isResumed = true
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                override fun onAdFailed(creativeBean: HBAdCreativeBean, code: Int, msg: String) {
                    try {
                        if (!isResumed) {
                            // Example: code 3 with msg "timeout" resumes with PreloadResult 13 and
                            // the text "code: 3 msg: timeout thirdPartner: X", where X is the
                            // bean's thirdPartner.
                            continuation.resume(PreloadResult(13, "code: $code msg: $msg thirdPartner: ${bean?.thirdPartner}"))
                        }
                        isResumed = true
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }

                override fun onAdClosed(creativeBean: HBAdCreativeBean) {
                }

                override fun onAdRenderSuccess(creativeBean: HBAdCreativeBean) {
                }

                override fun onAdClick(creativeBean: HBAdCreativeBean) {
                }

                override fun onAdShown(creativeBean: HBAdCreativeBean) {
                }

            })
        }
    }

    override fun getAdResult(bean: HBAdCreativeBean?): AdResult<ActionAd>? {
        if (bean == null) return null
        // Null until loadAd has stored an adapter for this bean, and null again once onAdShown
        // clears the map.
        return loaders[bean]?.result
    }

    override fun registerListener(bean: HBAdCreativeBean?, listener: AdListener) {
        if (bean == null) return
        // Replaces any earlier listener for the bean, including one set by loadAd or awaitAd; a
        // null bean is ignored.
        listeners[bean] = listener
    }

    /**
     * A null bean, or a context with no Activity behind it, returns before any callback fires;
     * awaitAd checks both itself so its caller is not left suspended.
     */
    override fun loadAd(bean: HBAdCreativeBean?, width: Float, height: Float, slotId: String, listener: AdListener) {
        if (bean == null) return
        AdLog.b("加载广告：width=$width height=$height adID: $slotId")
        val activity = ViewUtils.findActivity(context) ?: return
        // Reuses the bean's stored adapter if there is one; otherwise creates one for its
        // thirdPartner, passing an empty name when that is null.
        val adapter = loaders[bean] ?: ThirdCoreFacade.createFeedAdapter(activity, bean.thirdPartner ?: "")
        val registerListener = listener
        listeners[bean] = registerListener

        var reporter = reporter
        // Uses the bean's id and adUnitId only when no reporter exists yet, with empty strings for
        // nulls.
        reporter = reporter ?: ReportSession(bean.id ?: "", bean.adUnitId ?: "")
        this.reporter = reporter
        reporter.reportLoad()

        adapter.load(buildRequest(bean, width, height, slotId), object : RewardListener {
            // The adapter's onAdRequested is passed on to the listener as onAdRenderSuccess.
            override fun onAdRequested() {
                AdLog.b("feed onAdRenderSuccess")
                listeners[bean]?.onAdRenderSuccess(bean)
            }

            override fun onAdFailed(code: Int, msg: String, extTrackerParams: Map<String, String>?) {
                AdLog.b("feed onAdFailed[$code, $msg]")
                // Stores a mutable copy of the extra tracker params on the bean, or null when none
                // came, overwriting the value from any earlier load.
                bean._extTrackerParams = extTrackerParams?.toMutableMap()
                val apiName = bean.thirdPartner
                val payload = ReportPayload().apply {
                    this.extras = buildThirdPartyParams(bean)
                }
                // A failure is tracked with event code 13, the same code awaitAd puts in its
                // failed PreloadResult.
                tracker?.trackEvent(bean, 13, "code: $code msg: $msg thirdPartner: $apiName", payload)
                listeners[bean]?.onAdFailed(bean, code, msg)
                this@FeedAdLoader.reporter?.reportFailure(bean, code, msg)
            }

            override fun onAdLoaded(
                result: AdResult<ActionAd>,
                extTrackerParams: Map<String, String>?
            ) {
                AdLog.b("feed onAdLoaded")
                bean._extTrackerParams = extTrackerParams?.toMutableMap()
                listeners[bean]?.onAdLoaded(bean, result)
                this@FeedAdLoader.reporter?.reportSuccess(bean)
            }

            override fun onAdShown() {
                AdLog.b("feed onAdShown")
                tracker?.trackExposure(bean, ReportPayload().apply {
                    this.extras = buildThirdPartyParams(bean)
                })
                listeners[bean]?.onAdShown(bean)
            }

            override fun onAdClosed() {
                AdLog.b("feed onAdClosed")
                // A close is tracked as a conversion with exposed set to true.
                tracker?.trackConversion(bean, ReportPayload().apply {
                    this.extras = buildThirdPartyParams(bean)
                    this.exposed = true
                })
                listeners[bean]?.onAdClosed(bean)
            }

            // The adapter's onAdRewarded is passed on to the listener as onAdClick and tracked as
            // a click with clickable set to false.
            override fun onAdRewarded() {
                AdLog.b("feed onAdClick")
                tracker?.trackClick(bean, ReportPayload().apply {
                    this.clickable = false
                    this.extras = buildThirdPartyParams(bean)
                })
                listeners[bean]?.onAdClick(bean)
            }

        })
        // Writing the adapter back keeps a newly created one so that onAdShown can release it; a
        // reused adapter is stored unchanged.
        loaders[bean] = adapter
    }

    private fun buildRequest(bean: HBAdCreativeBean, width: Float, height: Float, slotId: String): AdRequest {
        // Only the exact partner name "AdAlliance" gets the multi-item request; every other bean
        // gets a single item for slotId.
        if (bean.thirdPartner == "AdAlliance") {
            return buildAllianceRequest(bean, width, height)
        }
        return buildDefaultRequest(width, height, slotId)
    }

    private fun buildAllianceRequest(bean: HBAdCreativeBean, width: Float, height: Float): AdRequest {
        val builder = AdRequest.AdRequestBuilder()
        val adItems = arrayListOf<AdItem>()
        // With no alliance mapping, the request carries an empty item list and no config.
        bean._adAllianceMapping?.let { mapping ->
            mapping.thirdMappings?.forEach { third ->
                val partnerName = third?.thirdPartner
                val appId = third?.thirdPartnerAppId
                // Partners without a name or app id are skipped, and so are units without an id;
                // for example, one partner with unit ids A, empty and B yields two items.
                if (partnerName.isNullOrEmpty() || appId.isNullOrEmpty()) return@forEach
                third.unitMappings?.forEach { unitMapping ->
                    val unitId = unitMapping?.thirdPartnerAdUnitId
                    if (unitId.isNullOrEmpty()) return@forEach
                    // Each item takes width as bid price and height as floor price, with priceType
                    // defaulting to 0 and targetPrice to 0f.
                    adItems.add(AdItem.AdItemBuilder()
                        .withBidPrice(width)
                        .withFloorPrice(height)
                        .withThirdPartner(partnerName)
                        .withAppId(appId)
                        .withType(unitMapping.priceType ?: 0)
                        .withRatio(unitMapping.targetPrice ?: 0f)
                        .build(unitId))
                }
            }
            // When a config exists, its values are copied into the request's timeout, width,
            // height and density.
            mapping.config?.apply {
                builder.withTimeout(this.timeout)
                    .withWidth(this.bidFloorStrategy)
                    .withHeight(this.backupStrategy)
                    .withDensity(this.bidFloor)
            }
        }
        builder.withAds(adItems)
        return builder.build()
    }

    private fun buildDefaultRequest(width: Float, height: Float, slotId: String): AdRequest {
        val builder = AdRequest.AdRequestBuilder()
        builder.withAds(arrayListOf<AdItem>().apply {
            // A single item keyed by slotId, with width as bid price and height as floor price.
            add(AdItem.AdItemBuilder().withBidPrice(width).withFloorPrice(height).build(slotId))
        })
        return builder.build()
    }

}
