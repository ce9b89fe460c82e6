/*
 * Runs a timed multi-ad load for an Activity. loadAd stores the listener, arms an outer timeout
 * from the first ad's expireTime and passes the request to start. loadItem then loads each item
 * into an AdLoadState registered with the shared counter and calls onItemDone when the item
 * finishes or is skipped. onReady and onEmpty turn the counter's winner or failure summary into a
 * single listener call. Both stay silent once ownTimedOut is set, so after the outer timeout has
 * reported -1007 no later result reaches the listener.
 */
package com.cytavel.ads.library_ads_thirdcore.loader3

import android.app.Activity
import android.os.Message
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_base.adapter.callback.AdLoader
import com.cytavel.ads.library_ads_base.adapter.callback.AdResultListener
import com.cytavel.ads.library_ads_base.util.ThreadUtils
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.NativeAd
import com.cytavel.ads.library_ads_base.core.ResultCallback
import com.cytavel.ads.library_ads_base.params.AdLoadState
import com.cytavel.ads.library_ads_thirdcore.PlatformRegistry
import com.cytavel.ads.library_ads_thirdcore.base.BaseTimedLoader
import java.util.concurrent.atomic.AtomicBoolean

class ActivityAdLoader(activity: Activity) : BaseTimedLoader(activity), AdLoader {

    companion object {
        /**
         * cancelTimeout removes messages by this what code, so it must match the value that
         * scheduleTimeout sets.
         */
        private const val MSG_OWN_TIMEOUT = 1
    }

    // 是否已超时（超时后不再向外回调结果）
    private val ownTimedOut = AtomicBoolean(false)

    // 公共的保存回调
    private var callback: AdResultListener? = null

    override fun loadAd(loaderModel: AdRequest, callback: AdResultListener) {
        // The listener is stored before the first-ad check, so a request with no ads returns here
        // without any listener call.
        this.callback = callback
        // 多广告的时候，使用第一个作为算时间的基准
        val firstAd = loaderModel.getFirstAd() ?: return
        // The timeout is armed before start, so an adapter that answers synchronously can finish
        // the load and cancel it; the first ad's expireTime governs the whole multi-ad request.
        scheduleTimeout(firstAd.expireTime)
        start(loaderModel)
    }

    /**
     * Each item ends in onItemDone at most once. With no adapter it is called immediately and no
     * candidate is added; otherwise it comes from the adapter's success or failure callback.
     */
    override fun loadItem(hbAdSlot: AdItem) {
        // 安全获取原生 Adapter（避免空指针）
        val nativeAdapter = PlatformRegistry
            .getPlatform(hbAdSlot.thirdPartner)
            ?.getNativeAdapter(activity)

        // 取不到适配器时直接跳过
        if (nativeAdapter == null) {
            onItemDone()
            return
        }

        // The item's thirdPartner is used both to find the platform and as the placement id.
        val adRequestInfo = AdRequestInfo.Builder().apply {
            // 设置请求的额外配置
            setExtras(hbAdSlot.extras)
            setEnabled(hbAdSlot.autoPlay)
            setPlacementId(hbAdSlot.thirdPartner)

        }.build(hbAdSlot)

        // 关联到当前 item 的结果占位（泛型对齐 nativeAdapter 的返回类型）
        val resultHolder = AdLoadState()
        resultHolder.adSlot = hbAdSlot
        // The holder is registered before load starts, so an adapter that answers synchronously
        // already has its candidate in the counter.
        counter.addCandidate(resultHolder)

        // 加载广告，结果写入占位
        nativeAdapter.load(adRequestInfo, object : ResultCallback<NativeAd> {
            override fun onStart() {
                // 无需处理
            }

            override fun onSuccess(successResult: AdResult<NativeAd>) {
                // This checks the base class flag timedOut, not ownTimedOut; once it is set, a late
                // result is dropped and onItemDone is not called.
                if (!timedOut.get()) {
                    resultHolder.onSuccess(successResult)
                    onItemDone()
                }
            }

            override fun onFailure(code: Int, msg: String) {
                if (!timedOut.get()) {
                    resultHolder.onFailure(code, msg)
                    onItemDone()
                }
            }
        })
    }


    /**
     * A missing winner, a result that is not an AdResult<NativeAd>, or any exception all become
     * -4001. Every outcome carries the bidding info built from loaderModel.
     */
    override fun onReady() {
        if (ownTimedOut.get()) {
            ThreadUtils.log("请求成功！但是外部已经超时")
            return
        }
        try {
            // 类型对齐：winner.result 应为 AdResult<NativeAd>?
            val winnerResult = counter.winner?.result as? AdResult<NativeAd>
            if (winnerResult != null) {
                callback?.onAdLoaded(winnerResult, counter.buildBiddingInfo(loaderModel))
            } else {
                callback?.onAdFailed(-4001, "successResult为空", counter.buildBiddingInfo(loaderModel))
            }
        } catch (t: Exception) {
            callback?.onAdFailed(-4001, "加载异常", counter.buildBiddingInfo(loaderModel))
        }
    }

    // 全部失败
    override fun onEmpty() {
        // The code and message are built before the timeout check so the log can include them even
        // when nothing is reported.
        val (code, msg) = counter.buildFailureResult()
        if (ownTimedOut.get()) {
            ThreadUtils.log("请求失败！但是外部已经超时，$code $msg")
            return
        }
        // Unlike onReady, which calls the listener on the current thread, the failure is posted
        // through ThreadUtils.runOnMain.
        ThreadUtils.runOnMain {
            callback?.onAdFailed(code, msg, counter.buildBiddingInfo(loaderModel))
        }
    }

    private fun scheduleTimeout(expireMs: Long) {
        // 每次开始加载前重置
        ownTimedOut.set(false)
        // With an expireTime of zero or less no message is posted, so ownTimedOut cannot become
        // true for this load.
        if (expireMs <= 0L) return

        // 从消息池获取，target 为 handler
        val msg = Message.obtain(handler) { onTimeout(expireMs) }
        // For example, an expireTime of 3000 fires onTimeout after 4000 ms, unless cancelTimeout
        // removes the message first.
        msg.what = MSG_OWN_TIMEOUT
        // 额外延迟 1 秒
        handler.sendMessageDelayed(msg, expireMs + 1000)
    }

    // 超时
    private fun onTimeout(expireMs: Long) {
        // This runs when the handler dispatches the delayed message. Setting ownTimedOut first
        // makes a later onReady or onEmpty drop its result.
        ownTimedOut.set(true)
        loaded = false
        callback?.onAdFailed(
            -1007,
            "内部计算时间广告加载超时! [$expireMs]",
            counter.buildBiddingInfo(loaderModel)
        )
    }

    override fun cancelTimeout() {
        // 移除超时相关的消息
        handler.removeMessages(MSG_OWN_TIMEOUT)
        // Removes both the outer timeout message and any messages with what 2 from the shared
        // handler.
        handler.removeMessages(2)
    }

}
