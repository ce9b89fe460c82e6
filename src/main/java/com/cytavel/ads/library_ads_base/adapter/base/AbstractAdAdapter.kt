/*
 * Subclasses raise ad events through the protected notify methods; each runs the matching
 * base-class hook (completion has none), then forwards the event via runOnMainThread to the
 * listener set by onAttach.
 */
package com.cytavel.ads.library_ads_base.adapter.base

import com.cytavel.ads.library_ads_base.adapter.commons.BaseAdAdapter
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.util.runOnMainThread

/**
 * 将广告事件汇总，并转发给外部的监听者
 */
abstract class AbstractAdAdapter(reqInfo: AdRequestInfo) : BaseAdAdapter(reqInfo), AdAdapter {

    /**
     * onAttach replaces this single listener; while it is null, events reach only the base hooks.
     */
    private var listener: AdEventListener? = null

    override fun onAttach(listener: AdEventListener) {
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
}
