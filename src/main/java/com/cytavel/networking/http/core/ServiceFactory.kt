/*
 * A second entry point that sets up HttpClientManager and NetworkManager with the same config and
 * sends each listener to both of them. Its methods choose which manager builds the Retrofit, and
 * every one except create(provider) passes a null selector. config and envTag stay unset until
 * init runs.
 */
package com.cytavel.networking.http.core

import android.content.Context
import com.cytavel.networking.http.core.client.NetworkManager
import okhttp3.EventListener
import retrofit2.Retrofit

object ServiceFactory {

    lateinit var config: NetworkConfig
    lateinit var envTag: String

    fun init(context: Context, config: NetworkConfig, envTag: String) {
        this.config = config
        this.envTag = envTag
        HttpClientManager.init(context, config)
        // Both managers receive the same config object, so later changes to its fields are seen by
        // both.
        NetworkManager.init(context, config)
    }

    fun addCallListener(listener: NetworkCallback) {
        HttpClientManager.addCallListener(listener)
        NetworkManager.addCallListener(listener)
    }

    fun addEventListener(eventListener: EventListener) {
        HttpClientManager.addEventListener(eventListener)
        NetworkManager.addEventListener(eventListener)
    }

    // 零业务代码路由接口
    @JvmStatic
    fun create(provider: BaseUrlSelector): Retrofit = HttpClientManager.createRetrofit(provider)

    // 兼容Http接口
    @JvmStatic
    fun <T> createService(service: Class<T>): T {
        // This passes a null selector, which leaves the choice of base URL to HttpClientManager.
        return HttpClientManager.createRetrofit(null).create(service)
    }

    @JvmStatic
    fun <T> createService(service: Class<T>, timeout: Long): T {
        // Unlike the one-argument form, this goes through NetworkManager, not HttpClientManager,
        // and applies the given timeout.
        return NetworkManager.createRetrofitWithTimeout(null, timeout).create(service)
    }

    // 兼容域名下沉化
    @JvmStatic
    fun <T> createBizService(service: Class<T>): T {
        return NetworkManager.createSupplyChainRetrofit(null).create(service)
    }

    // 供路由产品化接口使用
    @JvmStatic
    fun <T> createProviderService(service: Class<T>): T {
        return NetworkManager.createRetrofit(null).create(service)
    }

}
