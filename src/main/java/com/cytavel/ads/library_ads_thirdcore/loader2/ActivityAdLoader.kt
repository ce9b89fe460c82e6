/*
 * Runs a timed bidding request across several third-party items and reports one outcome through
 * the bound callback. bind stores the callback and calls start. The overridden hooks then work
 * with the inherited counter. loadItem registers each item as a candidate, requests it, and calls
 * onItemDone when it succeeds or fails. onReady reports the winner's ad, or -3001 if the winner
 * holds none. onEmpty reports the combined loser failures. Every callback call is posted to the
 * main thread, with the bidding info attached.
 */
package com.cytavel.ads.library_ads_thirdcore.loader2

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardBinder
import com.cytavel.ads.library_ads_base.adapter.feed.AdRewardCallback
import com.cytavel.ads.library_ads_base.util.ThreadUtils
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ExposureCallback
import com.cytavel.ads.library_ads_base.core.InterstitialAd
import com.cytavel.ads.library_ads_base.params.AdLoadState
import com.cytavel.ads.library_ads_base.spi.AdDismissListener
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry
import com.cytavel.ads.library_ads_thirdcore.base.BaseTimedLoader

internal class ActivityAdLoader(activity: Activity) :
    BaseTimedLoader(activity), AdRewardBinder {

    private var callback : AdRewardCallback? = null

    override fun bind(loaderModel: AdRequest, callback: AdRewardCallback) {
        this.callback = callback
        start(loaderModel)
    }

    override fun loadItem(hbAdSlot: AdItem) {
        // An item whose partner has no registered platform is skipped without becoming a
        // candidate, and counts as done at once so the round does not wait for it.
        val adapter = PlatformRegistry.getPlatform(hbAdSlot.thirdPartner)?.getFeedAdapter(activity)
            ?: return onItemDone()

        val info = AdRequestInfo.Builder().apply {
            setExtras(hbAdSlot.extras)
            setPlacementId(hbAdSlot.thirdPartner)
        }.build(hbAdSlot)

        // The candidate is registered before the request is made, so it is still counted in the
        // round if the platform never answers.
        val biddingModel = AdLoadState()
        biddingModel.adSlot = hbAdSlot

        counter.addCandidate(biddingModel)

        adapter.request(info, object : ExposureCallback<InterstitialAd> {
            override fun onStart() {
            }
            override fun onFailure(code: Int, msg: String) {
                //可能在超时后才加载完成
                if (timedOut.get()) return
                biddingModel.onFailure(code, msg)
                onItemDone()
            }

            override fun onClose() {
                // onAdReady is not sent straight from onClose. It waits until the candidate's
                // dismiss listener fires, then hops to the main thread.
                biddingModel.doWhenReady(object : AdDismissListener{
                    override fun onDismiss() {
                        ThreadUtils.runOnMain {
                            callback?.onAdReady()
                        }
                    }
                })
            }

            override fun onSuccess(successResult: AdResult<InterstitialAd>) {
                //可能在超时后才加载完成
                if (timedOut.get()) return
                biddingModel.onSuccess(successResult)
                onItemDone()

            }
        })
    }


    override fun onReady() {
        ThreadUtils.runOnMain {
            val winner = counter.winner
            // A winner whose result is null or not an AdResult takes the -3001 branch. A missing
            // winner also takes that branch.
            val enumAd = winner?.result as? AdResult<InterstitialAd>
            if (enumAd != null) {
                callback?.onAdLoaded(enumAd, counter.buildBiddingInfo(loaderModel))
            } else {
                callback?.onAdFailed(-3001, "successResult为空", counter.buildBiddingInfo(loaderModel))
            }
        }
    }

    override fun onEmpty() {
        // The failure result is built on the calling thread before the post, so it reflects the
        // losers as they are at this moment.
        val result = counter.buildFailureResult()

        ThreadUtils.runOnMain {
            callback?.onAdFailed(result.code, result.msg, counter.buildBiddingInfo(loaderModel))
        }
    }
}
