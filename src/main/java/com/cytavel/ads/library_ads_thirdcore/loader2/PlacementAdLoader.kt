/*
 * Loads an ad from a single named platform, with no bidding. The activity is held weakly, and the
 * platform adapter is cached after the first lookup so later binds reuse it. A loading flag makes
 * bind return early while a request is in flight. Outcomes are reported to the analytics reporter
 * and forwarded to the newest bound callback on the main thread.
 */
package com.cytavel.ads.library_ads_thirdcore.loader2

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardBinder
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardCallback
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardRequester
import com.cytavel.ads.library_ads_base.util.ThreadUtils
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ExposureCallback
import com.cytavel.ads.library_ads_base.core.InterstitialAd
import com.cytavel.ads.library_ads_base.report.AdEventReporter
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry
import java.lang.ref.WeakReference

internal class PlacementAdLoader(
    activity : Activity,
    private val plID : String
) : AdRewardBinder {

    private val activityRef = WeakReference(activity)
    private var callback : AdRewardCallback? = null
    private var loadedAd : AdRewardRequester? = null
    private var loading = false

    override fun bind(loaderAdapter: AdRequest, callback: AdRewardCallback) {
        // The callback is replaced even when bind returns early because of loading. The in-flight
        // request reads this callback at delivery time, so its result goes to the latest caller.
        this.callback = callback

        if (loading) return

        val activity = activityRef.get()
        if (activity == null) {
            ThreadUtils.runOnMain {
                this.callback?.onAdFailed(-1002, "activity 无效")
            }
            return
        }

        // With no first ad item, bind returns without any callback and leaves loading unchanged.
        val item = loaderAdapter.getFirstAd() ?: return
        // Once an adapter is cached, plID is not looked up again.
        val enumAd = loadedAd ?: PlatformRegistry.getPlatform(plID)?.getFeedAdapter(activity)

        val info = AdRequestInfo.Builder().apply {
            setExtras(item.extras)
            setPlacementId(plID)
        }.build(item)

        if (enumAd == null) {
            ThreadUtils.runOnMain {
                this.callback?.onAdFailed(-1000, "$plID 不存在!")
            }
            return
        }

        loadedAd = enumAd
        // loading is cleared only in onStart, not on failure or success. Until the adapter calls
        // onStart, every later bind just swaps the callback and returns.
        loading = true

        enumAd.request(info, object : ExposureCallback<InterstitialAd> {
            override fun onStart() {
                loading = false
            }
            override fun onFailure(code: Int, msg: String) {
                AdEventReporter.reportFailure()
                ThreadUtils.runOnMain {
                    this@PlacementAdLoader.callback?.onAdFailed(code, msg)
                }
            }
            // Unlike the bidding loader, close is forwarded as onAdReady right away, with no wait
            // for a dismiss.
            override fun onClose() {
                ThreadUtils.runOnMain {
                    this@PlacementAdLoader.callback?.onAdReady()
                }
            }

            override fun onSuccess(successResult: AdResult<InterstitialAd>) {
                AdEventReporter.reportSuccess()
                ThreadUtils.runOnMain {
                    this@PlacementAdLoader.callback?.onAdLoaded(successResult)
                }
            }
        })
    }
}
