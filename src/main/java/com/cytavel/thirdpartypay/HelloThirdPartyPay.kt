/*
 * Public entry point for payment channels. `init` stores the per-platform config map. The other
 * calls first record an application context once, then ask `ThirdPartyPayApi` for the channel
 * object registered under the given service name, which is created on first use and cached after
 * that. Creating a channel reads that recorded context, so each lookup method sets it before
 * delegating.
 */
package com.cytavel.thirdpartypay

import android.content.Context
import android.os.Bundle
import com.cytavel.paycommon.init.InitPlatformConfigHolder
import com.cytavel.paycommon.init.config.PayPlatformConfig
import com.cytavel.thirdpartypay.init.InitDataHolder
import com.cytavel.thirdpartypay.listener.PayListener
import com.cytavel.thirdpartypay.module.ThirdPartyPayApi
import com.cytavel.thirdpartypay.module.base.BasePayPlatform
import kotlin.jvm.JvmStatic

object HelloThirdPartyPay {

    /**
     * 初始化
     * @param map 初始化配置
     */
    @JvmStatic
    fun init(map: Map<String, PayPlatformConfig>) {
        InitPlatformConfigHolder.configMap = map
    }

    @JvmStatic
    fun <T>getPlatform(context:Context,platformType:String): BasePayPlatform<T>? {
        // Only the first caller's context is kept. The application context is stored rather than
        // an Activity because the cached channels live as long as the process.
        if (InitDataHolder.context == null) {
            InitDataHolder.context = context.applicationContext
        }
        return ThirdPartyPayApi.getPlatformHandler(platformType)
    }

    @JvmStatic
    fun <T : BasePayPlatform<*>> getTargetPlatform(context:Context,platformType:String): T? {
        if (InitDataHolder.context == null) {
            InitDataHolder.context = context.applicationContext
        }
        return ThirdPartyPayApi.getTargetHandler<T>(platformType)
    }

    /**
     * 发起支付
     */
    @JvmStatic
    fun <V:BasePayPlatform<T>,T>startPay(context: Context, platformType: String, payListener: PayListener<T>) {
        if (InitDataHolder.context == null){
            InitDataHolder.context = context.applicationContext
        }
        // If no channel is registered under `platformType`, or creating it fails, the lookup
        // returns null. The call then does nothing and `payListener` is never invoked.
        ThirdPartyPayApi.getTargetHandler<V>(platformType)?.startPay(context,null,payListener)
    }

    @JvmStatic
    fun <V:BasePayPlatform<T>,T>startPay(
        context: Context,
        platformType: String,
        bundle: Bundle,
        payListener: PayListener<T>
    ) {
        if (InitDataHolder.context == null){
            InitDataHolder.context = context.applicationContext
        }
        ThirdPartyPayApi.getTargetHandler<V>(platformType)?.startPay(context,bundle,payListener)
    }
}
