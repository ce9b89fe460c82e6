/*
 * Holds the networking state set up by init and builds the OkHttp clients and Retrofit instances
 * used for requests. init must run first, because config, context, requestCrypto and okHttpClient
 * are lateinit. buildClient, createRetrofit and setDebugMode read them and throw
 * UninitializedPropertyAccessException until then. createRetrofit and createRetrofitFromConfig
 * either copy the shared okHttpClient with new timeouts or assemble a full interceptor chain
 * through buildClient or createClientFromConfig. retrofitCache keeps keyed Retrofit instances, and
 * their clients are replaced whenever addInterceptorForUrl or removeInterceptor changes the
 * interceptors.
 */
package com.cytavel.networking.http.core

import android.content.Context
import android.util.Log
import com.cytavel.library.encrypt.Encryptor
import com.cytavel.networking.utils.VersionUtils
import com.cytavel.networking.http.core.cache.CacheInterceptor
import com.cytavel.networking.http.core.params.NetworkInitializer
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object HttpClientManager {
    /**
     * Built once by init with 10-second timeouts. Clients from createTimeoutClient come from its
     * newBuilder, so they keep its interceptors and share its connection pool and dispatcher.
     */
    lateinit var okHttpClient: OkHttpClient
    /**
     * Keyed by the caller's key. Only addInterceptorToRetrofit and removeInterceptor store into
     * it, each time replacing the entry with a Retrofit rebuilt around a new client.
     */
    val retrofitCache = HashMap<String, Retrofit>()
    lateinit var config: NetworkConfig
    lateinit var context: Context
    /**
     * Set by init to the inverse of config.cacheEnabled and passed as the first argument of
     * buildClient, which hands it to CytaVelInterceptor.
     */
    var cryptoEnabled: Boolean = false
    lateinit var requestCrypto: Encryptor
    /**
     * buildClient and createClientFromConfig attach this one instance to each client they build,
     * so the add, remove and replace methods act on that shared object rather than on a single
     * client.
     */
    private val eventListeners = CompositeEventListener()
    /**
     * Copy-on-write, so the list can be iterated while listeners are added from other threads
     * without ConcurrentModificationException.
     */
    val callListeners = CopyOnWriteArrayList<NetworkCallback>()

    fun init(context: Context, config: NetworkConfig) {
        // config and context are set before buildClient, which reads config's interceptor lists
        // and context.cacheDir. A second call adds config.callListener again and replaces
        // okHttpClient.
        this.config = config
        this.context = context.applicationContext
        requestCrypto = Encryptor(context.assets, config.cacheEnabled)
        callListeners.add(config.callListener)
        cryptoEnabled = !config.cacheEnabled
        // The two 10s are the connect and read timeouts in seconds.
        okHttpClient = buildClient(cryptoEnabled, config.httpClient, config.debug, config.followRedirects, 10, 10)
        NetworkInitializer.init(context.applicationContext)
    }

    fun addEventListener(eventListener: EventListener) {
        eventListeners.addListener(eventListener)
    }

    fun removeEventListener(eventListener: EventListener) {
        eventListeners.removeListener(eventListener)
    }

    fun replaceEventListener(eventListener: EventListener) {
        // Sets primaryListener instead of appending, so it takes the place of the previous primary
        // listener.
        eventListeners.primaryListener = eventListener
    }

    fun addCallListener(callListener: NetworkCallback) {
        callListeners.add(callListener)
    }

    fun setDebugMode(boolean: Boolean) {
        // Writes signEnabled on the shared config, so every reader of that config sees it;
        // createClientFromConfig also calls this.
        config.signEnabled = boolean
    }

    fun getVersionName(): String {
        return VersionUtils.getSplitBarVersionName(context)
    }

    fun createRetrofitForService(urlSelector: BaseUrlSelector?): Retrofit {
        return createRetrofit(urlSelector)
    }

    fun createRetrofitWithTimeout(
        urlSelector: BaseUrlSelector?,
        timeout: Long
    ): Retrofit {
        // Only the connect timeout takes timeout; the read timeout stays 10 seconds.
        return createRetrofit(urlSelector, timeout, 10)
    }

    fun createRetrofit(
        urlSelector: BaseUrlSelector?,
        connectTimeout: Long = 10,
        readTimeout: Long = 10
    ): Retrofit {
        // A null selector becomes DefaultUrlService, which reads the current config.baseUrl.
        val service = orDefaultService(urlSelector)
        val baseClient = okHttpClient.createTimeoutClient(connectTimeout, readTimeout)
        // A full client is rebuilt only when the service's crypto setting differs from
        // config.debug. With debug false and isEnable true, buildClient runs with cryptoDebug
        // true; with isEnable false or a null customCryptoConfig(), baseClient is used.
        val client = service.customCryptoConfig()?.takeIf { it.isEnable != config.debug }?.let {
            buildClient(cryptoEnabled, config.httpClient, it.isEnable, config.followRedirects,connectTimeout,readTimeout)
        } ?: baseClient

        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .callFactory(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(
                NetConverterFactory.create(
                    service,
                    config.infoProvider,
                    config
                )
            )
            .build()
    }

    /**
     * Returns a copy of the receiver with both timeouts in seconds; the receiver is left
     * unchanged.
     */
    private fun OkHttpClient.createTimeoutClient(
        connectTimeout: Long,
        readTimeout: Long
    ): OkHttpClient =
        newBuilder().connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS).build()

    private fun orDefaultService(urlSelector: BaseUrlSelector?): BaseUrlSelector =
        urlSelector ?: DefaultUrlService()

    private fun buildClient(
        debug: Boolean,
        baseClient: OkHttpClient?,
        cryptoDebug: Boolean,
        followRedirects: Boolean,
        connectTimeout: Long,
        readTimeout: Long
    ): OkHttpClient {
        // When baseClient is given, its existing interceptors stay first and everything below is
        // appended after them.
        val builder =
            (baseClient?.newBuilder() ?: OkHttpClient.Builder()).connectTimeout(connectTimeout, TimeUnit.SECONDS).readTimeout(readTimeout, TimeUnit.SECONDS)
        // Application interceptors run in the order added: config.interceptors,
        // CytaVelInterceptor, CacheInterceptor, NetworkErrorInterceptor, CryptoInterceptor, then
        // config.networkInterceptors. extraInterceptors and debugInterceptors run at the network
        // level.
        builder.eventListener(eventListeners)

        config.interceptors.forEach {
            builder.addInterceptor(it)
        }

        config.extraInterceptors.forEach {
            builder.addNetworkInterceptor(it)
        }

        builder.addInterceptor(CytaVelInterceptor(debug))

        if (followRedirects) {
            // 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
            val cacheSize = 10 * 1024 * 1024
            // Each call opens a new Cache object over the same net_cache directory that
            // createClientFromConfig also uses.
            val toCache =  File(context.cacheDir, "net_cache")
            val cache = Cache(toCache, cacheSize.toLong())
            builder.cache(cache)
            builder.addInterceptor(CacheInterceptor(cache,requestCrypto))
        }

        if (config.isAddCryptoInterceptor) {
            // Added before CryptoInterceptor, so it sees each request before CryptoInterceptor
            // does and each response after it.
            builder.addInterceptor(NetworkErrorInterceptor())
            builder.addInterceptor(
                CryptoInterceptor(
                    context, config.secretUrl, requestCrypto,
                    cryptoDebug
                )
            )
        }
        //这些拦截器添加在加解密拦截器之后
        config.networkInterceptors.forEach {
            builder.addInterceptor(it)
        }
        config.debugInterceptors.forEach {
            builder.addNetworkInterceptor(it)
        }
        return builder.build()
    }

    /**
     * Reads the singleton's config.baseUrl on each url() call, so later changes are picked up;
     * onTestFailed does nothing.
     */
    class DefaultUrlService : BaseUrlSelector() {
        override fun url(): String {
            return config.baseUrl
        }

        override fun onTestFailed() {
        }
    }

    /**
     * Reads the NetworkConfig it was given instead of the shared one.
     */
    class ConfigUrlService(private val config: NetworkConfig) : BaseUrlSelector() {
        override fun url(): String {
            return config.baseUrl
        }

        override fun onTestFailed() {
        }
    }

    @JvmStatic
    fun addInterceptorForUrl(interceptor: Interceptor, key: String, url: String,isAdd: Boolean = false) {
        // An unknown key gets a new Retrofit whose selector returns url; it enters retrofitCache
        // only through addInterceptorToRetrofit.
        var retrofit = retrofitCache[key]
        if (retrofit == null) {
            retrofit = createRetrofit(object : BaseUrlSelector() {
                override fun url(): String {
                    return url
                }
                override fun onTestFailed() {
                }
            })
        }
        // Calling this twice for one key adds the interceptor twice.
        addInterceptorToRetrofit(retrofit, interceptor, key,isAdd)
    }

    /**
     * 移除指定接口的某一类型的拦截器
     */
    @JvmStatic
    fun removeInterceptor(interceptor: Interceptor, key: String) {
        // Nothing happens for an unknown key or for a call factory that is not an OkHttpClient.
        val retrofit = retrofitCache[key]
        if (null != retrofit && retrofit.callFactory() is OkHttpClient) {
            val client: OkHttpClient = retrofit.callFactory() as OkHttpClient
            val builder = client.newBuilder()
            // List.remove drops the first element equal to interceptor. If none matches, the
            // Retrofit is still rebuilt with an unchanged client and stored.
            builder.interceptors().remove(interceptor)
            val factory: okhttp3.Call.Factory = builder.build()
            retrofitCache[key] = retrofit.newBuilder().callFactory(factory).build()
        }
    }

    private fun addInterceptorToRetrofit(
        retrofit: Retrofit?,
        customInterceptor: Interceptor?,
        key: String,
        isAdd: Boolean
    ) {
        // Nothing is stored when either argument is null or when the call factory is not an
        // OkHttpClient.
        if (retrofit == null || customInterceptor == null) {
            return
        }
        val factory: okhttp3.Call.Factory? = retrofit.callFactory()
        if (factory is OkHttpClient) {
            val builder = (retrofit.callFactory() as OkHttpClient).newBuilder()
            // Example: with interceptors [A, B], isAdd true gives [A, B, X] and false gives [X, A,
            // B], so in the second case X runs before A.
            if (isAdd) {
                builder.interceptors().add(customInterceptor)
            } else {
                builder.interceptors().add(0, customInterceptor)
            }
            val newClient = builder.build()
            retrofitCache[key] = retrofit.newBuilder().callFactory(newClient).build()
        }
    }

    fun createRetrofitFromConfig(urlSelector: BaseUrlSelector?, connectTimeout: Long = 10, readTimeout: Long = 10, customConfig: NetworkConfig? = null): Retrofit {
        // With no customConfig this repeats createRetrofit's logic, using the shared config and
        // BASE_URL.
        if (customConfig == null) {
            val service = orDefaultService(urlSelector)
            val baseClient = okHttpClient.createTimeoutClient(connectTimeout, readTimeout)
            val client = service.customCryptoConfig()?.takeIf { it.isEnable != config.debug }?.let {
                buildClient(cryptoEnabled, config.httpClient, it.isEnable, config.followRedirects,connectTimeout,readTimeout)
            } ?: baseClient

            return Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callFactory(client)
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(
                    NetConverterFactory.create(
                        service,
                        config.infoProvider,
                        config
                    )
                )
                .build()
        }

        // With customConfig, the selector's url() becomes the real base URL. Retrofit.Builder
        // rejects it with IllegalArgumentException unless it ends in a slash.
        val selector = urlSelector ?: ConfigUrlService(customConfig)
        // A customConfig.httpClient is used as it is, so connectTimeout and readTimeout apply only
        // when createClientFromConfig builds the client.
        val client = customConfig.httpClient ?: createClientFromConfig(customConfig,connectTimeout, readTimeout)

        return Retrofit.Builder()
            .baseUrl(selector.url())
            .callFactory(client)
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(
                NetConverterFactory.create(
                    selector,
                    config.infoProvider,
                    config
                )
            )
            .build()
    }

    /**
     * Here config is the parameter and this.config is the shared one. Unlike buildClient, this
     * adds no networkInterceptors, extraInterceptors or debugInterceptors, and it creates new
     * Encryptor objects instead of using requestCrypto.
     */
    private fun createClientFromConfig(config: NetworkConfig,connectTimeout: Long = 10,
                                       readTimeout: Long = 10): OkHttpClient {
        val builder = (config.httpClient?.newBuilder() ?: OkHttpClient.Builder())
        builder.eventListener(eventListeners)

        val builderDns = config.dns
        // The custom DNS is applied only when retryOnConnectionFailure is also true.
        if (config.retryOnConnectionFailure && builderDns != null) {
            builder.dns(builderDns)
        }
        val builderExecutor = config.executor
        if (builderExecutor != null) {
            val dispatcher = Dispatcher(builderExecutor)
            // The per-host limit is four times the processor count, so 32 concurrent requests per
            // host on an 8-core device.
            dispatcher.setMaxRequestsPerHost(Runtime.getRuntime().availableProcessors() * 4)
            builder.dispatcher(dispatcher)
        }
        config.interceptors.forEach {
            builder.addInterceptor(it)
        }

        // Passes the inverse of cacheEnabled, the same value init derives for cryptoEnabled.
        builder.addInterceptor(CytaVelInterceptor(!config.cacheEnabled))
        if (config.followRedirects) {
            val cacheSize = 10 * 1024 * 1024
            val toCache = File(context.cacheDir, "net_cache")
            val cache = Cache(toCache, cacheSize.toLong())
            builder.cache(cache)
            builder.addInterceptor(CacheInterceptor(cache,Encryptor(context.assets,config.cacheEnabled)))
        }
        // Side effect: the shared config's signEnabled is changed to match this config's.
        if (this.config.signEnabled != config.signEnabled) {
            setDebugMode(config.signEnabled)
        }
        Log.i("dddddd,","config.isAddCryptoInterceptor is ${config.isAddCryptoInterceptor}")
        if (config.isAddCryptoInterceptor) {
            Log.i("dddddd,","config.secretUrl is ${config.secretUrl}")
            builder.addInterceptor(NetworkErrorInterceptor())
            builder.addInterceptor(
                CryptoInterceptor(
                    context,
                    config.secretUrl,
                    Encryptor(context.assets,config.cacheEnabled),
                    config.debug
                )
            )
        }
        // Set last, so they override any timeouts copied from config.httpClient.
        builder.connectTimeout(connectTimeout, TimeUnit.SECONDS)
        builder.readTimeout(readTimeout, TimeUnit.SECONDS)
        return builder.build()
    }
}
