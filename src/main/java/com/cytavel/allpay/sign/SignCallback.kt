package com.cytavel.allpay.sign

/**
 * Result of a signing flow; onFailure carries an error code and message.
 */
interface SignCallback {
    fun onSuccess()
    fun onFailure(code: Int, msg: String)
}
