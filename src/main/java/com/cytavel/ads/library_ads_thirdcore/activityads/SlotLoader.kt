/*
 * Loads a set of AdItems on top of BaseTimedLoader. For each item it asks the partner's provider
 * for an adapter, records the attempt as a LoaderSession in counter, and later reports to the
 * FeedListener when onReady or onEmpty is called. Replies that arrive after timedOut is set are
 * ignored. The winning session picked by counter supplies result, has its adapter prepared by
 * init, and is disposed together with its renderers by release.
 */
package com.cytavel.ads.library_ads_thirdcore.activityads

import android.app.Activity
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.reward.FeedListener
import com.cytavel.ads.library_ads_base.adapter.reward.FeedLoader
import com.cytavel.ads.library_ads_base.util.ThreadUtils
import com.cytavel.ads.library_ads_base.core.AdCallback
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.ListenedAd
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry
import com.cytavel.ads.library_ads_thirdcore.base.BaseTimedLoader

class SlotLoader(activity: Activity) : BaseTimedLoader(activity), FeedLoader {
    private var callback: FeedListener? = null

    /**
     * The listener is stored before start so that the later onReady or onEmpty calls can reach it.
     */
    override fun load(loaderModel: AdRequest, callback: FeedListener) {
        this.callback = callback
        start(loaderModel)
    }

    override fun loadItem(hbAdSlot: AdItem) {
        // If the partner has no provider or adapter, the item is dropped before addCandidate and
        // counted done, so the counter never waits for it.
        val feedSource = PlatformRegistry.getPlatform(hbAdSlot.thirdPartner)?.getRewardAdapter(activity) ?: return onItemDone()
        // The placement id is filled with the partner name taken from the item.
        val requestInfo = AdRequestInfo.Builder().setPlacementId(hbAdSlot.thirdPartner).build(hbAdSlot)
        val session = LoaderSession()
        session.adSlot = hbAdSlot
        session.adapter = feedSource
        // The session is added to counter before the request is sent, so even a reply delivered
        // during request finds it counted.
        counter.addCandidate(session)
        val bannerAd = object : AdCallback<List<ListenedAd>> {
            override fun onStart() {}
            private var lastResult: AdResult<List<ListenedAd>>? = null
            override fun onSuccess(successResult: AdResult<List<ListenedAd>>) {
                // Late replies skip onItemDone as well, so after a timeout they change neither the
                // session nor the count.
                if (timedOut.get()) return
                lastResult = successResult
                session.submitResults(successResult)
                onItemDone()
            }
            override fun onFailure(code: Int, msg: String) {
                if (timedOut.get()) return
                session.onFailure(code, msg)
                onItemDone()
            }
            override fun onClick() {}
            override fun onClose() {}
            override fun onShow() {}
        }
        feedSource.request(requestInfo, bannerAd)
    }

    override fun onReady() {
        ThreadUtils.runInBackground {
            // adData reads counter.winner, so having no winner and having a winner without results
            // both lead to -1003.
            var successResult = adData?.successResults
            if (successResult != null) { 
                callback?.onAdLoaded(successResult, counter.buildBiddingInfo(loaderModel))
            } else {
                callback?.onAdFailed(-1003, "successResult为空", counter.buildBiddingInfo(loaderModel))
            } 
        }
    }

    override fun onEmpty() {
        // The failure result is built on the calling thread; only the listener call moves to the
        // background.
        val failure = counter.buildFailureResult()
        ThreadUtils.runInBackground { 
            callback?.onAdFailed(failure.code, failure.msg, counter.buildBiddingInfo(loaderModel))
        }
    }

    override val result: AdResult<List<ListenedAd>>?
        get() = adData?.successResults
    
    private val adData: LoaderSession?
        get() = counter.winner as? LoaderSession

    /**
     * Only the winner's adapter is prepared; with no winner this does nothing.
     */
    override fun init() {
        adData?.adapter?.prepare()
    }

    override fun release() {
        ThreadUtils.runInBackground {
            // Only the winning session is disposed: first its adapter, then the renderer of each
            // ad in its results.
            var session = counter.winner as? LoaderSession
            session?.adapter?.dispose()
            session?.successResults?.data?.forEach { it.getRenderer()?.release() }
        }
    }
}
