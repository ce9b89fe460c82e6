/*
 * Empty success, failure and onResult bodies let subclasses override only the callbacks they need.
 */
package com.cytavel.allpay.paycomponent.callback

/**
 * 支付回调包装
 *
 */
abstract class PayCallbackAdapter : PaymentCallback {
    override fun onSuccess() {
    }

    override fun onFailure(code: Int, msg: String) {
    }

    open fun onResult(result: Map<String, Any?>) {
    }
}
