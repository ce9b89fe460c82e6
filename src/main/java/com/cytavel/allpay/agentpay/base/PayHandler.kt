/*
 * Base class for channel handlers: callers set callback, listener, payType and extras, then call
 * pay(), which checks isReady() and hands extras to the subclass's startPay.
 */
package com.cytavel.allpay.agentpay.base

import android.app.Activity
import android.os.Bundle
import com.cytavel.allpay.agentpay.callback.AgentPayCallback
import com.cytavel.allpay.agentpay.callback.PayListener
import com.cytavel.allpay.paycomponent.model.entity.PayTypeBean

abstract class PayHandler(mActivity: Activity) {
    val activity: Activity = mActivity
    var payType: PayTypeBean? = null
    var callback: AgentPayCallback? = null
    var listener: PayListener? = null
    var extras: Bundle? = null

    open fun pay() {
        if (!isReady()) return
        // When isReady() is true, extras must already be set; if it is null, this throws
        // NullPointerException.
        val extra = extras!!
        startPay(extra)
    }

    abstract fun startPay(extra: Bundle?)

    /**
     * Subclasses can override this to stop pay() before startPay runs.
     */
    protected open fun isReady(): Boolean {
        return true
    }
}
