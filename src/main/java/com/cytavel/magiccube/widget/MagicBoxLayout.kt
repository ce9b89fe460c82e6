/*
 * Hosts a vertical container view that loads a card from a URL or a style string and renders it
 * through one shared StyleViewController. Each load builds a RenderConfig from the caller's
 * CubeConfig and this view's registered factories, rebinds the shared CardRequestController to it,
 * sets a once-only callback wrapper on the loader, then starts loading. The suspending entry
 * points turn that callback into an Int return code via suspendCoroutine, while the
 * resolveErrorCode variants only check their arguments and return a code at once. The window and
 * visibility hooks destroy the loader once the hosting activity is no longer alive.
 */
package com.cytavel.magiccube.widget

import android.content.Context
import com.cytavel.magiccube.parser.core.ErrorCodes
import com.cytavel.magiccube.parser.util.RpxParser
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.magiccube.model.ResourceData
import com.cytavel.magiccube.model.TypeName
import com.cytavel.magiccube.model.TypeNames
import com.cytavel.magiccube.parser.WKLifecycleProcessor
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.util.TextTools
import com.cytavel.magiccube.v2.LoadCallback
import com.cytavel.magiccube.v2.MagicLink
import com.cytavel.magiccube.v2.StyleViewController
import com.cytavel.magiccube.v2.binding.CardRequestController
import com.cytavel.magiccube.v2.contract.RendererProvider
import com.cytavel.magiccube.v2.click.MagicDialogPresenter
import com.cytavel.magiccube.v2.click.UrlClickHandler
import com.cytavel.magiccube.v2.config.CubeConfig
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.monitor.trace.PageLoadTracker
import com.cytavel.magiccube.v2.js.QuickJsEngine
import com.cytavel.magiccube.v2.log.logDebug
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

class MagicBoxLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    enum class LoadingState {
        Loading,
        Complete,
        Fail,
        First
    }

    var orgUrl: String? = null
    var orginData: Map<String, *>? = null
    @Volatile
    var loadingState: LoadingState = LoadingState.First
    var orgStyleId: String = ""
    private var loadTime = 0L

    /**
     * Kotlin runs initializers in declaration order, so this block runs before dataCenter, the
     * factory maps and the controllers below are assigned; init() must touch only LinearLayout
     * state.
     */
    init {
        init()
    }

    /**
     * One JobScope is passed to the CardRequestController and also as the image loader of every
     * RenderConfig built here, so they share it for the view's lifetime.
     */
    private val dataCenter = JobScope()
    var dataMap: HashMap<String, ResourceData> = hashMapOf()
    private val customFactories =
        ConcurrentHashMap<String, WidgetRenderer>()
    private val viewFactories = ConcurrentHashMap<String, RendererProvider<out View>>()
    private val loader = StyleViewController(this)
    private val contextHolder = MagicDialogPresenter(context)
    /**
     * Built from the JobScope, dialog presenter and loader above, so it must stay declared below
     * them; each load rebinds it to that load's RenderConfig and CubeConfig.
     */
    private val eventDispatcher = CardRequestController(dataCenter, contextHolder, loader)

    private fun init() {
        orientation = VERTICAL
    }

    fun onLayoutReady() {

    }

    @Deprecated("请使用 loadByUrl 或者 loadByUrlSuspend")
    suspend fun loadSuspend(
        url: String?,
        params: Map<String, *>?,
        config: CubeConfig? = null,
        openWebBlock: ((String) -> Unit)?
    ): Int {
        // A null params becomes an empty map, so loadWithCheck can only reject this call for a
        // blank URL.
        return loadWithCheck(
            url,
            if (params == null) {
                hashMapOf<String, Any>()
            } else {
                params
            }, config, openWebBlock
        )
    }

    /**
     * With no CubeConfig, loadWithListener falls back to defaultConfig() for the tracker and takes
     * the URL-fetch path.
     */
    @Deprecated("请使用 loadByUrl 或者 loadByUrlSuspend")
    suspend fun loadSuspendNoOptions(
        url: String?,
        params: Map<String, *>?,
        openWebBlock: ((String) -> Unit)?
    ): Int {
        return loadWithCheck(
            url,
            if (params == null) {
                hashMapOf<String, Any>()
            } else {
                params
            }, null, openWebBlock
        )
    }

    /**
     * Suspends exactly like loadSuspend until the load reports back; nothing here runs
     * asynchronously apart from that suspension.
     */
    @Deprecated("请使用 loadByUrl 或者 loadByUrlSuspend")
    suspend fun loadAsync(
        url: String?,
        params: Map<String, *>?,
        config: CubeConfig? = null,
        openWebBlock: ((String) -> Unit)?
    ): Int {
        return loadWithCheck(
            url,
            if (params == null) {
                hashMapOf<String, Any>()
            } else {
                params
            }, config, openWebBlock
        )
    }

    @Deprecated("请使用 loadByUrl 或者 loadByUrlSuspend")
    suspend fun loadAsyncNoOptions(
        url: String?,
        params: Map<String, *>?,
        openWebBlock: ((String) -> Unit)?
    ): Int {
        return loadWithCheck(
            url,
            if (params == null) {
                hashMapOf<String, Any>()
            } else {
                params
            }, null, openWebBlock
        )
    }

    /**
     * Returns an error code without starting a load when url is null, empty or whitespace, e.g. "
     * " gives invalidUrl(); otherwise suspends in loadCoroutine until the loader reports success
     * or failure.
     */
    private suspend fun loadWithCheck(
        url: String?,
        params: Map<String, *>?,
        config: CubeConfig? = null,
        openWebBlock: ((String) -> Unit)?
    ): Int {
        return when {
            url.isNullOrBlank() -> {
                ErrorCodes.StatusCodes.invalidUrl()
            }
            params == null -> {
                ErrorCodes.StatusCodes.invalidParams()
            }
            else -> loadCoroutine(url, params, config, openWebBlock)
        }
    }

    /**
     * Never loads: after the empty-map substitution, a non-blank url always yields unsupported()
     * from checkAndResolve.
     */
    @Deprecated("请使用 loadByUrl 或者 loadByUrlSuspend")
    fun resolveErrorCode(
        url: String?,
        params: Map<String, *>?,
        openWebBlock: (String) -> Unit
    ): Int {
        return checkAndResolve(
            url, if (params == null) {
                hashMapOf<String, Any>()
            } else {
                params
            }, openWebBlock
        )
    }

    @Deprecated("请使用 loadByUrl 或者 loadByUrlSuspend")
    fun resolveErrorCodeAlt(
        url: String?,
        params: Map<String, *>?,
        openWebBlock: ((String) -> Unit)?
    ): Int {
        return checkAndResolve(
            url, if (params == null) {
                hashMapOf<String, Any>()
            } else {
                params
            }, openWebBlock
        )
    }

    // Only validates the arguments; nothing is loaded here.
    private fun checkAndResolve(
        url: String?,
        params: Map<String, *>?,
        openWebBlock: ((String) -> Unit)?
    ): Int {
        return when {
            url.isNullOrBlank() -> {
                ErrorCodes.StatusCodes.invalidUrl()
            }
            params == null -> {
                ErrorCodes.StatusCodes.invalidParams()
            }
            else -> {
                ErrorCodes.StatusCodes.unsupported()
            }
        }
    }

    /**
     * 注册自定义组件
     */
    @Deprecated("请使用 registerCustomComponentFactory")
    fun registerFactory(factory: WidgetRenderer) {
        // Reads the renderer's own class annotations by reflection. TypeName is checked first, so
        // a class carrying both registers only its single name; a class with neither is not
        // registered, and an existing entry under the same key is overwritten.
        if (factory.javaClass.isAnnotationPresent(TypeName::class.java)) {
            val annotation = factory.javaClass.getAnnotation(TypeName::class.java)
            val key = annotation!!.name
            customFactories[key] = factory
        } else if (factory.javaClass.isAnnotationPresent(TypeNames::class.java)) {
            val annotation = factory.javaClass.getAnnotation(TypeNames::class.java)
            // Every alias maps to the same renderer instance.
            annotation!!.names.forEach {
                customFactories[it] = factory
            }
        }
    }

    /**
     * Replaces any provider already registered under name.
     */
    fun registerViewFactory(name: String, factory: RendererProvider<out View>) {
        viewFactories[name] = factory
    }

    /**
     * A fresh default CubeConfig per call, used only for the MagicLink when the caller passes
     * none; cfg still receives the null config.
     */
    private fun defaultConfig(): CubeConfig {
        return CubeConfig.Builder().build()
    }


    /**
     * Returns success() or the code passed to onFailure, whichever the loader reports first.
     */
    suspend fun loadCoroutine(
        url: String?,
        params: Map<String, *>?,
        config: CubeConfig? = null,
        openWebBlock: ((String) -> Unit)?
    ): Int =
        suspendCoroutine { continuation ->
            val hasResumed = Ref.BooleanRef()
            // The coroutine stays suspended until the loader calls the reporter; the shared flag
            // lets only the first outcome resume it, since resuming a continuation twice throws
            // IllegalStateException.
            loadWithListener(
                url,
                params,
                config,
                OnceCoroutineReporter(
                    hasResumed,
                    continuation
                ),
                openWebBlock
            )
        }

    /**
     * Same suspension scheme as loadCoroutine, but url is handed to loadStyleString through
     * loadWithListenerAlt instead of being fetched.
     */
    suspend fun loadCoroutineAlt(
        url: String?,
        params: Map<String, *>?,
        config: CubeConfig? = null,
        block: ((String) -> Unit)?
    ): Int = suspendCoroutine { continuation ->
        val hasResumed = Ref.BooleanRef()
        loadWithListenerAlt(
            url, params, config,
            OnceCoroutineListener(
                hasResumed,
                continuation
            ), block
        )
    }

    fun loadWithListener(
        url: String?,
        params: Map<String, *>?,
        config: CubeConfig? = null,
        listener: LoadCallback? = null,
        openWebBlock: ((String) -> Unit)?
    ) {
        // The tracker's MagicLink turns a null url into an empty string and a null config into the
        // default, while cfg below still receives the raw nullable values.
        val session =
            PageLoadTracker(MagicLink.Factory.create(url ?: "", config ?: defaultConfig()))
        // A renderer supplied in the config selects loadFromMeta instead of loading the style by
        // URL.
        val renderer = config?.renderer
        val cfg = RenderConfig.Builder().withContext(context)
            .withTemplateFactory(customFactories)
            .withCallback(UrlClickHandler(config,openWebBlock))
            .withActionListener(eventDispatcher)
            .withStateListener(config?.exposureListener)
            .withImageLoader(dataCenter)
            .withService(config?.errorListener)
            .withDataSource(config)
            .withLoadingView(contextHolder)
            .withUrl(url)
            .withSession(session)
            .withParams(params)
            .withViewFactories(viewFactories)
            .build()
        // The dispatcher is shared by every load on this view, so it is rebound to the newest cfg
        // and config before loading starts.
        eventDispatcher.bindConfig(cfg).bindDataSource(config)
        // A fresh flag per load, so an earlier load's wrapper having fired does not silence this
        // one.
        val hasResumed = Ref.BooleanRef()
        loader.setListener(OnceLoadReporter(hasResumed, listener))
        if (renderer == null) {
            // reloadEnabled counts as false when there is no config.
            loader.loadStyleInternal(url, params, cfg, config?.reloadEnabled ?: false)
        } else {
            loader.loadFromMeta(renderer, cfg)
        }
    }

    fun loadWithListenerAlt(
        url: String?,
        params: Map<String, *>?,
        config: CubeConfig? = null,
        listener: LoadCallback? = null,
        openWebBlock: ((String) -> Unit)?
    ) {
        // The tracker's MagicLink always uses an empty URL here; the raw string becomes the tag
        // and its TextTools.toKey form the config URL.
        val session =
            PageLoadTracker(MagicLink.Factory.create("", config ?: defaultConfig()))
        val cfg = RenderConfig.Builder().withContext(context)
            .withTemplateFactory(customFactories)
            .withCallback(UrlClickHandler(config,openWebBlock))
            .withActionListener(eventDispatcher)
            .withStateListener(config?.exposureListener)
            .withImageLoader(dataCenter)
            .withService(config?.errorListener)
            .withLoadingView(contextHolder)
            .withDataSource(config)
            .withTag(url)
            .withUrl(TextTools.toKey(url))
            .withSession(session)
            .withParams(params)
            .withViewFactories(viewFactories)
            .build()
        eventDispatcher.bindConfig(cfg).bindDataSource(config)
        val hasResumed = Ref.BooleanRef()
        loader.setListener(OnceLoadListener(hasResumed, listener))
        // Unlike loadWithListener, this path never checks config?.renderer and passes no reload
        // flag.
        loader.loadStyleString(url, params, cfg)
    }

    /**
     * Only tears the loader down; nothing is reloaded here.
     */
    fun refreshAll() {
        loader.destroy()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The loader is unregistered from lifecycle callbacks on every detach but destroyed only
        // when the activity is gone, so a view detached and reattached within a live activity
        // keeps its content.
        WKLifecycleProcessor.removeListener(loader)
        if (!CommonUtils.isActivityAlive(context)) {
            loader.destroy()
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Losing focus alone is not enough; destroy also needs a dead activity. With the detach
        // and visibility hooks, destroy may run more than once for one teardown.
        if (!hasWindowFocus && !CommonUtils.isActivityAlive(context)) {
            loader.destroy()
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        // Runs on every aggregated visibility change, visible or not; only the activity check
        // decides.
        if (!CommonUtils.isActivityAlive(context)) {
            loader.destroy()
        }
    }

    /**
     * Adapts LoadCallback to a suspended coroutine. The flag is set even when already true, and an
     * exception from resume is caught and printed, so it never reaches the loader.
     */
    class OnceCoroutineReporter(
        private var hasResumed: Ref.BooleanRef,
        private var continuation: Continuation<Int>
    ) :
        LoadCallback {
        override fun onSuccess() {
            try {
                // Read before resuming and set after, so any later call finds true and does
                // nothing.
                if (!hasResumed.element) {
                    continuation.resume(ErrorCodes.StatusCodes.success())
                }
                hasResumed.element = true
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

        override fun onFailure(code: Int, msg: String?) {
            try {
                if (!hasResumed.element) {
                    continuation.resume(code)
                }
                hasResumed.element = true
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }

    /**
     * Same once-only behaviour as OnceCoroutineReporter, used by loadCoroutineAlt.
     */
    class OnceCoroutineListener(
        private var hasResumed: Ref.BooleanRef,
        private var continuation: Continuation<Int>
    ) :
        LoadCallback {
        override fun onSuccess() {
            try {
                if (!hasResumed.element) {
                    continuation.resume(ErrorCodes.StatusCodes.success())
                }
                hasResumed.element = true
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }

        override fun onFailure(code: Int, msg: String?) {
            try {
                if (!hasResumed.element) {
                    continuation.resume(code)
                }
                hasResumed.element = true
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }

    /**
     * Forwards only the first outcome to the caller's callback, which may be null; a failure is
     * logged only on that first report, and later success or failure calls are dropped.
     */
    class OnceLoadReporter(private var hasResumed: Ref.BooleanRef, private var callback: LoadCallback?) :
        LoadCallback {
        override fun onSuccess() {
            if (!hasResumed.element) {
                callback?.onSuccess()
            }
            hasResumed.element = true
        }

        override fun onFailure(code: Int, msg: String?) {
            if (!hasResumed.element) {
                callback?.onFailure(code, msg)
                logDebug("加载失败 >> $code : $msg")
            }
            hasResumed.element = true
        }
    }

    /**
     * Same forwarding rule as OnceLoadReporter, set on the loader by loadWithListenerAlt.
     */
    class OnceLoadListener(private var hasResumed: Ref.BooleanRef, private var callback: LoadCallback?) :
        LoadCallback {
        override fun onSuccess() {
            if (!hasResumed.element) {
                callback?.onSuccess()
            }
            hasResumed.element = true
        }

        override fun onFailure(code: Int, msg: String?) {
            if (!hasResumed.element) {
                callback?.onFailure(code, msg)
                logDebug("加载失败 >> $code : $msg")
            }
            hasResumed.element = true
        }
    }

    companion object {

        /**
         * Accepts only non-empty values ending in rpx or px, e.g. "750rpx" or "20px", and converts
         * them through RpxParser; anything else, such as "12dp" or "", throws
         * IllegalArgumentException.
         */
        fun rpxToPx(value: String): Float {
            if (!value.isEmpty() && (value.endsWith("rpx") || value.endsWith("px"))) {
                return RpxParser.parse(value).toPx()
            } else {
                throw IllegalArgumentException("仅仅支持 rpx 和 px 的等比转换")
            }
        }
    }
}
