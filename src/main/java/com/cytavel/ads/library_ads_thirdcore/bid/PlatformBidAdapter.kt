/*
 * Loads one interstitial ad from the single platform plID, with no bidding between partners. bind
 * checks that the activity is still alive, then reuses the cached requester or fetches one from
 * PlatformRegistry. It builds the request from the first ad of the AdRequest and sends it. Success
 * or failure is reported to AdEventReporter and passed to the latest callback on the UI thread.
 * The loading flag is set when a request is sent and cleared when that request's onStart fires.
 */
package com.cytavel.ads.library_ads_thirdcore.bid

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.base.AdBinder
import com.cytavel.ads.library_ads_base.adapter.base.AdCallback
import com.cytavel.ads.library_ads_base.adapter.base.AdRequester
import com.cytavel.ads.library_ads_base.util.runOnUiThread
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.LoadCallback
import com.cytavel.ads.library_ads_base.core.SplashAd
import com.cytavel.ads.library_ads_base.report.AdEventReporter
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry
import java.lang.ref.WeakReference

// 平台内竞价
class PlatformBidAdapter(activity: Activity, private val plID: String) : AdBinder {
    private var loader: AdRequester? = null
    private var loading = false
    private var callback: AdCallback? = null
    /**
     * A weak reference, so this adapter does not keep the activity alive; once the activity has
     * been collected, bind fails with -1002.
     */
    private val activityRef: WeakReference<Activity> = WeakReference(activity)

    override fun bind(
        loaderModel: AdRequest,
        callback: AdCallback
    ) {
        // The callback is replaced even while a request is loading, so a repeated bind sends the
        // pending result to the newest caller instead of starting a second request.
        this.callback = callback
        if (loading) {
            return
        }

        val activity = activityRef.get()
        if (activity == null) {
            runOnUiThread { this@PlatformBidAdapter.callback?.onAdFailed(-1002, "activity 无效") }
            return
        }

        // After the first successful lookup, the requester is kept in loader and reused by every
        // later bind.
        val loader = this.loader
            ?: PlatformRegistry.getPlatform(plID)?.getInterstitialAdapter(activity)

        val hbAdSlot = loaderModel.getFirstAd() ?: return

        val adRequestInfo = AdRequestInfo.Builder().apply {
            setExtras(hbAdSlot.extras)
            setPlacementId(plID)
        }.build(hbAdSlot)

        if (loader == null) {
            runOnUiThread {
                this@PlatformBidAdapter.callback?.onAdFailed(-1000, "$plID 不存在!")
                return@runOnUiThread
            }
            return
        } else {
            this.loader = loader
            // Set before request is called, and cleared only in onStart, so binds that arrive
            // before onStart only swap the callback.
            loading = true
        }

        loader.request(adRequestInfo, object : LoadCallback<SplashAd> {
            override fun onStart() {
                loading = false
            }

            override fun onFailure(code: Int, msg: String) {
                AdEventReporter.reportFailure()
                runOnUiThread {
                    this@PlatformBidAdapter.callback?.onAdFailed(code, msg)
                    return@runOnUiThread
                }
            }

            override fun onSuccess(successResult: AdResult<SplashAd>) {
                AdEventReporter.reportSuccess()
                runOnUiThread {
                    this@PlatformBidAdapter.callback?.onAdLoaded(successResult)
                    return@runOnUiThread
                }
            }
        })
    }

    /**
     * Cancels the cached requester, which stays in loader afterwards.
     */
    override fun release() {
        loader?.cancel()
    }
}
