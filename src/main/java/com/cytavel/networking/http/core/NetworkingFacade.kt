/*
 * A static entry point that keeps the context and config and sends every other call to
 * HttpClientManager. init must run before context or config is read, because both are lateinit and
 * HttpClientManager is set up in that same call. Retrofit instances are built from a
 * BaseUrlSelector plus timeouts. Interceptors are attached by business type, either on a URL
 * packed into one string or on the configured base URL.
 */
package com.cytavel.networking.http.core

import android.content.Context
import okhttp3.EventListener
import okhttp3.Interceptor
import retrofit2.Retrofit

object NetworkingFacade {

    lateinit var context: Context
    lateinit var config: NetworkConfig
    /**
     * This is read from HttpClientManager on each access; the facade keeps no map of its own.
     */
    val serviceCache: HashMap<String, Retrofit>
        @JvmStatic
        get() = HttpClientManager.retrofitCache
    val SEPARATOR = "==="

    fun init(context: Context, config: NetworkConfig) {
        this.context = context
        this.config = config
        HttpClientManager.init(context, config)
    }

    @JvmStatic
    @JvmOverloads
    fun create(provider: BaseUrlSelector, connectTimeout: Long = 10, readTimeout: Long = 10): Retrofit =
        HttpClientManager.createRetrofit(provider, connectTimeout, readTimeout)

    @JvmStatic
    fun create(provider: BaseUrlSelector, connectTimeout: Long = 10, readTimeout: Long = 10, customConfig: NetworkConfig? = null): Retrofit =
        HttpClientManager.createRetrofitFromConfig(provider, connectTimeout, readTimeout, customConfig)

    @JvmStatic
    fun addBizInterceptor(interceptor: Interceptor, bizTypeAndUrl: String, mustBlock: Boolean = false) {
        // For "pay===base" the parts are "pay" and "base", and mustBlock is forwarded; a string
        // without the separator is ignored, and any text after a second separator is dropped.
        if (bizTypeAndUrl.contains(SEPARATOR)) {
            val splits = bizTypeAndUrl.split(SEPARATOR)
            HttpClientManager.addInterceptorForUrl(interceptor, splits[0], splits[1], mustBlock)
        }
    }

    /**
     * Adds to the Retrofit cached under bizType; without one, it is built on the default base URL.
     */
    @JvmStatic
    fun addInterceptor(interceptor: Interceptor, bizType: String) {
        HttpClientManager.addInterceptorForUrl(interceptor, bizType, HttpClientManager.config.baseUrl)
    }

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
        HttpClientManager.setDebugMode(debug)
    }

    @JvmStatic
    fun addEventListener(eventListener: EventListener) {
        HttpClientManager.addEventListener(eventListener)
    }

    @JvmStatic
    fun removeEventListener(eventListener: EventListener) {
        HttpClientManager.removeEventListener(eventListener)
    }

    @JvmStatic
    fun addDefaultEventListener(eventListener: EventListener) {
        // This calls replaceEventListener, so it uses the manager's replace path rather than
        // addEventListener.
        HttpClientManager.replaceEventListener(eventListener)
    }

    @JvmStatic
    fun addCallListener(callListener: NetworkCallback) {
        HttpClientManager.addCallListener(callListener)
    }
}
