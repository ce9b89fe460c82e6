/*
 * Loads ads for one placement through a platform adapter found by the placement id, keeps the
 * latest successful result and passes success or failure to a FeedListener on the main thread. The
 * adapter found on the first load is cached, and later loads, init and release all use it. The
 * loading flag blocks a second request only until the adapter reports onStart. release disposes
 * the adapter and releases the renderer of each loaded ad on the main thread.
 */
package com.cytavel.ads.library_ads_thirdcore.activityads

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.reward.FeedAdSource
import com.cytavel.ads.library_ads_base.adapter.reward.FeedListener
import com.cytavel.ads.library_ads_base.adapter.reward.FeedLoader
import com.cytavel.ads.library_ads_base.util.ThreadUtils
import com.cytavel.ads.library_ads_base.core.AdCallback
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.ads.library_ads_base.report.AdEventReporter
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry

class SplashAdLoader(private val activity: Activity, private val plID: String): FeedLoader {
    private var adapter: FeedAdSource? = null
    private var loading = false
    private var successResult: AdResult<List<ListenedAd>>? = null
    private var callback: FeedListener? = null

    override fun init() {
        adapter?.prepare()
    }

    override val result: AdResult<List<ListenedAd>>?
        get() = successResult

    override fun load(loaderModel: AdRequest, callback: FeedListener) {
        // Stored before the loading check, so a call made while a request is pending still
        // replaces the listener that receives its results.
        this.callback = callback
        if (loading) {
            return
        }
        // Returns without calling any listener method when the request has no first ad.
        val slot = loaderModel.getFirstAd() ?: return
        val info = AdRequestInfo.Builder().setPlacementId(plID).build(slot)
        // Reuses the cached adapter; otherwise asks the registry for the platform registered under
        // plID.
        val currentAdapter = adapter ?: PlatformRegistry.getPlatform(plID)?.getRewardAdapter(activity)
        if (currentAdapter == null) {
            ThreadUtils.runOnMain {
                this.callback?.onAdFailed(-1000, "$plID 不存在!")
            }
            return
        }
        adapter = currentAdapter
        // Set only after an adapter exists, so a missing platform never leaves the loader stuck in
        // the loading state.
        loading = true
        currentAdapter.request(info, object : AdCallback<List<ListenedAd>> {
            private var lastResult: AdResult<List<ListenedAd>>? = null
            override fun onStart() {
                loading = false
            }

            override fun onSuccess(successResult: AdResult<List<ListenedAd>>) {
                // Kept for the result property and for release, which walks this data to release
                // each ad's renderer.
                this@SplashAdLoader.successResult = successResult
                this.lastResult = successResult
                AdEventReporter.reportSuccess()
                ThreadUtils.runOnMain { this@SplashAdLoader.callback?.onAdLoaded(successResult) }
            }

            override fun onFailure(code: Int, msg: String) {
                AdEventReporter.reportFailure()
                ThreadUtils.runOnMain { this@SplashAdLoader.callback?.onAdFailed(code, msg) }
            }

            override fun onShow() {}
            override fun onClick() {}
            override fun onClose() {}
        })
    }

    override fun release() {
        ThreadUtils.runOnMain {
            adapter?.dispose()
            successResult?.data?.forEach {
                it.getRenderer()?.release()
            }
        }
    }
}
