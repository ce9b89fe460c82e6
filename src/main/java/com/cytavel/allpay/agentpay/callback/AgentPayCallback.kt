/*
 * Implemented by callers of a payment handler, such as PayManager, which converts it into its own
 * PaymentCallback.
 */
package com.cytavel.allpay.agentpay.callback

/**
 * The result of one channel payment (PayHandler): success with the channel's result text, or a
 * failure code and message.
 */
interface AgentPayCallback {
    fun onSuccess(result: String)
    fun onFailure(code: Int, msg: String)
}
