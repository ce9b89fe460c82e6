/*
 * Signing types sent as strings; the two channel types are the HBPFPSignChannel values plus
 * "_pfp", so "alipay" becomes "alipay_pfp".
 */
package com.cytavel.allpay.sign.model

enum class HBSignType(val type: String) {
    SIGN_CHANNEL_ALI("alipay_pfp"),
    SIGN_CHANNEL_WECHAT_SCORE("wxpayScore_pfp"),
    SIGN_ZHI_MA_PAY_AFTER_USE("ZHIMA_PAYAFTERUSE"),
    PRE_AUTH_FREEZE("pre_auth_freeze"),
    BALANCE("settle_balance")
}
