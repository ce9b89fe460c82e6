/*
 * Base class for a payment channel. Subclasses are built with a `Context` and implement
 * `startPay`, reporting the typed result through `PayListener`. The `init` hooks do nothing by
 * default, and `isSupportPay` returns true unless overridden.
 */
package com.cytavel.thirdpartypay.module.base

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cytavel.thirdpartypay.listener.PayChannelResultListener
import com.cytavel.thirdpartypay.listener.PayListener

/**
 * 渠道的操作需要继承该类，如果有初始化操作需要重写init方法, isSupportPay()用来判断渠道是否支持支付，
 * 比如云闪付APP 没有安装服务，则云闪付渠道则不支持支付，重写isSupportPay方法时务必执行父类的isSupportPay方法
 *
 */
abstract class BasePayPlatform<T>(
    val context: Context
) {
     open var channelResultListener: PayChannelResultListener? = null

    /**
     *
     * @param app 初始化时，在Application调用会传入，
     * 初始化，配置Debug环境、线上环境参数
     */
    open fun init(app: Application, initParams: Bundle?) {

    }

    open fun init(context: Context, initParams: Bundle?) {

    }


    open fun isSupportPay() :Boolean = true

    /**
     * `extra` and `payListener` may both be null; the facade's `startPay` without a bundle passes
     * a null `extra`.
     */
    abstract fun startPay(context: Context, extra: Bundle?, payListener: PayListener<T>?)


}
