/*
 * Single-method interface passing one String result back to the caller.
 */
package com.cytavel.allpay.init

/**
 * 字符串回调接口
 */
interface StringCallback {
    fun onResult(params: String)
}
