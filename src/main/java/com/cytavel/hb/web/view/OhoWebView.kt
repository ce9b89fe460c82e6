/*
 * Hosts hybrid web pages in a WebView that applies fixed settings and routes its own page-event
 * and progress callbacks into script injection, timing and usage reports. Any client a caller
 * installs is kept as a delegate, so these internal steps still run. Every loadUrl goes through
 * loadUrlInternal. It resets per-load state, looks up a lifecycle owner from the context and
 * watches the package resolved from the URL. It then waits for the offline-resource check before
 * loading. Lifecycle events pause and resume the view and an optional FPS counter, and ON_DESTROY
 * runs a one-way release that reports counters and destroys the view. On attach, the view moves
 * into a WebNativeHybridLayout, which then receives any background set on the view.
 */
package com.cytavel.hb.web.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.PkgNameResolver
import com.cytavel.hb.web.R
import com.cytavel.hb.web.ResourceInterceptor
import com.cytavel.hb.web.apm.ApmLoader
import com.cytavel.hb.web.hybridui.core.WebNativeHybridLayout
import com.cytavel.hb.web.listener.ImageChooserBinder
import com.cytavel.hb.web.listener.ImageChooserListener
import com.cytavel.hb.web.listener.OhoWebViewListener
import com.cytavel.hb.web.listener.WebViewController
import com.cytavel.hb.web.log.FileLogger
import com.cytavel.hb.web.offline.HbBizInstallStatus
import com.cytavel.hb.web.offline.LoaderProvider
import com.cytavel.hb.web.offline.loader.BizLoaderHolder
import com.cytavel.hb.web.performance.PerformanceTracker
import com.cytavel.hb.web.ubt.UbtScene
import com.cytavel.hb.web.util.SystemUtils
import com.cytavel.hb.web.view.webclient.ChromeClientProxy
import com.cytavel.hb.web.view.webclient.ViewClientProxy

import java.io.File
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Observes its own lifecycle owner through onStateChanged and returns itself as the hybrid
 * layout's host WebView. The loader property exposes the lazily created BizLoaderHolder that the
 * offline-package steps use.
 */
open class OhoWebView constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
) : WebView(context, attributeSet),
    LifecycleEventObserver, WebViewController, WebNativeHybridLayout.HybridHost2, LoaderProvider {
    @JvmField
    val TAG = "OhoWebView"
    /**
     * Resolved lazily to <cacheDir>/webView/appCache, and first read when applySettings runs from
     * the init block.
     */
    private val baseCacheDir by lazy { File(context.cacheDir, "webView") }
    private val appCachePathLazy by lazy { File(baseCacheDir, "appCache").absolutePath }
    /**
     * Both inner clients must be created before the init block, because init passes them to the
     * overridden setters, which compare against them. Kotlin runs initializers in declaration
     * order, so if they were declared after init they would still be null there.
     */
    private val webViewClientImpl = PageEventClient()
    private val chromeClientImpl = ProgressChromeClient()
    /**
     * Holds the stock user agent, captured once, so that injectScript always appends to it rather
     * than to an earlier custom string.
     */
    private var defaultUserAgent: String? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var ohoWebViewListener: OhoWebViewListener? = null
    /**
     * Base timestamp and frame tally for the FPS window; both are reset each time a reading is
     * taken.
     */
    private var lastFrameTimeNanos: Long = 0
    private var frameCount = 0
    private var offlineMode: String? = null
    /**
     * Created in onAttachedToWindow when the view wraps itself. Page id, background colour and
     * container id all depend on it, and all fall back when it is null.
     */
    internal var parentLayout: WebNativeHybridLayout? = null
    var tianqiPerformance: String? = null
    private var lastUrl: String? = null // 用于监控和ubt，不直接参与业务
    /**
     * Set by loadUrlInternal and reload; withMatchInfo resolves the package name from it.
     */
    private var currentUrl: String? = null
    private var bizName: String? = null
    /**
     * Set only by releaseInternal. An offline check that completes after release then skips the
     * load.
     */
    private val released = AtomicBoolean(false)
    /**
     * Keeps the offline-cache observer registered only once, even if the view is attached to a
     * window several times.
     */
    private val observerAttached = AtomicBoolean(false)
    /**
     * Passed through unchanged as the isPreHeat field of load reports.
     */
    internal var preHeat: Boolean = false
    /**
     * Receives the name of each updated package and passes it to onBizUpdated.
     */
    private var offlineObserver = Observer<String> { bizName -> onBizUpdated(bizName) }
    /**
     * Used as a set: only its keys count, and every value stored is null.
     */
    private val disableHybridUiNames: HashMap<String, Any?> by lazy { HashMap() }
    private var debugView: OhoWebDebugView? = null
    private var frameCallback: Choreographer.FrameCallback? = null

    init {
        // Hardware layer, set before settings and clients are applied.
        setLayerType(View.LAYER_TYPE_HARDWARE, null)
        applySettings()
        setWebViewClient(webViewClientImpl)  // 使用 OhoWebView 的实例
        setWebChromeClient(chromeClientImpl)
        // Offline mode also acts as a debug switch: only then are the overlay view and the FPS
        // counter created, so frameCallback stays null otherwise.
        if (HbWebFacade.isOfflineEnabled()) {
            debugView = OhoWebDebugView(context)
            addView(debugView)
            // The first callback stores the base time and counts one frame. Once at least one
            // second has passed, fps = frames / elapsed seconds. For example, 60 frames over 1.016
            // s gives 59.05, shown as 59, and then the window restarts at that frame.
            frameCallback = Choreographer.FrameCallback { frameTimeNanos ->
                if (lastFrameTimeNanos == 0L) {
                    lastFrameTimeNanos = frameTimeNanos
                    frameCount++
                } else {
                    frameCount++
                }
                if (frameTimeNanos - lastFrameTimeNanos >= 1_000_000_000L) {
                    val fps = frameCount.toFloat() / ((frameTimeNanos - lastFrameTimeNanos) / 1e9f)
                    debugView?.setFps(fps.toInt())
                    frameCount = 0
                    lastFrameTimeNanos = frameTimeNanos
                }
                // Posts itself again, so the chain runs every frame until pauseFrames or
                // releaseFrames removes it. The first post happens in resumeFrames on ON_RESUME,
                // not here.
                Choreographer.getInstance().postFrameCallback(frameCallback)
            }
        }
        ApmLoader.loadApm(context.applicationContext)
    }

    /**
     * Builds a JavaScript array literal of single-quoted names and leaves out disabled ones. For
     * example, [a, b, c] with b disabled gives "['a','c']". A null list gives "[]". The index
     * counts only emitted names, so commas stay correct after a skipped name.
     */
    private fun toJsArray(names: List<String>?): String {
        val sb = StringBuilder()
        sb.append("[")
        if (names != null) {
            var index = 0
            for (name in names) {
                if (disableHybridUiNames.containsKey(name)) {
                    continue
                }
                if (index != 0) {
                    sb.append(",")
                }
                sb.append("'$name'")
                index++
            }
        }
        sb.append("]")
        return sb.toString()
    }

    /**
     * Finds the per-package counter map for the package of currentUrl, creating it on first use,
     * and hands it to call. When no package resolves, call is not invoked. reportMatchInfo sums
     * these maps on release.
     */
    fun withMatchInfo(call: (ConcurrentHashMap<String, Long>) -> Unit) {
        val pkgName = PkgNameResolver.resolve(currentUrl)
        if (!TextUtils.isEmpty(pkgName)) {
            if (matchInfo[pkgName] == null) {
                matchInfo[pkgName!!] = ConcurrentHashMap()
            }
            (matchInfo[pkgName]?.let {
                call.invoke(it)
            })
        }
    }

    /**
     * Affects only the realm_ui array built by later injections; a script that has already run is
     * not changed.
     */
    fun disableHybridUi(viewType: String) {
        disableHybridUiNames[viewType] = null
    }

    /**
     * Start times keyed by URL, written at page start and removed at page finish to measure load
     * time.
     */
    private val pageStartRecord: HashMap<String, Long> by lazy { HashMap() }

    /**
     * Builds one script of four assignments joined by ';', for example
     * window['realm']='<version>';window['realm_ui']=['x'];window['realm_density']=2.75;window['isRealmDebug']=false.
     * It runs at page start and again when progress reaches 70.
     */
    private fun injectRealmInfo() {
        val hybridUi = HbWebFacade.getHybridUi()  // 获取混合页面框架
        val validTypes = if (hybridUi != null) {
            // With no parentLayout the page id is "". A null hybrid UI or a null result both end
            // up as "[]" in the script.
            hybridUi.findViewTypes(context, parentLayout?.getPageId() ?: "")
                ?.filter {  // 过滤可用组件
                    val config = HbWebFacade.getWebConfig()
                    // A view type is kept when there is no web config, or when the config enables
                    // it for the current bizName.
                    config == null || config.isProjectEnabled(it, bizName)
                }
        } else {
            null
        }
        val data = HbWebFacade.getVersion()  // 获取realm版本号
        val dataToken = "window['realm']='$data'"
        val uiToken = "window['realm_ui']=${toJsArray(validTypes)}"  // 包含组件路由
        val density = context.resources.displayMetrics.density
        val densityToken = "window['realm_density']=$density"
        val debugToken = "window['isRealmDebug']=${HbWebFacade.isOfflineEnabled()}"
        val script = "$dataToken;$uiToken;$densityToken;$debugToken"
        evaluateJavascript(script, null) // 注入数据，实现 h5 invoke native端能力
        ApmLoader.injectApm(this)
    }

    // 内部使用
    private fun onPageStartedInternal() {
        // 这里应该注入native端数据，实现h5页面invoke native端能力
        injectRealmInfo()
        // Stops the monitor left from the previous page; onPageFinishedInternal starts it again
        // for the new one.
        WebViewPerformanceMonitor.removeMonitor(this)
        // Uses the WebView's current url, not the URL passed to the callback, so the start and
        // finish keys match.
        val currentUrl = url
        currentUrl?.let {
            pageStartRecord[it] = System.currentTimeMillis()
        }
        reportContainerUbt(UbtScene.RealmContainerPageStart, currentUrl)
        if (HbWebFacade.isOfflineEnabled()) {
            val script = WebViewPerformanceMonitor.readCachedScript(context)
            script?.let {
                evaluateJavascript(it, null)
            }
        }
        // Arms the second injection, which ProgressChromeClient runs once progress reaches 70.
        injectPending.set(true)
    }

    /**
     * Lets ApmLoader.bindWebView run only on the first loadUrlInternal of this view.
     */
    private var apmPending = true

    // 内部使用
    private fun onPageFinishedInternal() {
        val url = url
        // Removing the entry means each recorded start gives at most one finish report. A finish
        // whose url has no recorded start sends no report and does not start the monitor.
        val startTime = pageStartRecord.remove(url)
        if (startTime != null) {
            reportContainerUbt(UbtScene.RealmContainerPageFinish, url) {
                val consumeMillis = System.currentTimeMillis() - startTime
                val consumeMoreSeconds = consumeMillis / 1000.0
                // Buckets the load time in seconds. For example, 800 ms gives level 1, 2400 ms
                // gives 3, 4000 ms gives 5 and 6000 ms gives 99.
                val level = if (consumeMoreSeconds <= 1.0) {
                    1
                } else if (consumeMoreSeconds <= 2.0) {
                    2
                } else if (consumeMoreSeconds <= 3.0) {
                    3
                } else if (consumeMoreSeconds <= 5.0) {
                    5
                } else {
                    99
                }
                it["timeConsum"] = consumeMillis.toString()
                it["timeLevel"] = level.toString()

                // Stays 0.0 if reading the ratio throws, and is formatted to two decimals, so
                // 0.4567 becomes "0.46".
                var memoryUsageRatio = 0.0
                try {
                    memoryUsageRatio = SystemUtils.getMemoryUsageRatio(context)
                } catch (_: Exception) {
                }
                val memoryBig2DecimalPlace = String.format("%.2f", memoryUsageRatio)
                it["memory"] = memoryBig2DecimalPlace
            }
            WebViewPerformanceMonitor.startMonitor(this, getContainerId())
        }
        // Counts every page finish; releaseInternal compares it with loadCount to spot leaving
        // before any page finished.
        pageFinishCount.getAndAdd(1)
        // Reads window.offlineMode 300 ms after the finish and stores the raw result, which
        // getOfflineMode returns. The debug overlay shows the mode as on only when the result
        // equals "1".
        postDelayed({//获取 线上模式 与线下模式
            evaluateJavascript("window.offlineMode;") {
                offlineMode = it
                if (it != null) {
                    debugView?.setOfflineModeStatue("1" == it)
                }
            }
        }, 300)
    }

    /**
     * Passes the same listener to both inner clients, so page events and progress events reach it.
     */
    override fun setOhoWebViewListener(ohoWebViewListener: OhoWebViewListener?) {
        this.ohoWebViewListener = ohoWebViewListener
        webViewClientImpl.setListener(ohoWebViewListener)
        chromeClientImpl.setListener(ohoWebViewListener)
    }

    // 允许业务自定义 ChromeClient（可选）
    override fun setWebChromeClient(client: WebChromeClient?) {
        // Only null or the inner client reach WebView itself; any other client becomes the inner
        // client's delegate, so progress handling stays installed. releaseInternal passes null to
        // detach it.
        if (client == null || client == chromeClientImpl) {
            super.setWebChromeClient(client)
        } else {
            // 委托给业务方法，保持进度回调生效
            chromeClientImpl.setDelegate(client)
        }
    }

    override fun setWebViewClient(client: WebViewClient) {
        // Any client other than the inner one is kept as a delegate, so page-start and page-finish
        // handling always run.
        if (client == webViewClientImpl) {
            super.setWebViewClient(client)
        } else {
            // 委托给业务方法，保持页面事件生效
            webViewClientImpl.setDelegate(client)
        }
    }

    override fun setOnImageChooserListener(listener: ImageChooserListener) {
        // On O and later the listener goes to the currently installed chrome client, and only if
        // it implements ImageChooserBinder. Before O it goes straight to the inner client.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (webChromeClient as? ImageChooserBinder)?.setFileChooserHandler(listener)
        } else {
            chromeClientImpl.setFileChooserHandler(listener)
        }
    }

    /**
     * Runs once from the init block, before any URL is loaded.
     */
    private fun applySettings() {
        settings.apply {
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            javaScriptEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            javaScriptCanOpenWindowsAutomatically = true
            setNeedInitialFocus(false)
            cacheMode = WebSettings.LOAD_DEFAULT
            savePassword = false
            // The first call stores the stock agent. A null configured suffix becomes "", which
            // leaves the stock agent unchanged.
            if (defaultUserAgent == null) {
                defaultUserAgent = userAgentString
            }
            val config = HbWebFacade.getUserAgent()
            injectScript(config ?: "")
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            domStorageEnabled = true
            // 8 MiB, which is 8,388,608 bytes.
            setAppCacheMaxSize((8 * 1024 * 1024).toLong())
            setAppCachePath(appCachePathLazy)
            allowFileAccess = true
            setAppCacheEnabled(true)
            setGeolocationEnabled(true)
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            val config1 = HbWebFacade.getWebConfig()

            // Enabled only on API 23 and later, and only when the config asks for it; the change
            // is logged at error level.
            if (config1 != null && config1.isOffscreenPreRasterEnabled() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                FileLogger.error(TAG, "offscreenPreRaster设置为true")
                offscreenPreRaster = true
            }
        }
    }

    /**
     * Shows the toast only in offline/debug mode. It always logs and reloads, and the reload
     * override sends its own load report.
     */
    protected fun onBizUnavailable(biz: String) {
        if (HbWebFacade.isOfflineEnabled()) {
            Toast.makeText(
                context,
                "${biz}不可用，触发reload",
                Toast.LENGTH_LONG
            ).show()
        }
        FileLogger.info(TAG, "${biz}不可用，触发reload")
        reload()
    }

    override fun getOfflineMode(): String? {
        return offlineMode
    }

    /**
     * Returns the string "null" when there is no parentLayout. Every report uses this value as its
     * trace id.
     */
    fun getContainerId(): String {
        return parentLayout?.getPageId() ?: "null"
    }

    /**
     * Unwraps at most one MutableContextWrapper. Any other context that is not an Activity gives
     * null.
     */
    private fun getHostActivity(): Activity? {
        var currentContext: Context? = context ?: return null
        if (currentContext is MutableContextWrapper) {
            currentContext = (currentContext).baseContext
            if (currentContext is Activity) {
                return currentContext
            }
            return null
        }
        if (currentContext is Activity) {
            return currentContext
        }
        return null
    }

    /**
     * Does nothing without the original business URL or a host Activity. It reports that the
     * dialog was shown and registers the package with the loader before the dialog opens.
     */
    private fun forceReload(pkgName: String) {
        val url = bizUrl ?: return
        val activity = getHostActivity() ?: return
        FileLogger.debug(TAG, "[forceReload]: forceReload >> $pkgName")
        val start = System.currentTimeMillis()
        HbWebFacade.getUbtRecorder()?.reportWithTraceId(
            getContainerId(), UbtScene.RealmContainerConstrainDialog, hashMapOf(
                "pkgName" to pkgName
            )
        )
        webResourceLoader.register(pkgName)
        // The block reports its own load and the confirm time, then calls super.reload or
        // super.loadUrl. This skips this class's reload and loadUrl overrides, with their offline
        // check and second report.
        activity.showOutdatedDialog {
            reportContainerUbt(UbtScene.RealmContainerLoadUrl, url = this.url) {
                it["reload"] = "false"
                it["loadMode"] = "constrain"
                it["isPreHeat"] = preHeat.toString()
            }
            HbWebFacade.getUbtRecorder()?.reportWithTraceId(
                getContainerId(), UbtScene.RealmContainerConstrainConfirm, hashMapOf(
                    "pkgName" to pkgName,
                    "timeConsum" to (System.currentTimeMillis() - start).toString()
                )
            )
            // Reloads when the page is still on the original URL; otherwise it goes back to that
            // URL.
            if (TextUtils.equals(this.url, url)) {
                super.reload()
            } else {
                super.loadUrl(url)
            }
        }
    }

    private var bizUrl: String? = null // 业务执行loadUrl的原始url
    /**
     * Called only while bizName is empty, so the first package seen by this view is the one
     * observed. Observation is bound to the owner's lifecycle.
     */
    private fun observeBiz(owner: LifecycleOwner, bizName: String, url: String) {
        this.bizName = bizName
        bizUrl = url
        val offlineCache = HbWebFacade.getOfflineCache()
        offlineCache?.observeStatus(bizName, owner, Observer { it ->
            onBizStatus(bizName, it)
        })
    }

    private fun onBizStatus(biz: String, status: HbBizInstallStatus) {
        FileLogger.debug(TAG, "observeBizStatus >> $status")
        // BIZ_FORCE_RELOAD is the only status acted on; every other status is only logged.
        if (status == HbBizInstallStatus.BIZ_FORCE_RELOAD) {// 停留在当前页面等待用户操作
            forceReload(biz)
        }
    }

    // online update
    private fun onBizUpdated(bizName: String) {
        // Acts only on the package of the page shown now, and only if the page reports
        // window.offlineMode as "1". Then the package is unregistered from the loader before the
        // reload.
        if (bizName == PkgNameResolver.resolve(url)) {
            queryOfflineMode {
                if (!it) return@queryOfflineMode
                webResourceLoader.unregister(bizName)
                onBizUnavailable(bizName)
            }
        }
    }

    /**
     * The caller's fields are filled first, and the package fields are written after, so they
     * replace any same-named keys. A URL with no package gets "null" in all three package fields.
     */
    private fun reportContainerUbt(
        scene: UbtScene,
        url: String?,
        invoke: (ext: HashMap<String, String>) -> Unit = {})
    {
        val ext = HashMap<String, String>()
        invoke(ext)
        val pkgName = PkgNameResolver.resolve(url)
        if (TextUtils.isEmpty(pkgName)) {
            ext["pkgName"] = "null"
            ext["pkgVersion"] = "null"
            ext["deployVersion"] = "null"
        } else {
            ext["pkgName"] = pkgName!!
            val ver = webResourceLoader.getVersion(pkgName)
            ext["pkgVersion"] = ver ?: "null"
            val deployVer = webResourceLoader.getBizDir(pkgName)
            ext["deployVersion"] = deployVer ?: "null"
        }
        HbWebFacade.getUbtRecorder()
            ?.reportWithTraceId(getContainerId(), scene, ext, url)
    }

    override fun reload() {
        super.reload()
        // Reads url after super.reload(), so currentUrl is the page being reloaded.
        currentUrl = url
        reportContainerUbt(UbtScene.RealmContainerLoadUrl, currentUrl) {
            it["reload"] = "true"
            it["loadMode"] = "Normal"
        }
    }

    override fun loadUrl(url: String) {
        // Both the log and the Ready report measure from this call to the moment the offline check
        // lets the load go ahead. The Ready report is sent just before super.loadUrl runs.
        val startTime = System.currentTimeMillis()
        loadUrlInternal(url) {
            val redBag = System.currentTimeMillis() - startTime
            FileLogger.warn("loadUrl", "loadUrl前置耗时统计: $redBag ms")
            HbWebFacade.getUbtRecorder()?.reportWithTraceId(
                getContainerId(), UbtScene.RealmContainerReady, hashMapOf(
                    "timeConsum" to (System.currentTimeMillis() - startTime).toString()
                ), url
            )
            super.loadUrl(url)// 正常加载
        }
    }

    /**
     * Shares the same load path but sends no Ready report.
     */
    override fun loadUrl(url: String, additionalHttpHeaders: MutableMap<String, String>) {
        loadUrlInternal(url) {
            super.loadUrl(url, additionalHttpHeaders)// 正常加载
        }
    }

    /**
     * loadUrl 的统一入口：处理 javascript: 链接、离线包检查与埋点
     */
    private fun loadUrlInternal(url: String, normalCall: () -> Unit) {
        if (apmPending) {
            ApmLoader.bindWebView(this)
            apmPending = false
        }
        // javascript: URLs are run as script directly. They skip every reset and report below and
        // do not change the tracked URLs.
        if (url.startsWith("javascript:")) {
            evaluateJavascript(url, null)
            return
        }
        // Clears the state of the previous load so that the offline mode and performance values
        // reported later belong to this load.
        webPerformance?.clear()
        loadCount.getAndAdd(1)
        lastUrl = url
        currentUrl = url
        offlineMode = null
        tianqiPerformance = null
        var owner = lifecycleOwner
        if (owner == null) {
            owner = findLifecycleOwner(context)
        }
        // Without a lifecycle owner the page loads at once, with no package observation and no
        // offline check, and the report has no loadMode.
        if (owner == null) {
            normalCall()// 正常加载
            reportContainerUbt(UbtScene.RealmContainerLoadUrl, url) {
                it["reload"] = "false"
                it["isPreHeat"] = preHeat.toString()
            }
            return
        }
        val pkgName = PkgNameResolver.resolve(url)
        // Observes install status only for the first package this view sees.
        if (!TextUtils.isEmpty(pkgName)) {
            if (TextUtils.isEmpty(bizName)) {
                observeBiz(owner, pkgName!!, url)
            }
        }
        if (url.isNotEmpty()) {
            // Records the package even when observeBiz was skipped, so forceReload and status
            // checks have a URL to go back to.
            if (bizName == null) {
                bizName = pkgName
                bizUrl = url
            }
            // The load waits for this callback, whose flag decides the loadMode: "instant" when
            // true, "Normal" otherwise.
            HbWebFacade.checkOfflineResource(pkgName) {
                if (released.get())
                    return@checkOfflineResource
                normalCall()// 正常加载
                reportContainerUbt(UbtScene.RealmContainerLoadUrl, url) { ext ->
                    ext["reload"] = "false"
                    ext["loadMode"] = if (it) "instant" else "Normal"
                    ext["isPreHeat"] = preHeat.toString()
                }
            }
            return
        }
        // Reached only for an empty URL, which loads and reports without any offline check.
        normalCall()// 正常加载
        reportContainerUbt(UbtScene.RealmContainerLoadUrl, url) {
            it["reload"] = "false"
            it["loadMode"] = "Normal"
            it["isPreHeat"] = preHeat.toString()
        }
    }

    override fun injectScript(uaString: String) {
        // Replaces the whole agent instead of appending to the current one. With stock agent "X"
        // and suffix " Y", every call gives "X Y".
        settings.userAgentString = defaultUserAgent + uaString
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        var owner = lifecycleOwner
        if (owner == null) {
            owner = findLifecycleOwner(context)
        }
        owner?.let {
            lifecycleOwner = it
            registerLifecycle(it)
            // registerLifecycle runs on every attach, but the offline-cache observer is added only
            // once.
            if (observerAttached.compareAndSet(false, true)) {
                HbWebFacade.getOfflineCache()?.observe(it, offlineObserver)
            }
        }
        val webWrapper = parent as? ViewGroup
        // A parent with id webContainer is left as it is. For any other ViewGroup parent, this
        // view is removed, and a new WebNativeHybridLayout linked through attachHost is added at
        // the end of that parent with MATCH_PARENT size.
        if (webWrapper != null && webWrapper.id != R.id.webContainer) {// 避免重复处理
            webWrapper.removeView(this)
            parentLayout = WebNativeHybridLayout(context)
            parentLayout?.id = R.id.webNativeHybridLayout
            parentLayout?.attachHost(this)
            parentLayout?.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            webWrapper.addView(parentLayout)
        }
    }

    /**
     * Accepts the context itself or the base of one MutableContextWrapper; anything else gives
     * null, which disables offline observation.
     */
    private fun findLifecycleOwner(context: Context?): LifecycleOwner? {
        if (context is LifecycleOwner) {
            return context
        } else if (context is MutableContextWrapper) {
            val base = context.baseContext
            if (base is LifecycleOwner) {
                return base
            }
        }
        return null
    }

    private fun registerLifecycle(owner: LifecycleOwner) {
        owner.lifecycle.addObserver(this)
    }

    /**
     * Resumes the WebView, then starts the FPS chain, which stays inactive when no counter was
     * created.
     */
    private fun resumeFrames() {
        onResume()

        try {
            frameCallback?.let {
                Choreographer.getInstance().postFrameCallback(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Pauses the WebView and stops the FPS chain so no callbacks run while the page is in the
     * background.
     */
    private fun pauseFrames() {
        onPause()
        try {
            frameCallback?.let {
                Choreographer.getInstance().removeFrameCallback(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs the full release first, then drops the callback for good, so a later ON_RESUME cannot
     * start it again.
     */
    private fun releaseFrames() {
        releaseInternal()
        try {
            frameCallback?.let {
                Choreographer.getInstance().removeFrameCallback(it)
                frameCallback = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 按离线包统计资源（html、css、js 等）的命中与未命中次数
    private val matchInfoLazy = lazy { ConcurrentHashMap<String, ConcurrentHashMap<String, Long>>() }
    private val matchInfo by matchInfoLazy

    /**
     * Sends nothing if withMatchInfo never ran. For each package, html 3, js 5, css 2, otherRes 1
     * and noHitTotal 4 give matchTotal 11 and total 15; a missing key counts as 0.
     */
    private fun reportMatchInfo() {
        if (!matchInfoLazy.isInitialized())
            return
        // 按包上报
        for (pair in matchInfo) {
            val pkgData = pair.value
            val pkgName = pair.key
            val pkgVersion = HbWebFacade.getOfflineCache()?.getCurrentVersion(pkgName)
            var html = 0L
            var js = 0L
            var css = 0L
            var otherRes = 0L
            html += pkgData["html"] ?: 0L
            js += pkgData["js"] ?: 0L
            css += pkgData["css"] ?: 0L
            otherRes += pkgData["otherRes"] ?: 0L
            HbWebFacade.getUbtRecorder()?.reportWithTraceId(
                getContainerId(), UbtScene.RealmOfflinePkgMatchInfo, hashMapOf(
                    "pkgName" to pkgName,
                    "pkgVersion" to (pkgVersion ?: "null"),
                    "html" to (pkgData["html"] ?: 0L).toString(),
                    "js" to (pkgData["js"] ?: 0L).toString(),
                    "css" to (pkgData["css"] ?: 0L).toString(),
                    "otherRes" to (pkgData["otherRes"] ?: 0L).toString(),
                    "noHitTotal" to (pkgData["noHitTotal"] ?: 0L).toString(),
                    "noHithtml" to (pkgData["noHithtml"] ?: 0L).toString(),
                    "noHitjs" to (pkgData["noHitjs"] ?: 0L).toString(),
                    "noHitcss" to (pkgData["noHitcss"] ?: 0L).toString(),
                    "noHitotherRes" to (pkgData["noHitotherRes"] ?: 0L).toString(),
                    "matchTotal" to (html + js + css + otherRes).toString(),
                    "total" to (html + js + css + otherRes + (pkgData["noHitTotal"] ?: 0L)).toString()
                )
            )
        }
    }

    private fun releaseInternal() {
        // Releases the loader only if it was ever created, so the check does not create one.
        if (webResourceLoaderLazy.isInitialized())
            webResourceLoader.release()
        // Broadcasts while url is still readable, before destroy.
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("oho_realm_action_web_release").apply {
                putExtra("url", url)
            })
        // Reports leaving only when at least one load started and no page finished; the URL falls
        // back to lastUrl when url is empty.
        if (loadCount.get() != 0 && pageFinishCount.get() == 0) {
            val realUrl = if (!TextUtils.isEmpty(url)) url else lastUrl
            HbWebFacade.getUbtRecorder()
                ?.reportWithTraceId(getContainerId(), UbtScene.RealmContainerUserUnLoadExit, url = realUrl)
        }
        reportMatchInfo()
        // Null passes straight through the override, which detaches the inner chrome client.
        setWebChromeClient(null)
        (this.parent as? ViewGroup)?.removeView(this)
        // Set before destroy, so offline checks that complete later skip loading into a destroyed
        // view.
        released.set(true)
        lifecycleOwner = null
        destroy()
    }

    override fun getHostWebView(): WebView {
        return this
    }

    /**
     * Looks up the owner from the context on every call instead of using the cached owner, which
     * release clears.
     */
    override fun getLifecycle(): Lifecycle? {
        val owner = findLifecycleOwner(context)
        return owner?.lifecycle
    }

    /**
     * Passes true only when the script result is exactly "1"; anything else, including null, gives
     * false.
     */
    private fun queryOfflineMode(callBack: (Boolean) -> Unit) {
        evaluateJavascript("window.offlineMode;") {
            val offlineMode = "1" == it
            callBack(offlineMode)
        }
    }

    /**
     * Holds the last background requested before parentLayout existed; each later request replaces
     * it. It is stored, not applied.
     */
    internal var bgPenetrate: (() -> Unit) = {}

    fun resetBackground() {
        super.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * The WebView stays transparent and the colour goes to the hybrid layout. For example, white
     * set before attach leaves the view transparent and keeps white in bgPenetrate.
     */
    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(Color.TRANSPARENT)
        parentLayout?.setBackgroundColor(color) ?: kotlin.run {
            bgPenetrate = { parentLayout?.setBackgroundColor(color) }
        }
    }

    override fun setBackgroundResource(res: Int) {
        super.setBackgroundColor(Color.TRANSPARENT)
        parentLayout?.setBackgroundResource(res) ?: kotlin.run {
            bgPenetrate = { parentLayout?.setBackgroundResource(res) }
        }
    }

    /**
     * An expanded debug panel makes back available, so the host calls goBack, which collapses the
     * panel instead of navigating.
     */
    override fun canGoBack(): Boolean {
        if (HbWebFacade.isOfflineEnabled()) {
            if (debugView?.isExpanded() == true) return true
        }
        return super.canGoBack()
    }

    override fun goBack() {
        if (HbWebFacade.isOfflineEnabled()) {
            if (debugView?.isExpanded() == true) {
                debugView?.collapse()
                return
            }
        }
        super.goBack()
    }

    // 延迟到真正使用时再创建
    private val webResourceLoaderLazy = lazy { BizLoaderHolder() }
    private val webResourceLoader by webResourceLoaderLazy
    /**
     * Starts true and is set again at every page start, so realm info is injected once more per
     * page when progress reaches 70.
     */
    private val injectPending = AtomicBoolean(true)
    override val loader: ResourceInterceptor get() = webResourceLoader

    private var pageFinishCount = AtomicInteger(0)
    private var loadCount = AtomicInteger(0)
    /**
     * Exists only in offline/debug mode; otherwise it is null and the clear in loadUrlInternal is
     * skipped.
     */
    internal val webPerformance: PerformanceTracker? by lazy { if (HbWebFacade.isOfflineEnabled()) PerformanceTracker() else null }

    /**
     * Only resume, pause and destroy are handled; every other lifecycle event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> resumeFrames()
            Lifecycle.Event.ON_PAUSE -> pauseFrames()
            Lifecycle.Event.ON_DESTROY -> releaseFrames()
            else -> {
            }
        }
    }

    @Deprecated("这个方法失效了，js调用直接使用evaluateJavascript，而不是loadUrl")
    override fun setUseNewJsCall(enable: Boolean) {
    }

    /** Makes the WebView itself transparent once a WebNativeHybridLayout hosts it, so native views show through. */
    internal fun prepare() {
        super.setBackgroundColor(Color.TRANSPARENT)
    }

    // 内部 WebViewClient —— 专注页面生命周期
    private inner class PageEventClient : ViewClientProxy() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            FileLogger.debug(TAG, "onPageStarted: $url")
            onPageStartedInternal()
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            FileLogger.debug(TAG, "onPageFinished: $url")
            onPageFinishedInternal()
        }
    }

    // 内部 WebChromeClient —— 进度
    private inner class ProgressChromeClient : ChromeClientProxy() {
        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
            // With no business client to decide, the page's user is asked, as allpay's
            // ProgressWebChromeClient does; without a host Activity the proxy denies.
            val activity = getHostActivity()
            // Defers to the proxy when a business client is set or no Activity hosts the view.
            if (getDelegate() != null || activity == null) return super.onGeolocationPermissionsShowPrompt(origin, callback)
            AlertDialog.Builder(activity)
                .setMessage("$origin 请求获取您的位置信息")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> callback(origin, true, false) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> callback(origin, false, false) }
                .show()
        }

        /**
         * Runs the second injection at most once after each page start, on the first progress
         * value of 70 or more.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            FileLogger.debug(TAG, "onProgressChanged: $newProgress")
            //当加载到超过70的时候就注入
            if (injectPending.get() && newProgress >= 70) {//加载一次就为false
                injectRealmInfo()
                injectPending.set(false)
            }
        }
    }

}
