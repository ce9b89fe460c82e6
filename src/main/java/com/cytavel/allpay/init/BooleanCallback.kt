/*
 * Single-method interface passing one Boolean result back to the caller.
 */
package com.cytavel.allpay.init

/**
 * Boolean 类型回调函数接口
 */
interface BooleanCallback {
    fun onResult(params: Boolean)
}
