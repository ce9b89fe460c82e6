/*
 * Holds process-wide network state and builds the Retrofit instances that share it. init must run
 * first: it sets the lateinit config, context, request encryptor and default OkHttpClient, and any
 * create function called before it fails on those properties. Each create function turns a null
 * selector into a DefaultProvider. It reuses the shared client unless the selector's crypto config
 * asks for an isEnable value different from config.debug, in which case it builds a dedicated
 * client. It then adds coroutine and RxJava2 call adapters plus JsonConverterFactory, which gets
 * the selector and config.infoProvider.
 */
package com.cytavel.networking.http.core.client

import android.content.Context
import com.cytavel.library.encrypt.Encryptor
import com.cytavel.networking.utils.VersionUtils
import com.cytavel.networking.http.core.BaseUrlSelector
import com.cytavel.networking.http.core.CompositeEventListener
import com.cytavel.networking.http.core.CryptoInterceptor
import com.cytavel.networking.http.core.HttpClientManager
import com.cytavel.networking.http.core.NetworkCallback
import com.cytavel.networking.http.core.NetworkConfig
import com.cytavel.networking.http.core.NetworkErrorInterceptor
import com.cytavel.networking.http.core.interceptor.TokenInterceptor
import com.cytavel.networking.http.core.params.NetworkInitializer
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

object NetworkManager {


    lateinit var context: Context
    lateinit var config: NetworkConfig
    lateinit var okHttpClient: OkHttpClient
    /**
     * Every client built by buildClient is given this listener, and addEventListener sets its
     * primary listener.
     */
    private val eventListeners = CompositeEventListener()
    /**
     * Filled through init and addCallListener. Duplicates are not filtered, so adding the same
     * callback twice makes it fire twice.
     */
    val callListeners = mutableListOf<NetworkCallback>()
    lateinit var requestCrypto: Encryptor
    /**
     * init sets this to the inverse of config.cacheEnabled and passes it to every later
     * buildClient call.
     */
    var useTestServer: Boolean = false

    /**
     * Despite taking a selector, the base URL is always ApiHosts.bosAppUrl(); the selector
     * only feeds crypto config and the converter factory.
     */
    fun createRetrofit(provider: BaseUrlSelector?): Retrofit {
        val urlProvider = provider.orDefaultProvider()
        val cryptoConfig = urlProvider.customCryptoConfig()
        // For example, with config.debug false, a selector whose crypto config has isEnable true
        // gets its own client built with the crypto flag true. A null crypto config, or isEnable
        // false, reuses okHttpClient.
        val client = if (cryptoConfig != null
            && cryptoConfig.isEnable != config.debug
        ) {
            buildClient(useTestServer, config.httpClient, cryptoConfig.isEnable)
        } else {
            okHttpClient
        }
        return Retrofit.Builder()
            .baseUrl(ApiHosts.bosAppUrl())
            .callFactory(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(
                JsonConverterFactory.Factory.create(
                    urlProvider,
                    config.infoProvider
                )
            )
            .build()
    }

    /**
     * Builds against ApiHosts.supplyChainUrl().
     */
    fun createSupplyChainRetrofit(provider: BaseUrlSelector?): Retrofit {
        val urlProvider = provider.orDefaultProvider()
        val cryptoConfig = urlProvider.customCryptoConfig()
        // This is the same client choice as createRetrofit, so only the base URL differs between
        // the two builders.
        val client =
            if (cryptoConfig != null && cryptoConfig.isEnable != config.debug) {
                buildClient(
                    useTestServer,
                    config.httpClient,
                    cryptoConfig.isEnable
                )
            } else {
                okHttpClient
            }
        return Retrofit.Builder()
            .baseUrl(ApiHosts.supplyChainUrl())
            .callFactory(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(
                JsonConverterFactory.Factory.create(
                    urlProvider,
                    config.infoProvider
                )
            )
            .build()
    }

    /**
     * The client choice matches createRetrofit, but a dedicated client uses timeoutTime seconds
     * for connect, read and write. When the shared client is reused, timeoutTime has no effect.
     * The base URL here comes from the selector itself.
     */
    fun createRetrofitWithTimeout(provider: BaseUrlSelector?, timeoutTime: Long): Retrofit {
        val urlProvider = provider.orDefaultProvider()
        val cryptoConfig = urlProvider.customCryptoConfig()
        val client = if (cryptoConfig != null
            && cryptoConfig.isEnable != config.debug
        ) {
            buildClient(
                useTestServer,
                config.httpClient,
                cryptoConfig.isEnable,
                timeoutTime
            )
        } else {
            okHttpClient
        }
        return Retrofit.Builder()
            .baseUrl(urlProvider.url())
            .callFactory(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(
                JsonConverterFactory.Factory.create(
                    urlProvider,
                    config.infoProvider
                )
            )
            .build()
    }


    /**
     * A null selector becomes a new DefaultProvider, which reads config.baseUrl only when url() is
     * called.
     */
    private fun BaseUrlSelector?.orDefaultProvider() = this ?: DefaultProvider()

    fun init(context: Context, config: NetworkConfig) {
        this.config = config
        this.context = context.applicationContext
        this.requestCrypto = Encryptor(context.assets, config.cacheEnabled)
        // A null callListener in the config is skipped.
        config.callListener?.let { this.callListeners.add(it) }
        this.useTestServer = !config.cacheEnabled
        // The client is built after config and requestCrypto are set, because buildClient reads
        // config.debug, config.enabledFlag and requestCrypto.
        okHttpClient =
            buildClient(useTestServer, config.httpClient, config.debug)
        NetworkInitializer.init(context.applicationContext)
    }

    fun addEventListener(eventListener: EventListener) {
        // This replaces rather than appends, so a second call overwrites the earlier primary
        // listener.
        eventListeners.primaryListener = eventListener
    }

    fun addCallListener(callListener: NetworkCallback) {
        callListeners.add(callListener)
    }

    private fun buildClient(
        testServer: Boolean,
        client: OkHttpClient?,
        enabledFlag: Boolean,
        timeoutTime: Long = 10
    ): OkHttpClient {
        // Starting from config.httpClient keeps its own settings and interceptors, and the
        // timeouts and interceptors below are added on top. The default of 10 seconds applies to
        // connect, read and write alike.
        val builder = client?.newBuilder() ?: OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor()
        // BODY level logs full request and response bodies in debug builds only.
        loggingInterceptor.setLevel(
            if (config.debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        )
        // Application interceptors run in the order they are added. The logger therefore sees each
        // request before TokenInterceptor and the crypto interceptor act on it.
        builder.connectTimeout(timeoutTime, TimeUnit.SECONDS)
            .readTimeout(timeoutTime, TimeUnit.SECONDS)
            .writeTimeout(timeoutTime, TimeUnit.SECONDS)
            .eventListener(eventListeners)
            .addInterceptor(loggingInterceptor)
            .addInterceptor(TokenInterceptor())
        // The error and crypto interceptors are added only when config.enabledFlag is set. The
        // enabledFlag argument reaches only CryptoInterceptor.
        if (config.enabledFlag) {
            builder.addInterceptor(NetworkErrorInterceptor())
            builder.addInterceptor(
                CryptoInterceptor(
                    HttpClientManager.context,
                    HttpClientManager.config.userAgent,
                    requestCrypto, enabledFlag
                )
            )
        }
        return builder.build()
    }

    /**
     * This is the fallback selector used when callers pass null. It inherits customCryptoConfig
     * from BaseUrlSelector, and its onTestFailed does nothing.
     */
    class DefaultProvider : BaseUrlSelector() {
        override fun url(): String {
            return config.baseUrl
        }

        override fun onTestFailed() {
        }

    }

    /**
     * Uses the application context stored by init, so init must have run first.
     */
    fun getSplitBarVersion(): String {
        return VersionUtils.getSplitBarVersionName(context)
    }
}
