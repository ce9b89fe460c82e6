/*
 * Tracks one ad slot's load outcome. onSuccess and onFailure store the result and then recompute
 * ratio from the slot type. doWhenReady, markReady and markCancelled use a status flag to decide
 * when dismiss listeners run. Listeners added before markReady wait in a queue until it is called,
 * and listeners added afterwards run at once.
 */
package com.cytavel.ads.library_ads_base.params

import com.cytavel.ads.library_ads_base.adapter.AdItem
import com.cytavel.ads.library_ads_base.core.AdResult
import com.cytavel.ads.library_ads_base.core.BaseAdResult
import com.cytavel.ads.library_ads_base.spi.AdDismissListener

/**
 * 内部管理的各广告状态
 */
open class AdLoadState {
    var result: AdResult<out BaseAdResult>? = null

    var adSlot: AdItem? = null

    var failResult: FailResult? = null

    var ratio: Float? = null

    open fun currentAd(): BaseAdResult? = result?.data

    fun ratioValue(): Float = ratio ?: 0f

    fun hasAd(): Boolean = currentAd() != null

    private var listeners: MutableList<AdDismissListener>? = null

    private var status = STATE_NONE

    fun <T : BaseAdResult> onSuccess(successResult: AdResult<T>) {
        this.result = successResult
        updateRatio()
    }

    // 类型2取广告的优先级，类型1取广告位配置的比例，其余为0
    protected fun updateRatio() {
        // A null adSlot falls through to the 0f branch. For type 2 the ratio is null when there is
        // no ad or no priority. For example, a priority of 5 gives 5.0f.
        ratio = when (adSlot?.type) {
            2 -> {
                currentAd()?.getPriority()?.toFloat()
            }

            1 -> {
                adSlot?.ratio
            }

            else -> {
                0f
            }
        }
    }

    fun onFailure(code: Int, msg: String) {
        val result = FailResult(code, msg)
        failResult = result
        updateRatio()
    }

    fun onTimeout() {
        // Records code -6002 with an empty message through onFailure.
        onFailure(-6002, "")
    }

    fun doWhenReady(bidingListener: AdDismissListener) {
        if (status == STATE_READY) {
            bidingListener.onDismiss()
        } else {
            val list = listeners ?: ArrayList<AdDismissListener>().also { listeners = it }
            list.add(bidingListener)
        }
    }

    fun markReady() {
        status = STATE_READY
        // The queue is never cleared, so a second markReady call runs every queued listener again.
        listeners?.forEach {
            it.onDismiss()
        }
    }

    fun markCancelled() {
        status = STATE_CANCELLED
    }

    companion object {

        const val STATE_NONE = 0

        const val STATE_READY = 1

        const val STATE_CANCELLED = -1
    }
}
