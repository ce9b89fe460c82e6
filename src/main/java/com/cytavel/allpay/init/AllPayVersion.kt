package com.cytavel.allpay.init

/**
 * AllPay 版本信息
 */
object AllPayVersion {
    /**
     * 当前版本号
     */
    const val VERSION_NAME = "1.18.0"
}
