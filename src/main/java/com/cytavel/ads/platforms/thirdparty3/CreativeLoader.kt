/*
 * Loads one splash creative through a third-party bid adapter and passes the outcome and later ad
 * events to a CreativeListener. load stores the listener, checks the creative's partner name, gets
 * an adapter from ThirdCoreFacade, builds an AdRequest and binds it. The request is built on one
 * of two paths: AdAlliance takes an aggregated mapping of many slots, and any other partner takes
 * a single direct slot. On success a TrackingListener is attached to the returned ad, so exposures
 * and clicks go to the optional tracker before reaching the listener. The listener, adapter and
 * tracker are fields kept across loads, and the tracker is read when each event fires.
 */
package com.cytavel.ads.platforms.thirdparty3

import android.app.Activity
import com.cytavel.ads.base.ITracker
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HashMapWrapper
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.base.AdBinder
import com.cytavel.ads.library_ads_base.adapter.base.AdCallback
import com.cytavel.ads.library_ads_base.adapter.base.AdEventListener
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.SplashAd
import com.cytavel.ads.library_ads_thirdcore.ThirdCoreFacade
import com.cytavel.ads.platforms.buildThirdPartyParams
import com.cytavel.ads.reporter.ReportPayload

private const val AD_DATA_ERROR = 18
/**
 * A thirdPartner equal to this value takes the aggregated request path; every other non-empty
 * value takes the direct path.
 */
private const val AD_ALLIANCE = "AdAlliance"

class CreativeLoader(private val activity: Activity) {
    /**
     * Replaced on every load, so callbacks from an earlier bind reach whichever listener was set
     * last.
     */
    private var listener: CreativeListener? = null
    private var adapter: AdBinder? = null
    private var tracker: ITracker? = null

    fun setTracker(newTracker: ITracker?) {
        tracker = newTracker
    }

    /**
     * Only releases the adapter; the field keeps the instance, so a later load binds on that same
     * released adapter.
     */
    fun cancel() {
        adapter?.release()
    }

    fun load(
        adSourcesBean: HBAdSourcesBean,
        creativeBean: HBAdCreativeBean,
        listener: CreativeListener? = null
    ) {
        this.listener = listener

        val thirdPartner = creativeBean.thirdPartner ?: ""
        // A missing partner was turned into "" above, so both null and empty stop here with
        // AD_DATA_ERROR before any adapter is created.
        if (thirdPartner.isNullOrEmpty()) {
            dispatchError(creativeBean, AD_DATA_ERROR, "数据异常 creative.thirdPartner 是空")
            return
        }

        val mediaExtra = adSourcesBean._businessExtra?.mediaExtra
        // The adapter is created on the first load only; later loads reuse it even if their
        // thirdPartner differs.
        if (adapter == null) {
            adapter = ThirdCoreFacade.createBidAdapter(activity, thirdPartner)
        }
        // buildRequest has already sent the error to the listener when it returns null, so
        // returning here is enough.
        val request = buildRequest(creativeBean, mediaExtra) ?: return
        adapter?.bind(request, object : AdCallback {
            override fun onAdLoaded(result: AdResult<SplashAd>, params: Map<String, String>?) {
                // Copies the adapter's params onto the bean and replaces any earlier value; null
                // params clear it.
                creativeBean._extTrackerParams = params?.toMutableMap()
                result.data.setListener(TrackingListener(creativeBean))
                dispatchSuccess(creativeBean, result)
            }

            override fun onAdFailed(code: Int, message: String, params: Map<String, String>?) {
                creativeBean._extTrackerParams = params?.toMutableMap()
                dispatchError(creativeBean, code, message)
            }
        })
    }

    private fun dispatchError(creativeBean: HBAdCreativeBean, code: Int, message: String) {
        // Exceptions thrown by the listener are caught and dropped, so they never reach the
        // adapter callback that called this.
        try {
            listener?.onError(creativeBean, code, message)
        } catch (e: Throwable) {}
    }

    private fun dispatchSuccess(creativeBean: HBAdCreativeBean, result: AdResult<SplashAd>) {
        try {
            listener?.onSuccess(creativeBean, result)
        } catch (e: Throwable) {}
    }

    private fun buildRequest(creativeBean: HBAdCreativeBean, hashMapWrapper: HashMapWrapper?): AdRequest? {
        return when (creativeBean.thirdPartner) {
            // 聚合
            AD_ALLIANCE -> buildAdAllianceRequest(creativeBean, hashMapWrapper)
            // 直投
            else -> buildDirectRequest(creativeBean, hashMapWrapper)
        }
    }

    /**
     * 构建一个聚合广告的参数
     *
     * @param creativeBean 广告数据
     * @param mediaExtra   一些媒体的信息
     * @return 聚合的广告请求参数
     */
    private fun buildAdAllianceRequest(creativeBean: HBAdCreativeBean, mediaExtra: HashMapWrapper?): AdRequest? {
        val builder = AdRequest.AdRequestBuilder()
        val adItems: MutableList<AdItem> = ArrayList()
        val adAllianceMapping = creativeBean._adAllianceMapping
        if (adAllianceMapping != null) {
            // Null partners are skipped, as are partners with no appId or partner name. Example:
            // one partner with an empty appId and 3 units, and another with 2 units where one unit
            // has a null id, gives 1 AdItem.
            for (partner in adAllianceMapping.thirdMappings ?: emptyList()) {
                if (partner == null) continue
                val adType = partner.thirdPartner
                val appId = partner.thirdPartnerAppId
                if (appId.isNullOrEmpty()) continue
                if (adType.isNullOrEmpty()) continue
                // A partner with null unitMappings is skipped through the continue in the elvis.
                for (unit in partner.unitMappings ?: continue) {
                    if (unit == null) continue
                    val adSlotId = unit.thirdPartnerAdUnitId
                    if (adSlotId.isNullOrEmpty()) continue
                    // A missing priceType becomes 0 and a missing targetPrice becomes 0F.
                    val priceType = unit.priceType ?: 0
                    adItems.add(
                        AdItem.AdItemBuilder()
                            .withExtras(mediaExtra)
                            .withAppId(appId).withThirdPartner(adType).withType(priceType)
                            .withRatio(unit.targetPrice ?: 0F)
                            .build(adSlotId)
                    )
                }
            }
        }
        // When no usable slot is left, the listener gets AD_DATA_ERROR and no request is built.
        if (adItems.isEmpty()) {
            dispatchError(creativeBean, AD_DATA_ERROR, "数据异常")
            return null
        }
        if (adAllianceMapping != null) {
            // The builder settings are applied only when the mapping has a config; otherwise the
            // builder keeps its defaults.
            adAllianceMapping.config?.apply {
                builder.withTimeout(timeout).withWidth(bidFloorStrategy).withHeight(backupStrategy)
                    .withDensity(bidFloor)
            }
        }
        builder.withAds(adItems)
        return builder.build()
    }


    /**
     * 构造一个直投的媒体广告
     *
     * @param creativeBean 广告数据，其中可以拿到appId,  slotID
     * @param mediaExtra   媒体信息，其中包含媒体自带的一些参数
     * @return 媒体的广告数据
     */
    private fun buildDirectRequest(creativeBean: HBAdCreativeBean, mediaExtra: HashMapWrapper?): AdRequest? {
        val builder = AdRequest.AdRequestBuilder()
        val ads: MutableList<AdItem> = ArrayList()
        // Both ids come from _outAdPlInfo; if either one is null or empty, the request is
        // rejected.
        val appId = creativeBean._outAdPlInfo?.findSlotAppId()
        val adSlotId = creativeBean._outAdPlInfo?.findSlotAdId()
        if (appId.isNullOrEmpty() || adSlotId.isNullOrEmpty()) {
            dispatchError(creativeBean, AD_DATA_ERROR, "数据异常 appId / adSlotId 不能是空")
            return null
        }
        // A direct item sets no partner, price type or ratio, only the appId, the extras and the
        // slot id.
        ads.add(AdItem.AdItemBuilder().withAppId(appId).withExtras(mediaExtra).build(adSlotId))
        builder.withAds(ads)
        return builder.build()
    }

    /**
     * Is an inner class, so it reads the loader's current tracker and listener at the moment each
     * event fires.
     */
    inner class TrackingListener(private val creativeBean: HBAdCreativeBean) :
        AdEventListener {
        override fun onAdShow() {
            // With no tracker, nothing is reported, but the listener is still notified below.
            tracker?.apply {
                val payload = ReportPayload().apply {
                    clickable = false
                    extras = buildThirdPartyParams(creativeBean)
                }
                trackExposure(creativeBean, payload)
            }
            listener?.onExpose(creativeBean)
        }

        override fun onAdComplete() {}

        override fun onAdClick() {
            tracker?.apply {
                val payload = ReportPayload().apply {
                    clickable = false
                    extras = buildThirdPartyParams(creativeBean)
                }
                trackClick(creativeBean, payload)
            }
            listener?.onClick(creativeBean)
        }

        /**
         * A close is only passed on to the listener and is never reported to the tracker.
         */
        override fun onAdClose() {
            listener?.onClose(creativeBean)
        }
    }


}
