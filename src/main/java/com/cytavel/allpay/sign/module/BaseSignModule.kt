/*
 * signParams and channel default to "", so start reads empty values unless they are set first.
 * onDestroy only clears listener, so an overriding subclass must call super to keep that.
 */
package com.cytavel.allpay.sign.module

import android.app.Activity
import com.cytavel.allpay.sign.SignCallback

/**
 * One channel's sign step inside SignHelperActivity: start hands signParams (what the gateway
 * returned for the sign) to the channel. SignHelperActivity asks the gateway for the outcome when
 * the user comes back; listener is for channels that answer directly.
 */
abstract class BaseSignModule(val activity: Activity) {
    var signParams: String = ""
    var channel: String = ""
    var listener: SignCallback? = null

    abstract fun start()

    open fun onDestroy() {
        listener = null
    }
}
