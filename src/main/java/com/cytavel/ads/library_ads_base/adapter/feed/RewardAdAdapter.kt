/*
 * Rewarded counterpart of AbstractAdAdapter: the protected notify methods run the base-class hook
 * where one exists, then forward the event through runOnMainThread to the attached listener.
 */
package com.cytavel.ads.library_ads_base.adapter.feed

import android.os.Bundle
import com.cytavel.ads.library_ads_base.adapter.commons.AdActivityAdapter
import com.cytavel.ads.library_ads_base.adapter.commons.BaseAdAdapter
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.util.runOnMainThread

/**
 * 激励广告的 Adapter，负责向外部监听者转发事件
 */
abstract class RewardAdAdapter(reqInfo: AdRequestInfo) : BaseAdAdapter(reqInfo), AdActivityAdapter {

    /**
     * onAttach replaces this single listener; while it is null, events reach only the base hooks.
     */
    private var listener: AdRewardEventListener? = null

    override fun onAttach(listener: AdRewardEventListener) {
        this.listener = listener
    }

    protected fun notifyAdClick() {
        onClick()
        runOnMainThread {
            listener?.onAdClick()
        }
    }

    protected fun notifyAdShow() {
        onExpose()
        runOnMainThread {
            listener?.onAdShow()
        }
    }

    protected fun notifyAdClose() {
        onClose()
        runOnMainThread {
            listener?.onAdClose()
        }
    }

    protected fun notifyAdComplete() {
        runOnMainThread {
            listener?.onAdComplete()
        }
    }

    protected fun doOnRewardArrived(
        rewarded :Boolean,
        bundle : Bundle?=null,
        code :Int?=0,
        msg :String?="success"
    ) {
        // A supplied bundle is changed in place, so any code and msg entries already in it are
        // overwritten.
        val reward=bundle ?: Bundle()
        // Explicit nulls fall back like the defaults: a null code becomes 0 and a null msg becomes
        // success.
        reward.putInt("code",code ?:0)
        reward.putString("msg",msg?:"success")
        runOnMainThread {
            listener?.onReward(rewarded,reward)
        }
    }

}
