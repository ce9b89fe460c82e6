/*
 * Implements WebApi as the container's entry point. init runs once: it records the application and
 * a few settings, then builds the offline manager, hybrid UI module, WebView factory and UBT
 * reporter on a WebRuntime worker thread. Until that background step ends with flushPendingTasks,
 * the component getters return null, and createWebView and getInterceptor fall back to plain
 * defaults. handleUrl requests made in that window are queued and replayed once the state is
 * marked ready. Shared runtime values such as the user agent, privacy consent and the parsed
 * HbWebConfig live in one RealmSettings instance.
 */
package com.cytavel.hb.web

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.webkit.WebView
import com.cytavel.hb.web.WebContainerConfig.WebContainerConfigBuilder
import com.cytavel.hb.web.WebContainerConfig.WebInfoProvider
import com.cytavel.hb.web.hybridui.HybridUiApi
import com.cytavel.hb.web.hybridui.HybridUiModule
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.BizManager
import com.cytavel.hb.web.offline.EmptyResourceLoader
import com.cytavel.hb.web.offline.OfflineManager
import com.cytavel.hb.web.offline.tracking.OfflinePathStore
import com.cytavel.hb.web.performance.PerformanceListener
import com.cytavel.hb.web.prefs.RealmSettings
import com.cytavel.hb.web.ubt.PointIdEventListener
import com.cytavel.hb.web.ubt.UbtReporter
import com.cytavel.hb.web.util.HttpDownloader
import com.cytavel.hb.web.util.OhoWebViewFactory
import com.cytavel.hb.web.util.PreHeatWebViewFactory
import com.cytavel.hb.web.util.SevenDayWindow
import com.cytavel.hb.web.util.SystemUtils
import com.cytavel.hb.web.util.WebViewPreconnect
import com.cytavel.hb.web.view.OhoWebView
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class HbWebManager : WebApi {

    // region 初始化标志
    private val initialized = AtomicBoolean(false)
    // endregion

    // region 运行时状态
    private val webState = RealmSettings()
    // endregion

    // region 基础设施
    private var application: Application? = null
    // endregion

    // region 管理器组件
    private var webViewFactory: WebViewFactory? = null
    /**
     * These are assigned from the worker thread inside init and read from any thread, so each
     * stays null until that task reaches it.
     */
    private var ubtRecorder: UbtReporter? = null
    private var offlineManager: OfflineManager? = null
    private var hybridUi: HybridUiApi? = null
    // endregion

    // region 工具类
    fun setApplication(application: Application?) {
        this.application = application
    }

    fun getApplication() : Application? {
        return application
    }

    // endregion

    private val performanceListener : PerformanceListener by lazy {
        // Records the loaded URL only on OhoWebView instances; other WebView types pass through
        // unchanged.
        object : PerformanceListener {
            override fun onPageLoaded(view: WebView, url: String) {
                // 确保 view 是 OhoWebView 类型
                // 使用 safe-call 操作符 ?.，来安全地转换类型
                (view as? OhoWebView)?.tianqiPerformance = url
            }
        }
    }


    // region 任务执行
    private val pendingTasks : MutableList<Runnable> =
        Collections.synchronizedList(mutableListOf())
    // endregion

    // region 对外接口
    override fun initWithInfo(
        application: Application,
        infoProvider: WebInfoProvider,
        configBuilder: WebContainerConfigBuilder.() -> Unit
    ) {
        // The caller's lambda fills the builder and the result goes to init, so both entry points
        // share the same once-only guard.
        val builder = WebContainerConfigBuilder(infoProvider)
        configBuilder(builder)
        init(application, builder.build())
    }

    override fun init(application: Application, config: WebContainerConfig) {
        // compareAndSet lets only the first call proceed; later calls, even with a different
        // config, do nothing.
        if (initialized.compareAndSet(false, true)) {
            this.application = application
            webState.enabled = config.debugEnabled
            webState.retryCount = config.strategy
            // On low memory the offline cache is cleared, which does nothing until offlineManager
            // exists.
            application.registerComponentCallbacks(object : ComponentCallbacks {
                override fun onConfigurationChanged(newConfig: Configuration) {
                    // 配置改变
                }

                override fun onLowMemory() {
                    getOfflineCache()?.clearAll()
                }
            })
            // Everything below runs off the calling thread. The order matters:
            // checkOfflineResource needs offlineManager, and flushPendingTasks comes last so that
            // queued tasks see the finished setup.
            WebRuntime.execute {
                if (config.debugEnabled) {
                    FileLogger.init(WebRuntime.getDirectory(application))
                }
                // The userId string from the info provider is parsed as the HbWebConfig JSON, with
                // the OfflinePathStore path, or an empty string, as the version argument. When
                // userId is null, getWebConfig keeps returning null.
                val json = config.infoProvider.userId
                if (json != null) {
                    FileLogger.debug("初始化json配置项", json)
                    webState.resource = (
                        HbWebConfig(
                        OfflinePathStore.getPath(application) ?: "",
                        json
                    )
                    )
                }
                // 初始化依赖
                HttpDownloader.initCacheDir(application)
                this.offlineManager = OfflineManager(application, config)
                hybridUi = HybridUiModule()
                val wvFactory = config.wvFactory ?: OhoWebViewFactory()
                // Uses the cloud preload flag when a config exists and strategy 2 otherwise;
                // preheating is additionally limited to the main process.
                val preHeat = webState.resource?.isPreloadWebViewEnabled() ?: HbWebContainerStrategy.isStrategyEnabled(2)
                webViewFactory = PreHeatWebViewFactory(
                    application,
                    wvFactory,
                    SystemUtils.isMainProcess(application) && preHeat
                )
                // 注册ubt上报事件拦截器
                initUbtRecorder(config.ubtConfig)
                // Inside the SevenDayWindow check, an update starts with a null biz name and an
                // empty callback.
                if (SevenDayWindow.isWithinWindow(application)) {
                    checkOfflineResource(null) {  }
                }
                flushPendingTasks()
            }
        }
    }

    override fun checkOfflineResource(bizName: String?, nextAction: (Boolean) -> Unit) {
        // Without an application, the callback receives false at once.
        val app = application ?: return nextAction(false)
        // The device id is sent only after consent was recorded through setCacheEnabled.
        val deviceId: String? =
            if (webState.isPrivacyAgreed(app)) SystemUtils.getDeviceId(app) else null
        // If offlineManager is still null, nothing runs and nextAction is not called.
        offlineManager?.checkAndUpdatePkg(app, bizName, deviceId, nextAction)
    }

    private fun flushPendingTasks() {
        // Marking ready first means handleUrl calls made from now on go straight to executeOnIdle
        // instead of the list.
        webState.markReady()
        val iterator = pendingTasks.iterator()
        try {
            while (iterator.hasNext()) {
                try {
                    val next = iterator.next()
                    // Each task is only scheduled here; it runs later on the main thread, when its
                    // queue goes idle.
                    WebRuntime.executeOnIdle(next)
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
                // The task is removed even if scheduling threw, so it is not retried.
                iterator.remove()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    override fun getWebConfig(): HbWebConfig? {
        return webState.resource
    }

    override fun handleUrl(context: Context, url: String) {
        val task: Runnable = Runnable {
            // The config is read when the task runs, not when handleUrl is called, so a queued
            // task sees the config loaded during init.
            val webConfig = getWebConfig()
            webConfig?.apply {
                if (this.isNetPreheatEnabled()) {
                    WebViewPreconnect.preconnect(context, url)
                }
            }
        }
        if (webState.isReady()) {
            WebRuntime.executeOnIdle(task)
        } else {
            pendingTasks.add(task)
        }
    }

    override fun isOfflineEnabled(): Boolean {
        // Reports the value copied from config.debugEnabled during init.
        return webState.enabled
    }

    override fun getWebViewPoolSize(): Int {
        // Returns the value copied from config.strategy during init.
        return webState.retryCount
    }

    override fun getExecutor(): Executor {
        return WebRuntime.getExecutor()
    }

    override fun getVersion(): String {
        return "3.0.0"
    }

    private fun initUbtRecorder(listener: PointIdEventListener?) {
        this.ubtRecorder = UbtReporter(listener)
    }

    override fun createWebView(context: Context): WebView {
        // Before the factory exists, or when it returns null, a plain WebView is created directly.
        return webViewFactory?.create(context) ?: WebView(context)
    }

    override fun isWebViewReuseEnabled(): Boolean {
        val factory = webViewFactory
        if (factory is PreHeatWebViewFactory) {
            return factory.isPreHeatDisabled()
        }
        return false
    }

    override fun getUbtRecorder(): UbtReporter? {
        return ubtRecorder
    }

    override fun getOfflineCache(): BizManager? {
        return offlineManager
    }

    override fun getHybridUi(): HybridUiApi? {
        return hybridUi
    }

    override fun getInterceptor(): ResourceInterceptor {
        // Falls back to EmptyResourceLoader while there is no offline manager or it has no loader.
        return getOfflineCache()?.getLoader() ?: EmptyResourceLoader
    }

    override fun onTrimMemory(level: Int) {
        // 80 is ComponentCallbacks2.TRIM_MEMORY_COMPLETE; lower trim levels leave the cache
        // untouched.
        if (80 == level) {
            getOfflineCache()?.clearAll()
        }
    }

    override fun setUserAgent(ua: String) {
        webState.userAgent = ua
    }

    override fun getUserAgent(): String? {
        return webState.userAgent
    }

    override fun getPerformanceCallback(): PerformanceListener {
       return performanceListener
    }

    override fun setCacheEnabled(context: Context, enabled: Boolean) {
       // The consent flag stored here decides whether checkOfflineResource passes a device id.
       webState.setPrivacyAgreed(context, enabled)
    }

    // endregion
}
