/*
 * Base for native ad adapters that stores one interaction listener and turns exposure, click and
 * progress events into listener calls. Each notify method first runs a BaseAdAdapter hook
 * synchronously, then hands the listener call to ThreadUtils.post.
 */
package com.cytavel.ads.library_ads_base.adapter.callback

import com.cytavel.ads.library_ads_base.adapter.commons.BaseAdAdapter
import com.cytavel.ads.library_ads_base.core.AdRequestInfo
import com.cytavel.ads.library_ads_base.util.ThreadUtils

abstract class AbstractAdAdapter(reqInfo: AdRequestInfo) : BaseAdAdapter(reqInfo), NativeAdAdapter {

    private var listener: AdInteractionListener? = null

    override fun setListener(listener: AdInteractionListener) {
        this.listener = listener
    }

    protected fun notifyAdExposed() {
        onExpose()
        // The lambda reads the listener field when it runs, not when it is posted. A listener set
        // in between receives the event, and a null listener drops it.
        ThreadUtils.post {
            listener?.onAdExposed()
        }
    }

    protected fun notifyAdClicked() {
        onClick()
        ThreadUtils.post {
            listener?.onAdClicked()
        }
    }

    protected fun notifyAdProgress(progress: Int) {
        onClose()
        ThreadUtils.post {
            listener?.onAdProgress(progress)
        }
    }
}
