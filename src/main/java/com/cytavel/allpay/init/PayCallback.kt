/*
 * Reports a payment outcome: an error code with a message, or a success string.
 */
package com.cytavel.allpay.init

/**
 * 支付回调函数接口
 * 用于处理支付成功和失败的回调
 */
interface PayCallback {
    fun onError(code: Int, message: String)

    fun onSuccess(params: String)
}
