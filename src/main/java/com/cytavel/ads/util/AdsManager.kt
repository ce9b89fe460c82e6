/*
 * Holds the ads SDK's process-wide state: the host Application, the active ad config and a lazily
 * built main-thread Handler. init must run before application or getApplication is read, because
 * app is lateinit; it stores both values, then passes the app to ApiModelFieldAutoWire and
 * CacheDelegate.SdkStarter. Until a config is set, every config-derived getter reads a
 * DefaultAdConfig.
 */
package com.cytavel.ads.util

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.cytavel.ads.base.http.request.ApiModelFieldAutoWire
import com.cytavel.ads.config.BaseAdConfig
import com.cytavel.ads.config.DefaultAdConfig
import com.cytavel.ads.config.AdTrackingListener
import com.cytavel.ads.base.http.request.info.GeoInfo
import com.cytavel.ads.splash.cache.CacheDelegate
import java.util.HashMap

/**
 * 广告管理器（单例）
 *
 * 负责三项事情：
 * 1. 持有应用引用，供各类初始化工作使用
 * 2. 存储宿主设置的广告配置，供后续访问
 * 3. 管理主线程 Handler，在主线程执行或延迟执行任务
 */
object AdsManager {

    private const val cacheKey = "doraemon_okhttp_key"

    private lateinit var app: Application

    /** The app, once [init] has run. */
    val application: Application
        @JvmName("application") get() = app

    fun getCacheKey(): String = cacheKey

    private var config: BaseAdConfig = DefaultAdConfig()

    val adsConfig: BaseAdConfig
        @JvmName("adsConfig") get() = config

    val instance: AdsManager
        @JvmName("instance") get() = this

    @JvmStatic
    fun getInstance(): AdsManager = this

    /** The host's tracking listener, read from the config on each use. */
    val trackingListener: AdTrackingListener?
        get() = config.getTrackingListener()

    val adTrackingListener: AdTrackingListener?
        get() = config.getTrackingListener()

    fun getEventTracker(): AdTrackingListener? = trackingListener

    /** The host's location, when it gives one. */
    val locationOverride: Map<String, String>?
        get() = config.getExtraParams()

    /** Debug unless the host config is enabled (its release mode). */
    val isDebugMode: Boolean
        get() = !config.enabled

    fun isDebugEnabled() = isDebugMode

    fun isAdsDisabled() = !isAdEnabled()

    fun setAdsConfig(config: BaseAdConfig) {
        this.config = config
    }

    fun getAdsConfig(): BaseAdConfig = config

    fun setApplication(app: Application) {
        this.app = app
    }

    fun getApplication(): Application = app

    /**
     * Checks the lateinit backing field, so callers can test for init without catching
     * UninitializedPropertyAccessException.
     */
    fun isInitialized(): Boolean = ::app.isInitialized

    fun init(app: Application, config: BaseAdConfig) {
        setApplication(app)
        this.config = config
        ApiModelFieldAutoWire.init(app)
        CacheDelegate.SdkStarter.start(app)
    }

    /**
     * With no personal config the result is true; otherwise it follows that config's
     * isPersonalized flag, and isAdsDisabled is its negation.
     */
    fun isAdEnabled(): Boolean = config.getAdPersonalConfig()?.isPersonalized() ?: true

    /**
     * Uses the token from adsInfo, falling back to the fixed code when adsInfo or its token is
     * null; AppHelper.buildAppInfo copies this into AppInfo.systemCode.
     */
    fun getSystemCode(): String = config.adsInfo?.token ?: "62"

    private val mainHandlerLazy = lazy {
        Handler(Looper.getMainLooper())
    }

    private fun getMainHandler(): Handler = mainHandlerLazy.value

    /**
     * Runs the task synchronously when already on the main looper, so it finishes before this call
     * returns; from any other thread it is queued and runs later.
     */
    fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            getMainHandler().post(runnable)
        }
    }

    /** Posts the runnable to the main thread, even when called there. */
    fun postRunOnMainThread(runnable: Runnable) {
        getMainHandler().post(runnable)
    }

    fun runOnMainThreadDelayed(runnable: Runnable, delayMs: Long) {
        getMainHandler().postDelayed(runnable, delayMs)
    }

    /**
     * 判断链接是否为关闭页面的协议地址
     */
    fun isCloseUrl(url: String): Boolean = url == "exampleapp://close"

    /**
     * A non-empty HashMap is returned as the same object without checking its entries; any other
     * map is copied keeping only String-to-String entries, so a TreeMap of a to "1" and b to 2
     * yields a new HashMap with just a. Null input, or a non-HashMap with no such entries, gives
     * null; an empty HashMap comes back unchanged.
     */
    fun toStringHashMap(original: Map<*, *>?): HashMap<String, String>? {
        // 提前声明结果变量，便于在 catch 块中返回已有内容
        @Suppress("UNCHECKED_CAST")
        var result = original as? HashMap<String, String>
        try {
            if (result.isNullOrEmpty()) {
                // 仅保留键和值都是 String 的条目
                val stringMap: Map<String, String>? = original?.let { src ->
                    LinkedHashMap<String, String>().apply {
                        src.forEach { (k, v) ->
                            if (v is String && k is String) {
                                put(k, v)
                            }
                        }
                    }
                }
                if (!stringMap.isNullOrEmpty()) {
                    result = HashMap<String, String>().apply {
                        putAll(stringMap)
                    }
                }
            }
        } catch (e: Throwable) {
            // 出现异常时返回已有结果
        }
        return result
    }
}
