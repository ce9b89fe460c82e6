/*
 * Callbacks through which a fail page reports a retry, an error or a close.
 */
package com.cytavel.ads.widget.rewardad.failpage

interface FailPageListener {
    fun onRetry()
    fun onError(code: Int, message: String?)
    fun onClose()
}
