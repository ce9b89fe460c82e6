/*
 * Takes one PayCallback to register; implementers decide when it is invoked.
 */
package com.cytavel.allpay.init

/**
 * 支付回调注册接口
 * 用于注册支付回调函数
 */
interface PayCallbackRegistrar {
    fun registerCallback(callback: PayCallback)
}
