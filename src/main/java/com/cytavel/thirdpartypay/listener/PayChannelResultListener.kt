/*
 * Callback that receives the channel's raw result as a string.
 */
package com.cytavel.thirdpartypay.listener

/**
 * 支付渠道返回的原始数据回调
 */
interface PayChannelResultListener {
    fun onResult(data: String)
}
