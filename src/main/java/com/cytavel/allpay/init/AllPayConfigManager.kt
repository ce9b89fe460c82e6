package com.cytavel.allpay.init

/**
 * AllPay 配置管理器
 * 持有当前的配置实例
 */
object AllPayConfigManager {
    /**
     * 当前的 AllPay 配置实例
     */
    var config: AllPayConfig? = null
}
