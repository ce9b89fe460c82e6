/*
 * Callback for a payment's outcome: a typed result, or an error code with a message.
 */
package com.cytavel.thirdpartypay.listener

interface PayListener<T> {
    fun onSuccess(resultData: T)

    fun onFailed(code: Int, errMsg: String)
}
