/*
 * Defines the web container's public contract: initialization, access to the offline, hybrid UI
 * and UBT modules, WebView creation, network preheating, user agent and memory trimming. The
 * module getters are nullable; in HbWebManager they stay null until init has finished its
 * background setup. getInterceptor and createWebView have non-null return types, so callers always
 * receive a usable object.
 */
package com.cytavel.hb.web

import android.app.Application
import android.content.Context
import android.webkit.WebView
import com.cytavel.hb.web.WebContainerConfig.WebContainerConfigBuilder
import com.cytavel.hb.web.WebContainerConfig.WebInfoProvider
import com.cytavel.hb.web.hybridui.HybridUiApi
import com.cytavel.hb.web.offline.BizManager
import com.cytavel.hb.web.performance.PerformanceListener
import com.cytavel.hb.web.ubt.UbtReporter
import java.util.concurrent.Executor

/**
 * initWithInfo builds the WebContainerConfig from the provider and a builder lambda and then
 * follows the init path. onTrimMemory takes Android trim-memory levels.
 */
interface WebApi {

    /**
     * 初始化容器
     */
    fun init(application: Application, config: WebContainerConfig)

    /**
     * 通过 WebInfoProvider 接口初始化容器，内部初始化逻辑和 init 一样
     * @param infoProvider WebInfoProvider 接口实现
     * @param configBuilder 通过 WebContainerConfigBuilder 配置一些非必要的功能
     */
    fun initWithInfo(
        application: Application,
        infoProvider: WebInfoProvider,
        configBuilder: WebContainerConfigBuilder.() -> Unit
    )

    /**
     * 获取容器当前版本
     *
     */
    fun getVersion(): String

    /**
     * 获取是否启用了WebView 预热
     */
    fun isWebViewReuseEnabled(): Boolean

    /**
     * ubt事件
     */
    fun getUbtRecorder(): UbtReporter?

    /**
     * 是否启用了离线包
     */
    fun isOfflineEnabled(): Boolean

    /**
     * 获取离线管理模块
     *
     */
    fun getOfflineCache(): BizManager?

    /**
     * 获取hybridUiApi模块
     *
     */
    fun getHybridUi(): HybridUiApi?

    /**
     * 获取webview的资源拦截器
     */
    fun getInterceptor(): ResourceInterceptor

    /**
     * 获取启动webView活跃池的大小
     *
     */
    fun getWebViewPoolSize(): Int

    /**
     * 获取一个外部 webView
     */
    fun createWebView(context: Context): WebView

    /**
     * 网络预热，开启时对url进行预连接
     * @param url 需要预热的地址
     */
    fun handleUrl(context: Context, url: String)

    /**
     * 获取执行的线程
     */
    fun getExecutor(): Executor?

    /**
     * 获取配置的UA
     *
     */
    fun getUserAgent(): String?

    /**
     * 获取性能监控core
     */
    fun getPerformanceCallback(): PerformanceListener?

    /**
     * 设置容器的cacheEnable
     */
    fun setCacheEnabled(context: Context, enabled: Boolean)

    /**
     * 触发离线化更新
     *
     * @param nextAction 离线更新操作完成后的回调
     */
    fun checkOfflineResource(bizName: String?, nextAction: (Boolean) -> Unit)

    /**
     * 根据配置更新UA
     *
     */
    fun setUserAgent(ua: String)

    /**
     * 获取特殊能力的配置文件
     */
    fun getWebConfig(): HbWebConfig?

    fun onTrimMemory(level: Int)
}
