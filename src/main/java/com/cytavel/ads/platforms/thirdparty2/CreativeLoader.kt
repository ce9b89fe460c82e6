/*
 * Turns a creative's description into an AdRequest, hands it to a loader that ThirdCoreFacade
 * creates for the creative's partner, and reports the outcome through CreativeCallback. load
 * stores the callback first, so every later notification goes to the callback of the most recent
 * load. The request comes from the alliance mapping when the partner is "AdAlliance" and from a
 * single slot otherwise. On success, LoadCallback keeps the NativeAd and attaches an
 * AdEventForwarder so that its render events reach the same callback. Each notifier wraps the
 * callback in runCatching, so an exception thrown by the callback does not propagate back into the
 * ad SDK.
 */
package com.cytavel.ads.platforms.thirdparty2

import android.app.Activity
import com.cytavel.ads.base.ITracker
import com.cytavel.ads.dataservice.model.HBAdCreativeBean
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.callback.AdInteractionListener
import com.cytavel.ads.library_ads_base.adapter.callback.AdLoader
import com.cytavel.ads.library_ads_base.adapter.callback.AdResultListener
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.NativeAd
import com.cytavel.ads.library_ads_thirdcore.ThirdCoreFacade
import com.cytavel.ads.widget.splash.hotsplash.SplashConfig

/**
 * 负责加载创意广告
 *
 */
internal class CreativeLoader(private val activity: Activity) {

    ///////////////////////////////////////////////////////////////////////////
    // variable
    ///////////////////////////////////////////////////////////////////////////
    private var listener: CreativeCallback? = null
    /**
     * Set in LoadCallback.onAdLoaded and replaced by each later successful load.
     */
    private var adView: NativeAd? = null
    private var tracker: ITracker? = null

    fun setTracker(tracker: ITracker?) {
        this.tracker = tracker
    }

    ///////////////////////////////////////////////////////////////////////////
    // function
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 外部调用，开始加载广告
     *
     * @param creativeBean 创意数据
     * @param creativeCallback 事件回调
     */
    fun load(
        creativeBean: HBAdCreativeBean,
        bidPrice: Float,
        floorPrice: Float,
        bidExpireTime: Long,
        splashSlot: SplashConfig,
        creativeCallback: CreativeCallback
    ) {
        // Assigned before validation so that the empty-partner error below still reaches this
        // callback.
        listener = creativeCallback
        val thirdPartner = creativeBean.thirdPartner
        // A null or empty partner reports code 18 and returns before any adapter is created.
        if (thirdPartner.isNullOrEmpty()) {
            notifyAdError(
                creativeBean,
                18,
                "数据异常 creative.thirdPartner 是空"
            )
            return
        }
        val adLoader: AdLoader = ThirdCoreFacade.createDrawAdapter(activity, thirdPartner)
        val adRequest = createAdapter(creativeBean, bidPrice, floorPrice, bidExpireTime, splashSlot)
        // A null request means buildDirectAdapter has already reported error 18, so the load is
        // skipped without a second callback.
        if (adRequest != null) {
            adLoader.loadAd(adRequest, LoadCallback(creativeBean, this))
        }
    }

    /**
     * 内部函数：构建广告请求对象
     *
     * @param creativeBean 创意数据
     * @return 广告请求对象
     */
    private fun createAdapter(
        creativeBean: HBAdCreativeBean,
        bidPrice: Float,
        floorPrice: Float,
        bidExpireTime: Long,
        splashConfig: SplashConfig
    ): AdRequest? {
        // Only the exact string "AdAlliance" selects the mapping-based builder; any other partner,
        // already known to be non-empty, uses the single-slot path.
        return when (creativeBean.thirdPartner) {
            "AdAlliance" -> buildAdAllianceAdapter(
                creativeBean,
                bidPrice,
                floorPrice,
                bidExpireTime,
                splashConfig
            )

            else -> buildDirectAdapter(
                creativeBean,
                bidPrice,
                floorPrice,
                bidExpireTime,
                splashConfig
            )
        }
    }

    /**
     * 内部函数：构建广告请求对象
     *
     * @param creativeBean 创意数据
     * @return 广告请求对象
     */
    private fun buildAdAllianceAdapter(
        creativeBean: HBAdCreativeBean,
        bidPrice: Float,
        floorPrice: Float,
        bidExpireTime: Long,
        splashConfig: SplashConfig
    ): AdRequest {
        // Builds one AdItem per unit across all mappings. For example, two mappings, the first
        // with a blank app id and the second with three units of which one has an empty ad id,
        // yield 2 items. An empty list is not reported as an error here; the request is still
        // built.
        val builder = AdRequest.AdRequestBuilder()
        val items = mutableListOf<AdItem>()

        val adAllianceMapping = creativeBean._adAllianceMapping
        // This is true only when openScreenType is exactly 1; a missing ext or openScreenConfig
        // yields false.
        val isSupportClick = creativeBean.ext?.openScreenConfig?.openScreenType == 1
        if (adAllianceMapping != null) {
            adAllianceMapping.thirdMappings?.forEach {
                val partner = it?.thirdPartner
                val appId = it?.thirdPartnerAppId
                if (partner.isNullOrEmpty() || appId.isNullOrEmpty()) {
                    // This acts as a continue, so the whole mapping and all of its units are
                    // dropped.
                    return@forEach
                }
                it?.unitMappings?.forEach adUnit@{ item ->
                    val adId = item?.thirdPartnerAdUnitId
                    if (adId.isNullOrEmpty()) {
                        return@adUnit
                    }
                    // A missing priceType or targetPrice defaults to 0 or 0.0f, and autoplay is on
                    // only when splashConfig.type equals 2.
                    val adItem = AdItem.AdItemBuilder()
                        .withExtras(mapOf())
                        .withBidPrice(bidPrice)
                        .withFloorPrice(floorPrice)
                        .withExpireTime(bidExpireTime)
                        .withAppId(appId)
                        .withClickable(isSupportClick)
                        .withThirdPartner(partner)
                        .withType(item?.priceType ?: 0)
                        .withRatio(item?.targetPrice ?: 0.0f)
                        .withAutoPlay(splashConfig.type == 2)
                        .build(adId)
                    items.add(adItem)
                }
            }
        }

        if (adAllianceMapping != null) {
            // Without a config, the builder's own defaults for these settings stay in place.
            adAllianceMapping.config?.let { config ->
                builder
                    .withTimeout(config.timeout)
                    .withWidth(config.bidFloorStrategy)
                    .withHeight(config.backupStrategy)
                    .withDensity(config.bidFloor)
            }
        }
        builder.withAds(items)
        return builder.build()
    }

    /**
     * 内部函数：构建广告请求对象
     *
     * @param creativeBean 创意数据
     * @return 广告请求对象
     */
    private fun buildDirectAdapter(
        creativeBean: HBAdCreativeBean,
        bidPrice: Float,
        floorPrice: Float,
        bidExpireTime: Long,
        splashConfig: SplashConfig
    ): AdRequest? {
        val builder = AdRequest.AdRequestBuilder()
        val items = mutableListOf<AdItem>()

        val isSupportClick = creativeBean.ext?.openScreenConfig?.openScreenType == 1
        // The app id and ad id both come from the outer slot info; if that info is null, both are
        // null.
        val appId = creativeBean._outAdPlInfo?.findSlotAppId()
        val adId = creativeBean._outAdPlInfo?.findSlotAdId()
        // Both ids are required. If either is null or empty, error 18 is reported and null is
        // returned, and load then sends no request.
        if (!appId.isNullOrEmpty() && !adId.isNullOrEmpty()) {
            val adItem = AdItem.AdItemBuilder()
                .withExtras(mapOf())
                .withBidPrice(bidPrice)
                .withFloorPrice(floorPrice)
                .withExpireTime(bidExpireTime)
                .withAppId(appId)
                .withClickable(isSupportClick)
                .withAutoPlay(splashConfig.type == 2)
                .build(adId)
            items.add(adItem)
        } else {
            notifyAdError(creativeBean, 18, "数据异常 appId / adSlotId 不能是空")
            return null
        }
        builder.withAds(items)
        return builder.build()
    }

    ///////////////////////////////////////////////////////////////////////////
    // callbacks
    ///////////////////////////////////////////////////////////////////////////
    private class LoadCallback(
        private val creativeBean: HBAdCreativeBean,
        private val creativeLoader: CreativeLoader
    ) : AdResultListener {
        /**
         * The NativeAd gets its render listener before it is stored and before onAdLoaded is
         * called, so events raised during or after that callback are forwarded. A null extParams
         * clears any earlier tracker params on the creative.
         */
        override fun onAdLoaded(successResult: AdResult<NativeAd>, extParams: Map<String, String>?) {
            creativeBean._extTrackerParams = extParams?.toMutableMap()
            val nativeAd = successResult.data
            nativeAd.setRenderListener(creativeLoader.AdEventForwarder(creativeBean))
            creativeLoader.adView = nativeAd
            creativeLoader.notifyAdLoaded(creativeBean, successResult)
        }

        /**
         * Failure also records the SDK's extra params before forwarding its code and message
         * unchanged.
         */
        override fun onAdFailed(code: Int, msg: String, extParams: Map<String, String>?) {
            creativeBean._extTrackerParams = extParams?.toMutableMap()
            creativeLoader.notifyAdError(creativeBean, code, msg)
        }
    }

    /**
     * 内部类：广告事件转发器
     *
     * @param creativeBean 创意数据
     */
    private inner class AdEventForwarder(private val creativeBean: HBAdCreativeBean) :
        AdInteractionListener {
        override fun onAdClicked() {
            notifyAdClosed(creativeBean)
        }

        /**
         * Each forwarder is bound to the creative it was created for, so its events are reported
         * against that creative even if a later load replaces the listener.
         */
        override fun onAdExposed() {
            notifyAdShown(creativeBean)
        }

        override fun onAdProgress(progress: Int) {
            notifyAdSkipped(creativeBean, progress)
        }

    }

    /**
     * If the callback throws, its stack trace is printed here. A null listener makes this call,
     * like the other notifiers, do nothing.
     */
    private fun notifyAdError(creativeBean: HBAdCreativeBean, code: Int, message: String?) {
        runCatching {
            listener?.onAdError(creativeBean, code, message)
        }.onFailure {
            it.printStackTrace()
        }
    }

    /**
     * Unlike notifyAdError, this notifier and the ones below drop a callback's exception without
     * logging it.
     */
    private fun notifyAdLoaded(creativeBean: HBAdCreativeBean, adResult: AdResult<NativeAd>) {
        runCatching {
            listener?.onAdLoaded(creativeBean, adResult)
        }
    }

    private fun notifyAdShown(creativeBean: HBAdCreativeBean) {
        runCatching {
            listener?.onAdShown(creativeBean)
        }
    }

    private fun notifyAdClosed(creativeBean: HBAdCreativeBean) {
        runCatching {
            listener?.onAdClosed(creativeBean)
        }
    }

    private fun notifyAdSkipped(creativeBean: HBAdCreativeBean, progress: Int) {
        runCatching {
            listener?.onAdSkipped(creativeBean, progress)
        }
    }
}
