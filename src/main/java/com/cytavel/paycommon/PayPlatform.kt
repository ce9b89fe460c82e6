/*
 * String constants naming the supported payment platforms; each value equals its constant name
 * except ALI_PAY and WE_CHAT, which drop the underscore.
 */
package com.cytavel.paycommon

/**
 * 注释:支付平台类型
 */
object PayPlatform {
    const val ALI_PAY = "ALIPAY"
    const val WE_CHAT = "WECHAT"
    const val WE_CHAT_MINI_PROGRAM = "WE_CHAT_MINI_PROGRAM"

    const val ABC_PAY = "ABC_PAY"
    const val BOC_PAY = "BOC_PAY"
    const val CCB_PAY = "CCB_PAY"
    const val CCB_RMB_PAY = "CCB_RMB_PAY"
    const val CMBC_PAY = "CMBC_PAY"
    const val CMB_PAY = "CMB_PAY"
    const val CUQP_PAY = "CUQP_PAY"
    const val SPDB_PAY = "SPDB_PAY"
}
