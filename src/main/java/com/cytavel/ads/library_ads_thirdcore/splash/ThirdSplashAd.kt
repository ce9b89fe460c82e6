/*
 * Requests splash ads from third-party partners and reports the chosen one to a SplashListener.
 * For each ad item, loadItem looks up the partner's splash adapter, registers an AdapterHolder as
 * a candidate with counter and requests an ad. The result is recorded on the holder, and
 * onItemDone is then called. The onReady and onEmpty overrides report the result of
 * counter.winner, or a failure, together with bidding info on the main thread. Show, click and
 * close events from an adapter are forwarded through the holder's doWhenReady.
 */
package com.cytavel.ads.library_ads_thirdcore.splash

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.splash.SplashListener
import com.cytavel.ads.library_ads_base.adapter.splash.SplashLoader
import com.cytavel.ads.library_ads_base.util.ThreadUtils
import com.cytavel.ads.library_ads_base.core.AdCallback
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.BaseAdResult
import com.cytavel.ads.library_ads_base.core.ViewAd
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry
import com.cytavel.ads.library_ads_thirdcore.base.BaseTimedLoader

/**
 * 第三方开屏广告加载器。
 */
class ThirdSplashAd(
    activity: Activity
) : BaseTimedLoader(activity), SplashLoader {

    private var adapter: SplashListener? = null

    override fun init() {
        getSessionHolder()?.adapter?.prepare()
    }

    override fun load(
        loaderModel: AdRequest,
        callback: SplashListener
    ) {
        // Stored before start is called, so any outcome reported later reaches this listener.
        adapter = callback
        start(loaderModel)
    }

    override fun loadItem(hbAdSlot: AdItem) {
        // An unknown partner or a missing splash adapter ends this item at once through
        // onItemDone, without adding a candidate.
        val platform = PlatformRegistry.getPlatform(hbAdSlot.thirdPartner) ?: return onItemDone()
        val splashAdapter = platform.getSplashAdapter(activity) ?: return onItemDone()

        val info = AdRequestInfo.Builder().setPlacementId(hbAdSlot.thirdPartner).build(hbAdSlot)
        val holder = AdapterHolder().apply {
            adapter = splashAdapter
            adSlot = hbAdSlot
        }
        // Added before the request, so the holder is already a candidate when any callback, even a
        // synchronous one, reports on it.
        counter.addCandidate(holder)

        splashAdapter.request(info, object : AdCallback<ViewAd> {
            private var result: AdResult<ViewAd>? = null

            override fun onStart() {}

            override fun onSuccess(successResult: AdResult<ViewAd>) {
                // A result that arrives after the timeout is dropped, and onItemDone is not called
                // for it.
                if (timedOut.get()) return
                this.result = successResult
                holder.onSuccess(successResult)
                onItemDone()
            }

            override fun onFailure(code: Int, msg: String) {
                if (timedOut.get()) return
                holder.onFailure(code, msg)
                onItemDone()
            }

            override fun onShow() {
                holder.doWhenReady {
                    result?.data?.getAdapter()?.onExpose()
                    ThreadUtils.runOnMain {
                        adapter?.onAdRequested()
                    }
                }
            }

            override fun onClick() {
                holder.doWhenReady {
                    result?.data?.getAdapter()?.onClose()
                    ThreadUtils.runOnMain {
                        adapter?.onAdShown()
                    }
                }
            }

            override fun onClose() {
                holder.doWhenReady {
                    result?.data?.getAdapter()?.onClick()
                    ThreadUtils.runOnMain {
                        adapter?.onAdClosed()
                    }
                }
            }
        })
    }

    override val result: AdResult<ViewAd>? get() {
        var successResult: AdResult<ViewAd>? = null
        ThreadUtils.runOnMain {
            val holder = getSessionHolder()
            val data = if (holder != null && holder.result != null){
                holder.result?.data as? BaseAdResult
            } else null
            // Only a result whose data is a ViewAd is returned. Any other data, or no winner,
            // gives null.
            successResult =  if (data is ViewAd) {
                holder?.result as? AdResult<ViewAd>
            } else null
        }
        return successResult
    }

    override fun release() {
        getSessionHolder()?.adapter?.dispose()
    }

    override fun onReady() {
        ThreadUtils.runOnMain {
            // The winner's result is cast without a check. If there is no winner or no result, the
            // listener gets failure code -1003 instead.
            val successResult = getSessionHolder()?.result as? AdResult<ViewAd>?

            if (successResult != null) {
                adapter?.onAdLoaded(successResult, counter.buildBiddingInfo(loaderModel))
            } else {
                adapter?.onAdFailed(
                    -1003,
                    "successResult为空",
                    counter.buildBiddingInfo(loaderModel)
                )
            }
        }
    }

    override fun onEmpty() {
        // Built on the calling thread before the post, so the code and message reflect counter's
        // state at the moment of the call.
        val failure = counter.buildFailureResult()

        ThreadUtils.runOnMain {
            adapter?.onAdFailed(failure.code, failure.msg, counter.buildBiddingInfo(loaderModel))
        }
    }

    /**
     * Null when there is no winner or the winner is not an AdapterHolder. Callers chain with ?.
     * and so skip their work in that case.
     */
    private fun getSessionHolder() = counter.winner as? AdapterHolder
}
