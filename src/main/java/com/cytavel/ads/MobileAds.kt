/*
 * Singleton entry point that sets up the ad SDK and routes its links and reports. init stores the
 * jump listener, initializes AdsManager, and registers an AdsConfig event reporter that forwards
 * events to the tracking listener. When personalization is on, it then builds CubeManager, reads a
 * mutex switch from the config center and registers a hybrid service. initMagicCube needs
 * AdsManager to be initialized first. Both openLink overloads go through the listener stored by
 * init, so they do nothing before init runs. Impression and click reports find a creative by impId
 * and creativeId, then hand off to the index-based methods that call ExposureReporter.
 */
package com.cytavel.ads

import android.app.Application
import android.content.Context
import com.cytavel.ads.base.http.request.BaseRequest
import com.cytavel.ads.config.AdEventCallback
import com.cytavel.ads.config.AdJumpListener
import com.cytavel.ads.config.BaseAdConfig
import com.cytavel.ads.dataservice.model.HBAdContent
import com.cytavel.ads.dataservice.model.HBAdSourcesBean
import com.cytavel.ads.jsservice.MarketingExposeHybridService
import com.dalbelio.hybrid.HybridServiceLoader
import com.cytavel.ads.ext.AdDebugger
import com.cytavel.ads.ext.AdLog
import com.cytavel.ads.library_ads_base.AdsConfig
import com.cytavel.ads.library_ads_base.spi.AdEventReporter
import com.cytavel.ads.library_ads_base.spi.AdLoadListener
import com.cytavel.ads.library_ads_base.spi.AdSupportChecker
import com.cytavel.ads.library_ads_base.ui.AppHelper
import com.cytavel.ads.library_ads_thirdcore.ThirdCoreFacade
import com.cytavel.ads.reportcache.ReportCacheInitializer
import com.cytavel.ads.reportcache.ReportCache
import com.cytavel.ads.reporter.ExposureReporter
import com.cytavel.ads.util.AdsManager
import com.cytavel.ads.splash.cache.CacheDelegate
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.dbbundle.repository.RepositoryHolder
import com.cytavel.magiccube.v2.config.CubeEnvironment
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.config.ErrorListener
import com.cytavel.magiccube.v2.config.LocationProvider
import com.cytavel.magiccube.v2.config.LoginProvider
import com.cytavel.magiccube.v2.config.MessageListener

/**
 * 暴露给外部的公开 API。
 * 负责初始化 SDK（投放组件 AdsManager + 广告事件 AdsConfig）、
 * 跳转开链（jumpListener.jumpAdsWebView）、缓存清理（ReportCache.flushPending）以及
 * 广告曝光/点击上报。
 */
object MobileAds {

    /**
     * Assigned only in init; while it is null, both openLink overloads drop the URL without any
     * call.
     */
    private var clickListener: AdJumpListener? = null
    const val DEFAULT_LIMIT = 100
    const val ALTERNATE_LIMIT = 101
    /**
     * Only setLimit can change this; it starts at DEFAULT_LIMIT, 100.
     */
    var limit = DEFAULT_LIMIT
        private set

    /**
     * In-memory flag only; setSensorFlag does not touch the cached value that isSensorEnabled
     * reads.
     */
    var sensorStatus = false

    var schemeUrl = ""
        private set

    @JvmStatic
    fun setLimit(limit: Int) {
        this.limit = limit
    }

    @JvmStatic
    fun setSensorFlag(flag: Boolean) {
        sensorStatus = flag
    }

    @JvmStatic
    fun setSchemeUrl(schemeUrl: String) {
        this.schemeUrl = schemeUrl
    }


    /**
     * Each read builds a new BaseRequest and returns its app; device below works the same way.
     */
    val app
        get() = BaseRequest().app

    val device
        get() = BaseRequest().device

    // 读取本地缓存的开关，默认 true
    fun isSensorEnabled(): Boolean {
        // Read through CacheDelegate under the key ads_sensor_status, the same key
        // saveSensorStatus writes, with true as the default.
        val cache by CacheDelegate("ads_sensor_status", true)
        return cache
    }

    fun saveSensorStatus(close: Boolean) {
        // Assigning to the delegated local writes through CacheDelegate under the same key,
        // storing the argument as given.
        var cache by CacheDelegate("ads_sensor_status", true)
        cache = close
    }

    /**
     * 初始化 SDK，按以下顺序执行：
     * 1. 保存 jumpListener，供各类点击/跳转复用；
     * 2. AdsManager.init：投放组件初始化；
     * 3. AdsConfig（Builder + register）：广告事件上报组件，提供上报回调；
     * 4. 按配置初始化 MagicCube；
     * 5. 读取配置中心的 admaster_mutex_switch；
     * 6. 打印渠道号。
     */
    fun init(context: Application, channel: String, config: BaseAdConfig) {
        // A missing listener is only logged; init goes on, and later openLink calls do nothing.
        clickListener = config.getJumpListener()
        if (clickListener == null) {
            AdLog.e("Ads", "AdsConfig.HBAdClickListener 不能为空！")
        }
        // 初始化组件
        AdsManager.init(context, config)
        // 初始化事件上报组件
        AdsConfig.AdsConfigBuilder()
            .withEnabled(!config.enabled)
            .withHelper(object : AdEventReporter {
                override fun report(
                    pointId: String,
                    categoryId: String,
                    map: HashMap<String, String>?
                ) {
                    // The tracking listener is looked up at report time, so one set after init is
                    // still used; if it is null, the event is dropped.
                    AdsManager.adsConfig.getTrackingListener()?.trackEvent(pointId, categoryId, map)
                }
            })
            .withTag("HBAndroidMobileAds")
            .build(context)
            .register()
        // Running after AdsManager.init satisfies the guard in initMagicCube.
        if (config.adPersonalized) {
            initMagicCube()
        }
        try {
            // This local config shadows the parameter. Any exception from the config center is
            // caught and printed, so init still finishes and mutexEnabled keeps its value.
            val config = ConfigCenterManager.requireInstance().getModuleConfig("Platform")
            var mutexSwitch =
                config.getBoolean("admaster_mutex_switch", false) ?: false
            AdLog.d("admaster_mutex_switch: $mutexSwitch")
            // Only switches on; a false switch never clears a value set earlier through
            // setMutexEnabled.
            if (mutexSwitch) {
                this.mutexEnabled = true
            }
        } catch (t: Exception) {
            t.printStackTrace()
        }
        ReportCacheInitializer.init("hello", "tencent")
        // The SDK's JS bridge (the generated bridge table would hold this line).
        HybridServiceLoader.register(MarketingExposeHybridService::class.java)

        AdLog.d("SDK初始化>>>>>>>>>>>>> 渠道号:" + channel)
    }

    fun initMagicCube() {
        // AdsManager.application and adsConfig below need AdsManager to be ready, so the method
        // logs and returns if it is not.
        if (!AdsManager.isInitialized()) {
            AdLog.e("HBMobileAds.initWukong() 方法调用顺序错误，投放组件内部悟空的初始化能力依赖投放组件的初始化！请优先初始化投放组件!")
            return
        }
        val applicationContext = AdsManager.application
        val config = AdsManager.adsConfig
        val environment = CubeEnvironment.Builder()
            .withLocationManager(object : LocationProvider {
                // Each getter calls getGeoInfo on every read, so fresh location data is seen;
                // missing data gives an empty string or 0.0.
                override val cityName: String get() = config.getGeoInfo()?.city.orEmpty()

                override val address: String get() = config.getGeoInfo()?.ad.orEmpty()

                override val longitude: Double get() = config.getGeoInfo()?.lon ?: 0.0

                override val latitude: Double get() = config.getGeoInfo()?.lat ?: 0.0
            })
            .withClickHandler(object : ErrorListener {
                // Errors and messages both send their URL to openLink, so they depend on the
                // listener stored by init.
                override fun onError(url: String) {
                    openLink(applicationContext, url)
                }
            })
            .withRouter(object : MessageListener {
                override fun onMessage(url: String) {
                    openLink(applicationContext, url)
                }
            })
            .withUserManager(object : LoginProvider {
                // True only when an event handler exists and its isReady returns true; a null
                // handler means logged out.
                override fun isLoggedIn() = config.getEventHandler()?.isReady() == true

                override fun getPhone() = RepositoryHolder.getInstance().userRepository.getMobilePhone()

                override fun getUserId() = RepositoryHolder.getInstance().userRepository.getUserId()

                override fun getToken(): String = RepositoryHolder.getInstance().userRepository.getToken()

                override fun addLoginCallback(callback: LoginProvider.LoginCallback) {
                    // With no event handler, the login callback is never registered and never
                    // fires.
                    config.getEventHandler()?.setCallback(object : AdEventCallback {
                        override fun onSuccess() {
                            callback.onLoginSuccess()
                        }

                        override fun onFailure() {
                            callback.onLoginFailed()
                        }
                    })
                }
            })
            .withDebugMode(!config.enabled)
            .build(applicationContext)
        CubeManager.init(environment)
    }

    /**
     * 使用外部注册的跳转监听跳往落地页
     */
    fun openLink(context: Context, url: String?) {
        // A null or empty URL is logged and dropped.
        if (url.isNullOrEmpty()) {
            AdLog.d("跳转链接为空！！")
            return
        }
        clickListener?.jumpAdsWebView(context, url)
    }

    /**
     * Kotlin prefers the overload without defaulted parameters, so a two-argument
     * openLink(context, url) call resolves to the overload above, not this one.
     */
    fun openLink(context: Context, url: String?, title: String? = null) {
        if (url.isNullOrEmpty()) {
            AdLog.d("跳转链接为空！！")
            return
        }
        clickListener?.jumpAdsWebView(context, url, title)
    }

    /**
     * 清理广告上报事件缓存。
     */
    fun clearCache() {
        // Delegates to ReportCache.flushPending.
        ReportCache.flushPending()
    }

    const val APP_MUTEX_KEY = "app_mutex_admaster"
    /**
     * False by default; init sets it to true when admaster_mutex_switch is on, and setMutexEnabled
     * can set either value.
     */
    private var mutexEnabled = false

    fun getMutexEnabled() = mutexEnabled

    fun setMutexEnabled(enabled: Boolean) {
        mutexEnabled = enabled
    }

    /**
     * 上报广告曝光：按 impId + creativeId 定位 creative，再调用 (HBAdSourcesBean, index) 版本。
     */
    fun reportImpression(
        context: Context,
        metrics: HBAdContent?,
        impId: String?,
        creativeId: String?,
        debug:Boolean = false
    ) {
        // Returns silently when the content, adm or either id is missing, or when no source has a
        // matching impid; the first match is used.
        val sources = metrics?.adm ?: return
        if (impId.isNullOrBlank() || creativeId.isNullOrBlank()) return
        val source = sources.firstOrNull { it.impid == impId } ?: return
        // indexOfFirst gives -1 when no creative matches, and that index is still passed on. For
        // creatives [a, b] and creativeId c, reportImpressionAt receives -1: tracking runs and
        // exposure is skipped by the range check.
        val index = source.creative?.indexOfFirst { it.id == creativeId } ?: return
        reportImpressionAt(context, source, index,debug)
    }

    /**
     * 上报广告点击：按 impId + creativeId 定位 creative，再调用 (HBAdSourcesBean, index) 版本。
     */
    fun reportClick(
        context: Context,
        metrics: HBAdContent?,
        impId: String?,
        creativeId: String?,
        debug:Boolean = true
    ) {
        // Same lookup as reportImpression, but debug defaults to true here.
        val sources = metrics?.adm ?: return
        if (impId.isNullOrBlank() || creativeId.isNullOrBlank()) return
        val source = sources.firstOrNull { it.impid == impId } ?: return
        val index = source.creative?.indexOfFirst { it.id == creativeId } ?: return
        // An unmatched creativeId reaches openAdView as index -1.
        reportClickAt(context, source, index,debug)
    }

    /**
     * 上报指定 source 下第 index 个 creative 的曝光：
     * - 先按 index 上报 source；
     * - 再上报对应的单个 creative（index 越界时跳过）。
     */
    fun reportImpressionAt(context: Context, source: HBAdSourcesBean, index: Int,debug:Boolean = false) {
        // Tracking runs before the null and range checks, so it is called for any index, including
        // -1.
        ExposureReporter.reportTracking(source, index, null)
        val creatives = source.creative ?: return
        if (index !in creatives.indices) return
        ExposureReporter.reportExposure(context, source, creatives[index])
    }

    /**
     * 上报指定 source 下第 index 个 creative 的点击。
     */
    fun reportClickAt(context: Context, source: HBAdSourcesBean, index: Int,debug:Boolean = true) {
        // All work, including use of the debug flag, is left to ExposureReporter.openAdView.
        ExposureReporter.openAdView(context, source, index, debug)
    }

    /**
     * 初始化第三方广告平台 SDK，异常时仅打印堆栈。
     */
    fun initAdPlatform(context: Context, plID: String, appId: String) {
        // Catching Throwable covers both the AdDebugger constructor and ThirdCoreFacade.load. The
        // listener callbacks are empty, so the load result is not passed on to the caller.
        try {
            AdDebugger()
            ThirdCoreFacade.load(context, plID, appId, object : AdLoadListener {
                override fun onLoaded() {
                }

                override fun onError(code: Int, msg: String) {
                }
            })
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun initPangolin(context: Context, appId: String) {
        // Passes the fixed platform id Pangolin; initTencentGdt below passes TencentGDT in the
        // same way.
        initAdPlatform(context, "Pangolin", appId)
    }

    fun initTencentGdt(context: Context, appId: String) {
        initAdPlatform(context, "TencentGDT", appId)
    }

    fun setPrivacyPolicyChecker(privacyPolicyChecker: AdSupportChecker) {
        // Delegates to AppHelper.setPrivacyPolicyChecker.
        AppHelper.setPrivacyPolicyChecker(privacyPolicyChecker)
    }
}
