/*
 * Maps each channel-deduction signing channel to its type string; both values are collected into
 * HBSignConstants.PFP_SIGN_CHANNEL.
 */
package com.cytavel.allpay.sign.model

/**
 * 描述：渠道代扣的
 */
enum class HBPFPSignChannel(val type: String) {
    ALI("alipay"),
    WECHAT_SCORE("wxpayScore")
}
