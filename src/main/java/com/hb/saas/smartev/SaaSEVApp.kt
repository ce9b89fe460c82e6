package com.hb.saas.smartev

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView

import androidx.multidex.MultiDex
import androidx.work.Configuration

import com.hb.saas.smartev.helper.ApiEndpoints
import com.hb.saas.smartev.helper.HbWebContainerHelper
import com.hb.saas.smartev.helper.ThemeConfigHelper
import com.hb.saas.smartev.init.MetricsInitializer
import com.hb.saas.smartev.init.NetworkConfigInitializer
import com.hb.saas.smartev.init.PermissionLifecycleCallbacks
import com.hb.saas.smartev.init.router.RouterInitializer
import com.hb.saas.smartev.init.router.WebUrlInterceptor
import com.hb.saas.smartev.webkit.hybridJs.OhoH5WebBridgeService
import com.hb.saas.smartev.webkit.hybridJs.OhoRealmWebBridgeService
import com.hb.saas.smartev.webkit.hybridJs.lite.ble.LiteOhoRealmBleHybridService
import com.dalbelio.hybrid.HybridServiceLoader
import com.cytavel.ads.MobileAds
import com.cytavel.ads.config.AdJumpListener
import com.cytavel.ads.config.RetrofitAdConfig
import com.cytavel.ads.library_ads_base.common.AdsConstants
import com.cytavel.ads.library_ads_base.spi.AdProvider
import com.cytavel.ads.networks.NoFillAdProvider
import com.cytavel.ads.widget.splash.HBSplashPageView
import com.cytavel.bundlelibrary.util.AppInfo
import com.cytavel.router.Router
import com.cytavel.bundlelibrary.web.hybrid.service.HybridBusinessService
import com.cytavel.bundlelibrary.web.hybrid.service.HybridShareService
import com.cytavel.bundlelibrary.web.hybrid.service.HybridSystemService
import com.cytavel.bundlelibrary.web.hybrid.service.HybridNavBarService
import com.cytavel.bundlelibrary.web.hybrid.service.HybridPayService
import com.cytavel.bundlelibrary.web.hybrid.service.HybridThirdPayServie
import com.cytavel.bundlelibrary.web.hybrid.service.HybridThirdService
import com.cytavel.bundlelibrary.web.hybrid.service.HybridUBTBridgeService
import com.cytavel.android.component.environment2.EnvironmentManager
import com.cytavel.apm.matrix.HuskyAPM
import com.cytavel.apm.matrix.config.APMConfig
import com.cytavel.apm.matrix.provide.DefaultInfoProvider
import com.cytavel.publicbundle.util.VersionUtils
import com.hb.saas.smartev.helper.SharedPrefsHelper
import com.cytavel.component.cache.HelloCache
import com.cytavel.component.cache.HelloCacheConfig
import com.cytavel.dbbundle.DbHelper
import com.cytavel.map.splash.MapInitManager
import com.cytavel.mapbundle.LocationManager
import com.cytavel.startup.TaskDispatcher
import com.cytavel.startupprotect.protection.StartupProtectConfig
import com.cytavel.startupprotect.protection.StartupProtectionManager
import com.cytavel.abtest.core.AbTestManager
import com.cytavel.abtest.core.config.AppInfoProvider

import java.lang.reflect.Field
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

open class SaaSEVApp: Application(), Configuration.Provider {

    private val envName = "pro"
    private var versionName = "1.0.0"

    // 非 pro 环境开启调试模式
    private var debugMode = envName != "pro"
    private var appId = "com.phoenix.smartev"

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Multidex must be installed before any class from a secondary dex is loaded, so it runs
        // right after the base context is attached.
        MultiDex.install(this)
    }

    override fun onCreate()  {
        super.onCreate()
        // setDataDirectorySuffix exists only from API 28 and must run before any WebView is
        // created in this process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 每个进程使用独立的 WebView 数据目录
            WebView.setDataDirectorySuffix(HbWebContainerHelper.getProcessName(this).replace(':','_'))
        }

        // Counts this start and the crashes of the start (guarded when the switch that an earlier start stored from
        // the config center is on); repeated crashes turn on the safe mode.
        StartupProtectionManager.install(this, debugMode)

        // The table that generated code would fill: the page's JS bridges by their classMap names.
        HybridServiceLoader.register(OhoH5WebBridgeService::class.java)
        HybridServiceLoader.register(OhoRealmWebBridgeService::class.java)
        HybridServiceLoader.register(LiteOhoRealmBleHybridService::class.java)
        HybridServiceLoader.register(HybridShareService::class.java)
        HybridServiceLoader.register(HybridSystemService::class.java)
        HybridServiceLoader.register(HybridNavBarService::class.java)
        HybridServiceLoader.register(HybridUBTBridgeService::class.java)
        HybridServiceLoader.register(HybridPayService::class.java)
        HybridServiceLoader.register(HybridThirdPayServie::class.java)
        HybridServiceLoader.register(HybridThirdService::class.java)
        HybridServiceLoader.register(HybridBusinessService::class.java)

        // Start-up tasks of the modules run through the dispatcher, which keeps the application and
        // whether this is the main process.
        TaskDispatcher.init(this, !debugMode)

        // 先初始化配置里的定位sdk
        LocationManager.getInstance()

        // Order matters: location is requested first, then theme, database, metrics, network and
        // finally the router, which depends on nothing after it.
        ThemeConfigHelper.initConfig(this)

        DbHelper.init(this)
        // The business servers' environment records (server_info).
        EnvironmentManager.init(this)

        // The key-value cache (memory and CacheRoom.db) that native code and Flutter pages share.
        HelloCache.init(this, HelloCacheConfig.Builder().build())

        // envName is fixed to "pro" here, so debugMode is always false for metrics and network
        // setup.
        MetricsInitializer.initialize(this, envName, debugMode)

        //初始化网络请求配置
        NetworkConfigInitializer.initialize(this, envName, debugMode)

        // The A/B SDK on the app's environment (its server is UrlRegistry's entry for it), over the network set up above.
        AbTestManager.init(this, object : AppInfoProvider {
            override fun getEnv() = envName
            override fun getAppConfig(): AppInfoProvider.AppConfig? = null
            override fun appName() = "SaaSSmartEV"
            override val locationInfo: AppInfoProvider.LocationInfo? = null
            override val userInfo: AppInfoProvider.UserInfo? = null
        })

        // The config center exists now: the start-up protection's switches and limits are read and stored, so the
        // next start's install reads them.
        StartupProtectConfig.refreshConfig()

        // The map module's start: the reverse-geocode blacklist, recommend's experiments, the cached location for recommend.
        MapInitManager().initialize(this)

        RouterInitializer.initRouter(this, listOf(WebUrlInterceptor()))

        // The ad networks' adapters, as the router's generated table would list them (stubs/ad-networks: no fill).
        Router.registerService(AdProvider::class.java, AdsConstants.PANGOLIN, NoFillAdProvider::class.java, true)
        Router.registerService(AdProvider::class.java, AdsConstants.TENCENT_GDT, NoFillAdProvider::class.java, true)
        // The ads SDK on the app's API server, opening a creative's link through the router; it also starts the
        // magiccube card engine and the MarketingExpose bridge.
        MobileAds.init(this, AppInfo.getChannel(this).orEmpty(), RetrofitAdConfig(Retrofit.Builder()
            .baseUrl(ApiEndpoints.getBaseUrl() + "/").addConverterFactory(GsonConverterFactory.create()).build())
            .apply { setJumpListener(object : AdJumpListener {
                override fun jumpAdsWebView(context: Context, url: String, title: String?) = Router.open(context, url)
                override fun jumpAdsLink(context: Context, url: String) = Router.open(context, url)
            }) })
        // Caches the splash ad for the next launch: HBSplashLoadDataWorker, through WorkManager.
        HBSplashPageView.prepareAdUnit(SaaSEVSplashActivity.SPLASH_AD_UNIT_ID)

        // Asks for location when the web page shows, then starts LocationManager.initAppLocation.
        PermissionLifecycleCallbacks.initialize(this, envName, debugMode)

        // APM (crashes, network, page load) after the network and config center that it reads and the privacy
        // consent above; its records go to the hlog store "apm" and up to the APM gateway of the environment.
        HuskyAPM.initialize(this, APMConfig.Builder.newBuilder().envTag(envName)
            .enableCrash(true).enableNetwork(true).enablePageLoad(true)
            .infoProvider(object : DefaultInfoProvider() {
                override fun userId() = SharedPrefsHelper.getString(this@SaaSEVApp, "user_guid_cache_key")
                override fun channelId() = AppInfo.getChannel(this@SaaSEVApp).orEmpty()
                override fun buildCode() = VersionUtils.getVersionCode(this@SaaSEVApp).toString()
            }).build())
    }

    /** WorkManager starts on first use with this configuration (no start-up provider of the library is merged). */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * Reads a field declared on the instance's own class only; inherited fields throw
     * NoSuchFieldException.
     */
    fun readField(instance: Any, fieldName: String): Any {
        val field: Field = instance.javaClass.getDeclaredField(fieldName)
        field.isAccessible = true
        return field.get(instance)
    }

    /**
     * Only sets RxJava 2 system properties; they take effect only if set before RxJava's
     * schedulers are first loaded.
     */
    private fun configureRxPurge() {
        try {
            System.setProperty("rx2.purge-enabled", "true")
            System.setProperty("rx2.purge-period-seconds", "120")
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
    }

    fun isMainProcess():Boolean{
        return packageName == currentProcessName()
    }

    /**
     * Returns an empty string when the process list is null or holds no entry for this pid, so
     * isMainProcess is then false.
     */
    private fun currentProcessName(): String {
        val pid = Process.myPid()
        var processName = ""
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        manager.runningAppProcesses?.let { processes ->
            for (process in processes) {
                if (process.pid == pid) {
                    processName = process.processName
                }
            }
        }
        return processName
    }
}
