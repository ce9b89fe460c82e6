/*
 * Loads reward ads through third-party platform adapters, one request per slot, and reports the
 * outcome to a RewardListener. load stores the listener and passes the request to the timed base
 * loader. Each slot becomes a ThirdAdHolder candidate in the shared counter, and LoadCallback
 * records that slot's success or failure and marks it done. onReady or onEmpty then report the
 * counter's winner or failure, together with bidding info. init and release act only on the
 * winning holder's ad.
 */
package com.cytavel.ads.library_ads_thirdcore.loader

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.banner.RewardListener
import com.cytavel.ads.library_ads_base.adapter.banner.RewardLoader
import com.cytavel.ads.library_ads_base.util.ThreadUtils
import com.cytavel.ads.library_ads_base.core.ActionAd
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ExtendedAdCallback
import com.cytavel.ads.library_ads_base.spi.AdDismissListener
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry
import com.cytavel.ads.library_ads_thirdcore.base.BaseTimedLoader

class ThirdAdLoader(activity: Activity): BaseTimedLoader(activity), RewardLoader {
    /**
     * Set by load and always read null-safely, so any event that arrives before load is dropped.
     */
    private var callback: RewardListener? = null


    override fun load(loaderModel: AdRequest, callback: RewardListener) {
        // Stored before start so that outcomes reported while loading reach this listener.
        this.callback = callback
        start(loaderModel)
    }

    override fun loadItem(hbAdSlot: AdItem) {
        // A slot whose partner has no registered platform or no adapter is skipped, never added
        // as a candidate, and counted done.
        val ad = PlatformRegistry.getPlatform(hbAdSlot.thirdPartner)?.getBannerAdapter(activity) ?: return onItemDone()

        val builder = AdRequestInfo.Builder()
        // The partner name doubles as the placement id of the built request.
        builder.setPlacementId(hbAdSlot.thirdPartner)
        val request = builder.build(hbAdSlot)

        val holder = ThirdAdHolder().apply {
            this.ad = ad
            adSlot = hbAdSlot
        }
        // The holder is registered as a candidate before the request is sent, so the counter
        // already tracks it even if the adapter answers synchronously.
        counter.addCandidate(holder)

        ad.request(request, LoadCallback(holder))
    }

    override fun onReady() {
        val successResult = result
        if (successResult != null) {
            callback?.onAdLoaded(successResult, counter.buildBiddingInfo(loaderModel))
        } else {
            // A ready state without a usable ActionAd winner is reported as failure code -1003.
            callback?.onAdFailed(-1003, "successResult为空", counter.buildBiddingInfo(loaderModel))
        }
    }

    override fun onEmpty() {
        // The failure code and message come from the counter and are built before the callback is
        // posted to the UI thread.
        val failure = counter.buildFailureResult()
        ThreadUtils.runOnUiThread {
            callback?.onAdFailed(failure.code, failure.msg, counter.buildBiddingInfo(loaderModel))
        }
    }

    override val result: AdResult<ActionAd>? get() {
        var result: AdResult<ActionAd>? = null
        ThreadUtils.runOnUiThread {
            val winner = counter.winner
            // only a winner carrying an ActionAd counts as a result
            if (winner?.result?.data is ActionAd) {
                result = winner?.result as? AdResult<ActionAd>
            }
        }
        return result
    }

    /**
     * Only the winner's ad is prepared; this does nothing when there is no winner or the winner is
     * not a ThirdAdHolder.
     */
    override fun init() {
        (counter.winner as? ThirdAdHolder)?.ad?.prepare()
    }

    /**
     * Disposes only the winner's ad, with the same no-op cases as init.
     */
    override fun release() {
        (counter.winner as? ThirdAdHolder)?.ad?.dispose()
    }

    private inner class LoadCallback(
        private val holder: ThirdAdHolder,
    ) : ExtendedAdCallback<ActionAd> {
        /**
         * Kept so that later display events can reach the adapter of the ad this slot loaded; it
         * stays null if the slot failed.
         */
        private var result: AdResult<ActionAd>? = null

        override fun onStart() {
        }

        override fun onSuccess(successResult: AdResult<ActionAd>) {
            // Answers that arrive after the timeout are dropped. The holder keeps its state, and
            // this slot does not call onItemDone.
            if (timedOut.get()) return
            result = successResult
            holder.onSuccess(successResult)
            onItemDone()
        }

        override fun onFailure(code: Int, msg: String) {
            if (timedOut.get()) return
            holder.onFailure(code, msg)
            onItemDone()
        }

        /**
         * Display events are deferred through the holder's doWhenReady before the listener is
         * notified on the UI thread.
         */
        override fun onReward() {
            holder.doWhenReady {
                ThreadUtils.runOnUiThread {
                    callback?.onAdRequested()
                }

            }
        }

        override fun onShow() {
            holder.doWhenReady {
                result?.data?.getAdapter()?.onExpose()

                ThreadUtils.runOnUiThread {
                    callback?.onAdShown()
                }

            }
        }

        override fun onClick() {
            holder.doWhenReady {
                result?.data?.getAdapter()?.onClose()

                ThreadUtils.runOnUiThread {
                    callback?.onAdClosed()
                }

            }
        }

        override fun onClose() {
            holder.doWhenReady {
                result?.data?.getAdapter()?.onClick()

                ThreadUtils.runOnUiThread {
                    callback?.onAdRewarded()
                }
            }
        }
    }
}
