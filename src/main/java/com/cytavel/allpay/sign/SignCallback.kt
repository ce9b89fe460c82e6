package com.cytavel.allpay.sign

/**
 * Result of a signing flow; onFailed carries an error code and message.
 */
interface SignCallback {
    fun onSuccess()
    fun onFailed(code: Int, msg: String)
}
