/*
 * Runs one timed bidding round over a request's ad items. start puts the item count into the
 * bidding controller and hands each item to the subclass's loadItem, and each onItemDone counts
 * one down. finish then resolves the winner and calls onReady or onEmpty. A main-thread message
 * ends the round early if the timeout passes first. The loaded flag marks a running round, which
 * blocks both a second start and a second finish.
 */
package com.cytavel.ads.library_ads_thirdcore.base

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.adapter.AdRequest
import com.cytavel.ads.library_ads_thirdcore.bidding.BiddingController
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 基于超时的三方竞价请求基类
 */
abstract class BaseTimedLoader(
    val activity: Activity
) {
    protected val counter = BiddingController()
    protected val handler = Handler(Looper.getMainLooper())
    protected val timedOut = AtomicBoolean(false)
    protected var loaded = false
    protected var loaderModel: AdRequest? = null

    companion object {
        const val MSG_TIMEOUT = 2
    }

    open fun start(loaderModel: AdRequest) {
        // A call during a running round is ignored, and loaded is cleared again when the request
        // has no item list.
        if (loaded) return
        loaded = true
        this.loaderModel = loaderModel
        val adItems = loaderModel.getAdItems() ?: run {
            loaded = false
            return
        }
        // Armed before the items load, so an item that is done at once (no platform, or a
        // synchronous answer) can finish the round and cancel the timeout.
        scheduleTimeout(loaderModel.getTimeoutMillis())
        // For three items the count starts at 3, and the third onItemDone brings it to 0. With an
        // empty list no item reports done, so only the timeout can end the round.
        counter.biddingState = adItems.size
        adItems.forEach {
            loadItem(it)
        }
    }

    open fun onItemDone() {
        counter.biddingState = counter.biddingState - 1
        // The loaded check keeps a late item from finishing a round that the timeout already
        // finished.
        if (counter.biddingState == 0 && loaded) {
            finish()
        }
    }

    open fun finish() {
        loaded = false
        cancelTimeout()
        counter.resolveBidding(loaderModel)
        if (counter.winner != null) {
            onReady()
        } else {
            onEmpty()
        }
        counter.notifyShow()
    }

    private fun scheduleTimeout(time: Long) {
        timedOut.set(false)
        // A time of zero or less arms no timeout, so the round waits for every item.
        if (time > 0L) {
            // 超时后不再等待剩余结果，直接结束本轮请求
            handler.sendMessageDelayed(Message.obtain(handler) {
                timedOut.set(true)
                counter.notifyCandidates()
                finish()
            }.also {
                it.what = MSG_TIMEOUT
            }, time)
        }
    }

    open fun cancelTimeout() {
        handler.removeMessages(MSG_TIMEOUT)
    }

    abstract fun loadItem(adItem: AdItem)

    abstract fun onReady()

    abstract fun onEmpty()
}
