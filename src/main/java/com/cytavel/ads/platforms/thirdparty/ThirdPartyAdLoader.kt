/*
 * Loads a third-party ad for one creative through ThirdCoreFacade and passes each of its events on
 * to one CreativeListener. load stores the listener, adds ids to the media extra map, builds an
 * AdRequest from either the alliance mapping or a single direct slot, and binds it. A loaded ad is
 * kept for show, and its events arrive through InteractionListener, which tracks them before
 * notifying. On failure, load can switch to the RewardFallbackAdManager page, and show plays that
 * page when it is ready. failPage has to be assigned before load, or nothing is timed or recorded
 * and no fallback page is used.
 */
package com.cytavel.ads.platforms.thirdparty

import android.app.Activity
import android.os.Bundle
import com.cytavel.ads.base.ITracker
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.dataservice.model.HashMapWrapper
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdItem.AdItemBuilder
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.AdRequest.AdRequestBuilder
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardCallback
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardEventListener
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.InterstitialAd
import com.cytavel.ads.library_ads_thirdcore.ThirdCoreFacade
import com.cytavel.ads.platforms.buildThirdPartyParams
import com.cytavel.ads.reporter.ExposureReporter
import com.cytavel.ads.reporter.ReportPayload
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.util.AppHelper
import com.cytavel.ads.widget.rewardad.failpage.RewardFallbackAdManager
import com.cytavel.dbbundle.repository.RepositoryHolder

/**
 * The constructor activity is the one passed to adapter creation and to fallback loading; show
 * takes its own activity.
 */
class ThirdPartyAdLoader(private val activity: Activity) {

    /**
     * Read only by InteractionListener on show and click; while it is null, those events are not
     * tracked but are still forwarded.
     */
    private var tracker: ITracker? = null

    /**
     * Assigned from outside; every use goes through a safe call, so a null value turns off timing,
     * error recording and the fallback page.
     */
    var failPage: RewardFallbackAdManager? = null
    /**
     * Holds the ad from the most recent successful load; show plays it when the fallback page is
     * not ready.
     */
    private var fallbackAd: InterstitialAd? = null

    /**
     * Replaced on every load, and every notify helper reads this field, so an earlier ad's events
     * reach whichever listener was passed last.
     */
    private var listener: CreativeListener? = null

    fun setTracker(tracker: ITracker?) {
        this.tracker = tracker
    }

    /**
     * Like every notify helper below, this swallows any Throwable from the listener, so a listener
     * that throws cannot break the partner SDK's callback chain.
     */
    private fun notifyAdSuccess(creativeBean: HBAdCreativeBean) {
        try {
            listener?.onAdSuccess(creativeBean)
        } catch (ignore: Throwable) {
        }
    }

    private fun notifyAdFailure(creativeBean: HBAdCreativeBean, errorCode: Int, message: String) {
        try {
            listener?.onAdFailure(creativeBean, errorCode, message)
        } catch (ignore: Throwable) {
        }
    }

    private fun notifyAdPrepared(creativeBean: HBAdCreativeBean) {
        try {
            listener?.onAdPrepared(creativeBean)
        } catch (ignore: Throwable) {
        }
    }

    private fun notifyAdSkipped(creativeBean: HBAdCreativeBean) {
        try {
            listener?.onAdSkipped(creativeBean)
        } catch (ignore: Throwable) {
        }
    }

    private fun notifyAdClicked(creativeBean: HBAdCreativeBean) {
        try {
            listener?.onAdClicked(creativeBean)
        } catch (ignore: Throwable) {
        }
    }

    private fun notifyAdShown(creativeBean: HBAdCreativeBean) {
        try {
            listener?.onAdShown(creativeBean)
        } catch (ignore: Throwable) {
        }
    }

    private fun notifyFailPageResult(creativeBean: HBAdCreativeBean, isSuccess: Boolean, extra: Bundle) {
        try {
            listener?.onFailPageResult(creativeBean, isSuccess, extra)
        } catch (ignore: Throwable) {
        }
    }

    private fun notifyAdClosed(creativeBean: HBAdCreativeBean) {
        try {
            listener?.onAdClosed(creativeBean)
        } catch (ignore: Throwable) {
        }
    }

    /**
     * A loadType of 1 turns off the fallback page on failure; the default 0, like any other value,
     * allows it.
     */
    fun load(adSourcesBean: HBAdSourcesBean, creativeBean: HBAdCreativeBean, listener: CreativeListener, loadType: Int = 0) {
        this.listener = listener
        val thirdPartner = creativeBean.thirdPartner
        if (thirdPartner.isNullOrEmpty()) {
            // A blank partner is reported as code 18 before any adapter is created, so no request
            // is sent.
            notifyAdFailure(creativeBean, 18, "数据异常 creative.thirdPartner 是空")
            return
        }
        val binder = ThirdCoreFacade.createSplashAdapter(activity, thirdPartner)
        // The start time is recorded before the request is built and bound, so the failPage timing
        // covers the whole load.
        failPage?.recordStartTime()
        var mediaExtra: HashMapWrapper? = adSourcesBean._businessExtra?.mediaExtra
        // Filled on the caller's thread before buildAdapter reads mediaExtra below, so the request
        // carries these ids, also in a newly created map.
        run {
            val creativeId = creativeBean.id ?: ""
            val auctionId = adSourcesBean.traceId ?: ""
            val userNewId = RepositoryHolder.getInstance().userRepository.getUserNewId()
            val sspImpid = adSourcesBean.impid ?: ""
            // When the sources carry no media extra, a new map is created here and written back,
            // so buildAdapter below reads the same instance.
            val extra = mediaExtra ?: HashMapWrapper().also { mediaExtra = it }
            extra.put("creativeId", creativeId)
            extra.put("auctionId", auctionId)
            extra.put("userNewId", userNewId)
            extra.put("impId", sspImpid)
        }
        // A null request means buildDirectAdapter has already reported code 18, so load returns
        // without binding.
        val request = buildAdapter(creativeBean, mediaExtra) ?: return
        binder.bind(request, object : AdRewardCallback {
            override fun onAdReady() {
                notifyAdPrepared(creativeBean)
            }

            override fun onAdLoaded(successResult: AdResult<InterstitialAd>, extTrackerParams: Map<String, String>?) {
                // A null map clears any tracker params left on the bean by an earlier callback.
                creativeBean._extTrackerParams = extTrackerParams?.toMutableMap()
                val ad = successResult.data
                // The interaction listener is attached before success is reported, so show and
                // click events raised after the caller reacts are tracked.
                ad.setListener(InteractionListener(adSourcesBean, creativeBean))
                failPage?.reportResult(adSourcesBean.impid)
                fallbackAd = ad
                notifyAdSuccess(creativeBean)
            }

            override fun onAdFailed(errorCode: Int, msg: String, extTrackerParams: Map<String, String>?) {
                creativeBean._extTrackerParams = extTrackerParams?.toMutableMap()
                failPage?.recordError(adSourcesBean.impid, errorCode, msg)
                // For example, with loadType 0 and a failPage that has sources, the fallback page
                // starts loading, and its outcome reaches the listener in place of this error.
                if (loadType != 1) {
                    if (failPage?.hasAdSources() == true) {
                        showFailPage(creativeBean)
                        return
                    }
                }
                // Reached when there is no fallback: the accumulated extra message is reported,
                // then the original error code and message go to the listener.
                failPage?.run { reporter?.reportExtraMessage(extraMessage.toString()) }
                notifyAdFailure(creativeBean, errorCode, msg)
            }
        })
    }

    /**
     * An activity that is not valid makes this a no-op.
     */
    fun show(activity: Activity) {
        if (!AppHelper.isActivityValid(activity)) {
            return
        }
        // A ready fallback page takes priority over the stored ad.
        if (failPage?.isReadyToShow() == true) {
            failPage?.showFailPage(activity)
        } else {
            fallbackAd?.show(activity)
        }
    }

    /**
     * The listener sees a fallback success as onAdSuccess, so only onFailPageResult separates a
     * fallback from a normal load.
     */
    private fun showFailPage(creativeBean: HBAdCreativeBean) {
        failPage?.startLoading(activity, object : RewardFallbackAdManager.FallbackListener {
            override fun onFallbackSuccess() = notifyAdSuccess(creativeBean)
            override fun onFallbackFailed(errorCode: Int, message: String) = notifyAdFailure(creativeBean, errorCode, message)
            override fun onFallbackResult(isSucceed: Boolean, extra: Bundle) = notifyFailPageResult(creativeBean, isSucceed, extra)
            // Dismissal of the fallback page is reported through onAdClosed, as onAdClose is below.
            override fun onFallbackDismiss() = notifyAdClosed(creativeBean)
        })
    }

    private fun buildAdapter(creativeBean: HBAdCreativeBean, mediaExtra: HashMapWrapper?): AdRequest? {
        // The partner name has to match "AdAlliance" exactly; every other partner goes through the
        // direct slot path.
        return if (creativeBean.thirdPartner == "AdAlliance") {
            buildAllianceAdapter(creativeBean, mediaExtra)
        } else {
            buildDirectAdapter(creativeBean, mediaExtra)
        }
    }

    /**
     * Builds one AdItem per non-empty unit id under each partner that has both a name and an app
     * id; for example, two partners with two units each, one of them with an empty id, give three
     * items.
     */
    private fun buildAllianceAdapter(creativeBean: HBAdCreativeBean, mediaExtra: HashMapWrapper?): AdRequest {
        val builder = AdRequestBuilder()
        val items = mutableListOf<AdItem>()
        val mapping = creativeBean._adAllianceMapping
        mapping?.thirdMappings?.forEach { thirdMapping ->
            val tp = thirdMapping?.thirdPartner
            val appId = thirdMapping?.thirdPartnerAppId
            if (tp.isNullOrEmpty() || appId.isNullOrEmpty()) return@forEach
            // appId and adUnitId are overwritten in the same map for each entry, so after the
            // loops the map holds the values from the last item added.
            mediaExtra?.put("appId", appId)
            thirdMapping?.unitMappings?.forEach { unitMapping ->
                val slotId = unitMapping?.thirdPartnerAdUnitId
                if (slotId.isNullOrEmpty()) return@forEach
                mediaExtra?.put("adUnitId", slotId)
                items.add(
                    AdItemBuilder()
                        .withExtras(mediaExtra)
                        .withThirdPartner(tp)
                        .withType(unitMapping?.priceType ?: 0)
                        .withAppId(appId)
                        .withRatio(unitMapping?.targetPrice ?: 0F)
                        .build(slotId)
                )
            }
        }
        mapping?.config?.run {
            builder.withTimeout(timeout)
                .withWidth(bidFloorStrategy)
                .withHeight(backupStrategy)
                .withDensity(bidFloor)
        }
        // A mapping with no usable units still produces a request, just one with an empty item
        // list.
        builder.withAds(items)
        return builder.build()
    }

    private fun buildDirectAdapter(creativeBean: HBAdCreativeBean, mediaExtra: HashMapWrapper?): AdRequest? {
        // load has already rejected a null or empty partner, so in practice this only narrows the
        // type.
        val tp = creativeBean.thirdPartner ?: return null
        val builder = AdRequestBuilder()
        val items = mutableListOf<AdItem>()
        val appId = creativeBean._outAdPlInfo?.findSlotAppId()
        val slotId = creativeBean._outAdPlInfo?.findSlotAdId()
        if (appId.isNullOrEmpty() || slotId.isNullOrEmpty()) {
            notifyAdFailure(creativeBean, 18, "数据异常 appId / adSlotId 不能是空")
            return null
        }
        // Written into the shared map after the ids from load, so the request carries both sets of
        // keys.
        mediaExtra?.put("appId", appId)
        mediaExtra?.put("adUnitId", slotId)
        items.add(
            AdItemBuilder()
                .withExtras(mediaExtra)
                .withThirdPartner(tp)
                .build(slotId)
        )
        builder.withAds(items)
        return builder.build()
    }

    /**
     * One instance per loaded ad, capturing that load's beans, so its events report the creative
     * that produced them.
     */
    inner class InteractionListener(private val adSourcesBean: HBAdSourcesBean, private val creativeBean: HBAdCreativeBean) : AdRewardEventListener {

        /**
         * Exposure is tracked as not clickable, then forwarded to the listener as onAdShown.
         */
        override fun onAdShow() {
            tracker?.trackExposure(creativeBean, ReportPayload().apply {
                this.clickable = false
                this.extras = buildThirdPartyParams(creativeBean)
            })
            notifyAdShown(creativeBean)
        }

        /**
         * A click reports with type 0, tracks through trackClick and reaches the listener as
         * onAdClicked.
         */
        override fun onAdClick() {
            val extra = buildThirdPartyParams(creativeBean)
            ExposureReporter.reportTracking(adSourcesBean, 0, extra)
            tracker?.trackClick(creativeBean, ReportPayload().apply {
                this.extras = extra
            })
            notifyAdClicked(creativeBean)
        }

        /**
         * Closing the ad and dismissing the fallback page both reach the listener as onAdClosed.
         */
        override fun onAdClose() {
            notifyAdClosed(creativeBean)
        }

        /**
         * The reward result is forwarded through onFailPageResult, the same callback the fallback
         * page uses for its result.
         */
        override fun onReward(result: Boolean, extras: Bundle) {
            notifyFailPageResult(creativeBean, result, extras)
        }

        /**
         * imp_id is added to the partner params, falling back to an empty string, before the skip
         * event is tracked; the end of play reaches the listener as onAdSkipped.
         */
        override fun onAdComplete() {
            // A new partner params map is built here, so adding imp_id does not change the maps
            // used for exposure or click tracking.
            buildThirdPartyParams(creativeBean).let { extra ->
                extra["imp_id"] = adSourcesBean.impid ?: ""
                AdsManager.instance.getEventTracker()?.addAdViewClickEvent("app_home_new", "market_others_admaster_skip", extra)
            }
            notifyAdSkipped(creativeBean)
        }

    }

}
