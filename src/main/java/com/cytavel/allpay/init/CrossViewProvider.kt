/*
 * Builds a View from a path and optional params, and receives named events such as the pay-success
 * event.
 */
package com.cytavel.allpay.init

import android.content.Context
import android.view.View

/**
 * 获取反哺View的提供者类
 */
interface CrossViewProvider {

    fun getCrossView(context: Context, path: String, params: Map<String, Any>? = null): View

    fun dispatchEvent(event: String)

    companion object {
        const val PAY_SUCCESS_EVENT = "p_pay_success"
    }
}
