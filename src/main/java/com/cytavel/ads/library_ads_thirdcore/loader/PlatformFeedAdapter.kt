/*
 * Loads one ActionAd from the single platform plID through the registry's banner adapter. It keeps
 * the successful result for the result property and forwards the platform's lifecycle events to
 * the RewardListener on the UI thread. load caches the source, so init and release act on the same
 * source. These two calls do nothing until a load has found a source. As in the bid adapter, the
 * loading flag is set when a request is sent and cleared on onStart; a load call made in between
 * only replaces the listener.
 */
package com.cytavel.ads.library_ads_thirdcore.loader

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.banner.RewardAdSource
import com.cytavel.ads.library_ads_base.adapter.banner.RewardListener
import com.cytavel.ads.library_ads_base.adapter.banner.RewardLoader
import com.cytavel.ads.library_ads_base.util.runOnUiThread
import com.cytavel.ads.library_ads_base.core.ActionAd
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ExtendedAdCallback
import com.cytavel.ads.library_ads_base.report.AdEventReporter
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry

// 平台内信息流加载 Adapter
class PlatformFeedAdapter(private val activity: Activity, private val plID: String) : RewardLoader {
    /**
     * Calls made from inside the request callback read this field, so a later load that swaps the
     * listener also redirects events from a request that is already running.
     */
    private var callback: RewardListener? = null
    private var loading = false
    private var loader: RewardAdSource? = null
    /**
     * Null until the first onSuccess and never cleared afterwards, so result keeps returning the
     * last loaded ad.
     */
    private var successResult: AdResult<ActionAd>? = null

    override fun init() {
        // loader is null before the first load that finds a platform, so calling init earlier does
        // nothing.
        loader?.prepare()
    }

    override val result: AdResult<ActionAd>?
        get() = successResult

    override fun load(loaderModel: AdRequest, callback: RewardListener) {
        this.callback = callback
        if (loading) {
            return
        }

        // Unlike the bid adapter, this holds a strong reference to the activity and does not check
        // whether it is still alive.
        val loader = this.loader ?: PlatformRegistry.getPlatform(plID)?.getBannerAdapter(activity)

        val hbAdSlot = loaderModel.getFirstAd() ?: return

        // Only the placement id is set here; no extras from the slot are passed on.
        val adRequestInfo = AdRequestInfo.Builder().apply {
            setPlacementId(plID)
        }.build(hbAdSlot)

        if (loader == null) {
            runOnUiThread {
                callback.onAdFailed(-1000, "$plID 不存在!")
                return@runOnUiThread
            }
            return
        } else {
            loading = true
        }

        // Cached so that later loads, init and release all use the same source.
        this.loader = loader
        loader.request(adRequestInfo, object : ExtendedAdCallback<ActionAd> {

            // Each request callback keeps its own copy of the result, so its show and click
            // handlers act on the ad that this request loaded.
            private var result: AdResult<ActionAd>? = null

            override fun onStart() {
                loading = false
            }

            override fun onFailure(code: Int, msg: String) {
                AdEventReporter.reportFailure()
                runOnUiThread {
                    this@PlatformFeedAdapter.callback?.onAdFailed(code, msg)
                    return@runOnUiThread
                }
            }

            override fun onSuccess(successResult: AdResult<ActionAd>) {
                AdEventReporter.reportSuccess()
                this@PlatformFeedAdapter.successResult = successResult
                this.result = successResult
                runOnUiThread {
                    this@PlatformFeedAdapter.callback?.onAdLoaded(successResult)
                    return@runOnUiThread
                }
            }

            override fun onShow() {
                // The loaded ad's adapter is told about the exposure before the listener hears of
                // it; if nothing has loaded yet, result is null and only the listener is notified.
                this.result?.data?.getAdapter()?.onExpose()
                runOnUiThread {
                    this@PlatformFeedAdapter.callback?.onAdShown()
                    return@runOnUiThread
                }
            }

            override fun onClick() {
                this.result?.data?.getAdapter()?.onClose()
                runOnUiThread {
                    this@PlatformFeedAdapter.callback?.onAdClosed()
                    return@runOnUiThread
                }
            }

            override fun onClose() {
                this.result?.data?.getAdapter()?.onClick()
                runOnUiThread {
                    this@PlatformFeedAdapter.callback?.onAdRewarded()
                    return@runOnUiThread
                }
            }

            override fun onReward() {
                runOnUiThread {
                    this@PlatformFeedAdapter.callback?.onAdRequested()
                    return@runOnUiThread
                }
            }
        })
    }

    /**
     * Disposes the cached source but keeps the reference, so a later load or init reuses the
     * disposed source.
     */
    override fun release() {
        loader?.dispose()
    }

}
