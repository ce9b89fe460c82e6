package com.cytavel.hb.logoracle

import android.app.Application
import com.cytavel.hb.logoracle.gather.ActivityLifecycleReporter
import com.cytavel.hb.logoracle.gather.NetworkTimingInterceptor
import com.cytavel.hb.logoracle.gather.SystemStateReporter
import com.cytavel.hb.logoracle.middleware.NetworkTruncateMiddleware
import com.cytavel.hb.logoracle.consumer.FileLogConsumer
import com.cytavel.hb.logoracle.consumer.UbtEventConsumer
import com.cytavel.hb.logoracle.service.EventInterceptor
import com.cytavel.hb.logoracle.service.LogEventSink
import com.cytavel.hb.logoracle.service.LogOracleConfig
import com.cytavel.hb.logoracle.service.LogOracleInitializer
import com.cytavel.hb.logoracle.service.model.LogEvent
import com.cytavel.hlog.HLogManager
import com.sankuai.waimai.router.Router
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.atomic.AtomicBoolean

object HBLogOracle {
    private var dispatcher: EventDispatcher? = null

    @JvmField
    val TAG = "WTM"

    private var application: Application? = null
    fun getApplication() = application

    private var config: LogOracleConfig? = null
    fun getConfig() = config

    // 防止重复初始化！
    private val initialized = AtomicBoolean(false)

    init {
        // The module's services that the dispatcher and getNetworkInterceptor look up (WMRouter's generated
        // table would hold these lines).
        Router.registerService(LogOracleInitializer::class.java, "NET_WORK", NetworkTimingInterceptor::class.java, true)
        Router.registerService(LogOracleInitializer::class.java, "ACTIVITY", ActivityLifecycleReporter::class.java, true)
        Router.registerService(LogOracleInitializer::class.java, "SYSTEM_STATE", SystemStateReporter::class.java, true)
        Router.registerService(EventInterceptor::class.java, "NETWORK_TRUNCATE", NetworkTruncateMiddleware::class.java, true)
        Router.registerService(LogEventSink::class.java, "UBT", UbtEventConsumer::class.java, true)
        Router.registerService(LogEventSink::class.java, "FILE", FileLogConsumer::class.java, true)
    }

    fun init(config: LogOracleConfig) {
        // Only the first call sets up; configs passed later are ignored.
        if (initialized.compareAndSet(false, true)) {
            // 初始化日志
            HLogManager.init(config.app)
            application = config.app
            this@HBLogOracle.config = config
            dispatcher = EventDispatcher(config)
        }
    }

    fun addNetworkInterceptor(netBuilder: OkHttpClient.Builder) {
        val netInterceptor = getNetworkInterceptor()
        if (netInterceptor != null) {
            netBuilder.addInterceptor(netInterceptor)
        }
    }

    /**
     * Returns null when the "NET_WORK" service is absent or is not a NetworkTimingInterceptor.
     */
    fun getNetworkInterceptor(): Interceptor? {
        // 获取网络拦截器实现！
        val service: LogOracleInitializer? = Router.getService(LogOracleInitializer::class.java, "NET_WORK")
        return service as? NetworkTimingInterceptor
    }

    /**
     * 【废弃】Android收集入口
     */
    @Deprecated(
        "第二个参数已经被废弃了！",
        ReplaceWith("track(event)", "com.cytavel.hb.logoracle.HBLogOracle.track")
    )
    /**
     * justUpload is ignored.
     */
    fun trackLegacy(event: LogEvent, justUpload: Boolean = false) {
        track(event)
    }

    /**
     * Android日志收集入口
     */
    fun track(event: LogEvent) {
        // Events tracked before init are dropped, not buffered.
        if (!initialized.get()) {
            return
        }

        // The flag is set before dispatcher is assigned, so an event in that gap is dropped
        // through the null check.
        dispatcher?.onResult(event.sourceFrom, event)
    }
}
