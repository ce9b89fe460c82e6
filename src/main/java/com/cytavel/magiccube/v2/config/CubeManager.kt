/*
 * A process-wide singleton that configures the engine and hands out host handlers. init stores the
 * CubeEnvironment, feeds screen metrics to RpxParser, stores the context in AppContextHolder and
 * starts EngineManager. Every handler getter goes through selectRouter, which prefers
 * starter.moduleFactory and otherwise uses a ComponentFactory looked up through Router. The
 * page-loading calls delegate to PreloadManager. prefetchUrls and loadUrl refuse to run until
 * AppContextHolder holds a context, so init must be called before them.
 */
package com.cytavel.magiccube.v2.config

import android.app.Activity
import com.cytavel.magiccube.parser.util.RpxParser
import android.content.Context
import com.cytavel.magiccube.AppContextHolder
import com.cytavel.magiccube.parser.engine.EngineManager
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.v2.PreloadManager
import com.cytavel.magiccube.v2.loader.Prefetcher
import com.cytavel.magiccube.v2.loader.PreloadRunner
import com.cytavel.magiccube.v2.log.error
import com.cytavel.magiccube.v2.net.request.MagicRequest
import com.cytavel.magiccube.v2.render.CacheItem
import com.cytavel.magiccube.v2.render.CacheRequest
import com.cytavel.magiccube.v2.render.CacheResult
import com.cytavel.magiccube.v2.render.PageListener
import com.cytavel.router.Router

object CubeManager {

    /**
     * Reading this before init throws. selectRouter checks isInitialized first, so the handler
     * getters are safe to call early.
     */
    lateinit var starter: CubeEnvironment

    /**
     * init fills this with a default only when it is still null, so a tracker set before init
     * survives it.
     */
    var config: CubeTracker? = null

    private var debugMode = false

    private var systemCode: String? = null

    private var routerService: ComponentFactory? = null

    /**
     * A found service is cached for later calls. A failed or null lookup caches nothing, so the
     * Router lookup is tried again on every call until it succeeds. Any Throwable thrown by the
     * lookup is turned into null.
     */
    private fun resolveRouter(): ComponentFactory? {
        val existing = routerService
        if (existing != null) return existing
        val service = try {
            Router.getService(ComponentFactory::class.java)
        } catch (e: Throwable) {
            null
        }
        routerService = service
        return service
    }

    /**
     * Stays empty until init sets it from CommonUtils.getLocaleString.
     */
    var appName = ""

    fun getEventTracker(): EventTracker? {
        // A tracker from config is preferred. The configured or router factory is used only when
        // config has none.
        return config?.tracker ?: (AppContextHolder.getContext())?.let { selectRouter()?.createTracker(it) }
    }

    /**
     * Returns null before init has stored a context, or when no factory can be found.
     */
    fun getImageLoader(): ImageLoader? {
        return (AppContextHolder.getContext())?.let { selectRouter()?.createImageLoader(it) }
    }

    fun getActionHandler(): NativeActionHandler? {
        return (AppContextHolder.getContext())?.let { selectRouter()?.createJsBridge(it) }
    }

    fun getMapRequestHandler(context: Activity):MapRequestHandler?{
        // The let is redundant because the Activity is non-null, so the result depends only on the
        // selected factory.
        return context.let { selectRouter()?.createMapRequestHandler(it) }
    }

    fun getRequestHandler(context: Activity):RequestHandler?{
        return context.let { selectRouter()?.createRequestHandler(it) }
    }

    fun getNavigationHandler(context: Activity):NavigationHandler?{
        return context.let { selectRouter()?.createNavigationHandler(it) }
    }

    /**
     * If init has run but the environment has no moduleFactory, this still falls back to the
     * Router service.
     */
    private fun selectRouter(): ComponentFactory? =
        if (::starter.isInitialized) starter.moduleFactory ?: resolveRouter()
        else resolveRouter()

    /**
     * The value is fetched once and then reused. If MagicRequest returns null, nothing is stored,
     * so the next call fetches again, and this call returns the literal fallback.
     */
    fun getSystemCode(): String {
        if (systemCode == null) {
            systemCode = MagicRequest().getSystemCode()
        }
        return systemCode ?: "62"
    }

    /**
     * A no-op kept only for existing callers.
     */
    @Deprecated(message = "废弃，使用 MagicCube.getTracker() 方法获取相关处理器")
    fun clearTracker() {
    }

    fun isDebugMode(): Boolean = debugMode

    /**
     * The rpx scale uses the screen width at the moment init runs, so it does not follow later
     * rotation or resizing.
     */
    fun init(starter: CubeEnvironment) {
        this.starter = starter
        debugMode = starter.debugMode
        if (config == null) {
            config = CubeTracker.Builder().build()
        }
        val appContext = starter.context.applicationContext
        AppContextHolder.setContext(appContext)
        RpxParser.setDensity(starter.context.resources.displayMetrics.density)
        RpxParser.setScaledDensity(starter.context.resources.displayMetrics.scaledDensity)
        // scale of the screen width against a 750-unit design width
        RpxParser.setRpxScale(starter.context.resources.displayMetrics.widthPixels / 750f)
        AppContextHolder.setContext(starter.context)
        // The lambda reads starter.clickHandler each time it runs. A null handler silently drops
        // the message.
        RpxParser.setErrorCallback { msg -> starter.clickHandler?.onError(msg) }
        appName = CommonUtils.getLocaleString(starter.context)
        EngineManager.init(appContext)
    }

     /**
      * Before init, the URLs are only logged and dropped, and nothing is queued.
      */
     fun prefetchUrls(urls: List<String>) {
         if (AppContextHolder.getContext() == null) {
             error( "还没有初始化，请初始化！【 MagicCube.doInit(starter: MagicStarer) 】")
            return
        }
        PreloadManager.enqueue(urls)
    }

    /**
     * Before init, the listener gets notifyError with code 198 and no preload starts, so callers
     * always hear back.
     */
    fun loadUrl(url: String, callback: PageListener) {
        if (AppContextHolder.getContext() == null) {
            error( "还没有初始化，请初始化！【 MagicCube.doInit(starter: MagicStarer) 】")
            callback.notifyError(198,"还没有初始化，请初始化！【 MagicCube.doInit(starter: MagicStarer) 】")
            return
        }
        PreloadManager.preload(url,callback)
    }


    @Throws(Exception::class)
    fun dispatchJson(json: String) {
        PreloadManager.saveStyle(json)
    }

    /**
     * Unlike loadUrl, this does not check for init. It returns PreloadManager's result as is,
     * which may be null.
     */
    fun requestSync(url: String?, params: Map<String, Any?>?): CacheItem? {
        return PreloadManager.loadStyle(url,params)
    }
    fun requestSyncRaw(url: String?, params: Map<String, Any?>?): CacheItem? {
        return PreloadManager.loadStyleFromDisk(url,params)
    }

    /**
     * The 500 ms default is passed straight to PreloadManager.preloadBatch along with the
     * callback.
     */
    fun sendRequests(
        request: List<CacheRequest>,
        timeoutMs: Long = 500,
        callback: (CacheResult<List<CacheResult<CacheItem>>>) -> Unit
    ) {
        PreloadManager.preloadBatch(request, timeoutMs, callback)
    }
    /**
     * No timeout is passed, so PreloadManager's timeout-free overload decides how long to wait.
     * The callback may be omitted.
     */
    fun  sendRequestsDefault(
        requests: List<CacheRequest>,
        callback: ((CacheResult<List<CacheResult<CacheItem>>>) -> Unit)? = null
    ) {
        PreloadManager.preloadBatch(requests, callback)
    }
    fun sendRequest(
        request: CacheRequest,
        timeoutMs: Long = 500,
        callback: (CacheResult<CacheItem>) -> Unit
    ){
        PreloadManager.preloadRequest(request,timeoutMs, callback)
    }

     /**
      * Each call builds a new Prefetcher for the given context.
      */
     fun createTracker(context: Context): PreloadRunner = Prefetcher(context)

}
