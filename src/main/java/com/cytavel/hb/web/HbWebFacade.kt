/*
 * Forwards each WebApi call to an implementation looked up through WMRouter under the key "oho".
 * When no implementation is found, it falls back to defaults: a plain WebView, false, 0, null,
 * EmptyResourceLoader or "noImpl". It also keeps its own list of package names, which
 * WebConfigDsl.addPackages fills and isPackageRegistered reads, and this list never reaches the
 * delegate.
 */
package com.cytavel.hb.web

import android.app.Application
import android.content.Context
import android.webkit.WebView
import com.cytavel.hb.web.WebContainerConfig.WebContainerConfigBuilder
import com.cytavel.hb.web.WebContainerConfig.WebInfoProvider
import com.cytavel.hb.web.hybridui.HybridUiApi
import com.cytavel.hb.web.offline.BizManager
import com.cytavel.hb.web.offline.EmptyResourceLoader
import com.cytavel.hb.web.performance.PerformanceListener
import com.cytavel.hb.web.ubt.UbtReporter
import com.sankuai.waimai.router.Router
import java.util.concurrent.Executor

/**
 * @description web门面
 */
object HbWebFacade : WebApi {

    /**
     * Looked up once, when the object is first used, and never reassigned. The "oho" service must
     * therefore be registered before anything touches HbWebFacade, which is why initialize()
     * registers it first.
     */
    private var delegate: WebApi? = Router.getService(WebApi::class.java, "oho")

    /**
     * 已注册的包名
     */
    private val packageNames: ArrayList<String> by lazy {
        arrayListOf()
    }

    override fun createWebView(context: Context): WebView {
        // With no delegate, this returns a bare android WebView built on the given context.
        return delegate?.createWebView(context) ?: WebView(context)
    }

    override fun isWebViewReuseEnabled(): Boolean {
        return delegate?.isWebViewReuseEnabled() ?: false
    }

    override fun getUbtRecorder(): UbtReporter? {
        return delegate?.getUbtRecorder()
    }

    override fun init(application: Application, config: WebContainerConfig) {
        delegate?.init(application, config)
    }

    override fun initWithInfo(
        application: Application,
        infoProvider: WebInfoProvider,
        configBuilder: (WebContainerConfigBuilder.() -> Unit)
    ) {
        delegate?.initWithInfo(application, infoProvider, configBuilder)
    }

    override fun isOfflineEnabled(): Boolean {
        return delegate?.isOfflineEnabled() ?: false
    }

    override fun getOfflineCache(): BizManager? {
        return delegate?.getOfflineCache()
    }

    override fun getHybridUi(): HybridUiApi? {
        return delegate?.getHybridUi()
    }

    override fun getInterceptor(): ResourceInterceptor {
        // Falls back to EmptyResourceLoader, so callers always get a non-null interceptor.
        return delegate?.getInterceptor() ?: EmptyResourceLoader
    }

    override fun onTrimMemory(level: Int) {
        delegate?.onTrimMemory(level)
    }

    override fun getVersion(): String {
        return delegate?.getVersion() ?: "noImpl"
    }

    override fun getWebViewPoolSize(): Int {
        return delegate?.getWebViewPoolSize() ?: 0
    }

    override fun getExecutor(): Executor? {
        return delegate?.getExecutor()
    }

    override fun setUserAgent(ua: String) {
        delegate?.setUserAgent(ua)
    }

    override fun getUserAgent(): String? {
        return delegate?.getUserAgent()
    }

    override fun getPerformanceCallback(): PerformanceListener? {
        return delegate?.getPerformanceCallback()
    }

    /**
     * With no delegate, nextAction is never invoked, so a caller waiting on that callback never
     * hears back.
     */
    override fun checkOfflineResource(key: String?, nextAction: (Boolean) -> Unit) {
        delegate?.checkOfflineResource(key, nextAction)
    }

    /**
     * Records the name only in this object; the delegate is not told.
     */
    fun addPackageName(pkgName: String) {
        packageNames.add(pkgName)
    }

    fun isPackageRegistered(pkgName: String): Boolean {
        return packageNames.contains(pkgName)
    }

    override fun getWebConfig(): HbWebConfig? {
        return delegate?.getWebConfig()
    }

    override fun handleUrl(context: Context, url: String) {
        delegate?.handleUrl(context, url)
    }

    override fun setCacheEnabled(context: Context, enabled: Boolean) {
        // The elvis to Unit only gives the expression type Unit when the delegate is null; the
        // call yields Unit either way.
        return delegate?.setCacheEnabled(context, enabled) ?: Unit
    }
}
