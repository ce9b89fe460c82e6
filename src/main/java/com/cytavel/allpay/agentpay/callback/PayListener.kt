/*
 * Both methods default to no-ops, so an implementer overrides only the events it needs.
 */
package com.cytavel.allpay.agentpay.callback

/**
 * Side events of a channel payment: a channel error to report, and the channel's raw result.
 */
interface PayListener {
    fun onReport(channel: String?) {}
    fun onResult(result: String) {}
}
