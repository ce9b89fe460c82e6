/*
 * Runs one bidding round across several partners for an interstitial ad and reports either the
 * counter's winner or a failure to the bound callback. bind stores the callback and hands the
 * request to start. loadItem handles one slot: it fetches that partner's interstitial requester
 * from PlatformRegistry, adds a BidCandidate to the shared counter, and records the answer unless
 * timedOut is set. onReady and onEmpty send the outcome, with the counter's bidding info, on the
 * UI thread. release cancels only the winner's requester.
 */
package com.cytavel.ads.library_ads_thirdcore.bid

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.base.AdBinder
import com.cytavel.ads.library_ads_base.adapter.base.AdCallback
import com.cytavel.ads.library_ads_base.adapter.base.AdRequester
import com.cytavel.ads.library_ads_base.util.runOnUiThread
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.LoadCallback
import com.cytavel.ads.library_ads_base.core.SplashAd
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry
import com.cytavel.ads.library_ads_thirdcore.base.BaseTimedLoader

// 联盟竞价
class AllianceBidAdapter(activity: Activity) : BaseTimedLoader(activity),
    AdBinder {

    /**
     * Stays null until bind is called, so any outcome reached before then is not delivered to
     * anyone.
     */
    private var callback: AdCallback? = null

    override fun bind(loaderModel: AdRequest, callback: AdCallback) {
        this.callback = callback
        // The callback is stored before start so it is already in place when the round reports its
        // result.
        start(loaderModel)
    }

    /**
     * A partner with no registered platform is skipped without adding a candidate, so it never
     * counts toward the result; it is counted done at once so the round does not wait for it.
     */
    override fun loadItem(hbAdSlot: AdItem) {
        val adLoader =
            PlatformRegistry.getPlatform(hbAdSlot.thirdPartner)?.getInterstitialAdapter(activity)
                ?: return onItemDone()
        // The partner name is used as the placement id, and the slot's extras are passed through
        // unchanged.
        val adRequestInfo = AdRequestInfo.Builder().apply {
            setExtras(hbAdSlot.extras)
            setPlacementId(hbAdSlot.thirdPartner)
        }.build(hbAdSlot)

        val bidCandidate = BidCandidate()
        bidCandidate.adSlot = hbAdSlot
        bidCandidate.callback = adLoader
        // The candidate is registered before the request is sent, so it is already known to the
        // counter when the requester answers.
        counter.addCandidate(bidCandidate)
        adLoader.request(adRequestInfo, object : LoadCallback<SplashAd> {
            override fun onStart() {

            }

            override fun onFailure(code: Int, msg: String) {
                // After timedOut is set, late answers are dropped: the candidate keeps its
                // previous state and onItemDone is not called for it again.
                if (!timedOut.get()) {
                    bidCandidate.onFailure(code, msg)
                    onItemDone()
                }
            }

            override fun onSuccess(successResult: AdResult<SplashAd>) {
                if (!timedOut.get()) {
                    bidCandidate.onSuccess(successResult)
                    onItemDone()
                }
            }
        })
    }

    override fun onReady() {
        runOnUiThread {
            // This is null when there is no winner, and also when the winner's result is not an
            // AdResult.
            val winner = counter.winner?.result as? AdResult<SplashAd>

            if (winner != null) {
                callback?.onAdLoaded(winner, counter.buildBiddingInfo(loaderModel))
            } else {
                // Both cases, no winner and a winner with an unusable result, report code -5001.
                callback?.onAdFailed(-5001, "successResult为空", counter.buildBiddingInfo(loaderModel))
            }
        }
    }

    override fun onEmpty() {
        // The failure result is built on the calling thread, and only the callback itself is
        // posted to the UI thread.
        val failureResult = counter.buildFailureResult()
        runOnUiThread {
            callback?.onAdFailed(
                failureResult.code,
                failureResult.msg,
                counter.buildBiddingInfo(loaderModel)
            )
        }
    }

    override fun release() {
        val winner = counter.winner
        // Only the winning candidate's requester is cancelled here; the requesters of the other
        // candidates are left untouched.
        if (winner is BidCandidate) {
            (winner.callback as? AdRequester)?.cancel()
        }
    }

}
