/*
 * Drives one card view from style loading to a rendered View tree, holding the host ViewGroup only
 * weakly. A load arrives through refreshWithData, loadFromMeta with a preloaded item, or
 * loadStyleInternal and loadStyleString; each successful one reaches applyStyle. applyStyle posts
 * onto the CardContext, drops stale or orphaned results, installs the JsEngine and calls
 * renderLayout, which builds a new VNode and View when none exists or rebinds the existing node in
 * place. The paths share currentNode plus the style, config, layout and engine kept in the
 * CardContext, and report to the LoadCallback given to setListener. A statusType of 0 is a full
 * load that drives JS lifecycle calls; 1 is a data refresh that skips them.
 */
package com.cytavel.magiccube.v2

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.cytavel.magiccube.AppContextHolder
import com.cytavel.magiccube.model.StyleModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.parser.WKLifecycleProcessor
import com.cytavel.magiccube.parser.core.ErrorCodes
import com.cytavel.magiccube.util.CommonUtils
import com.cytavel.magiccube.util.StackTraceFormatter
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.util.TextTools
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.js.JsBridge
import com.cytavel.magiccube.v2.js.JsBridgeBuilder
import com.cytavel.magiccube.v2.js.JsEngine
import com.cytavel.magiccube.v2.log.warn
import com.cytavel.magiccube.v2.log2.NodeCreator
import com.cytavel.magiccube.v2.log2.NodeEnvironment
import com.cytavel.magiccube.v2.log2.VNode
import com.cytavel.magiccube.v2.render.CacheItem
import com.cytavel.magiccube.widget.AttachStateObservable
import com.cytavel.magiccube.widget.WidgetLifecycleListener
import java.lang.ref.WeakReference

/**
 * 样式渲染核心：实现数据加载 -> 引擎构造 -> VNode -> View 的完整链路。
 */
class StyleViewController(view: ViewGroup) : WKLifecycleProcessor.LifecycleListener {

    /**
     * Weak so this controller does not keep the host view alive; most entry points check it first
     * and quit without any callback when it is gone.
     */
    private val viewRef: WeakReference<ViewGroup> = WeakReference(view)
    /**
     * Shared node environment used as a NodeCreator; applySessionStyle sets its context to this
     * controller's CardContext right before each render.
     */
    private val engineHolder: NodeCreator = NodeEnvironment.getInstance() as NodeCreator
    /**
     * Holds the current style, config, layout and JS engine for this card, with the node creator
     * attached at construction.
     */
    private val context: CardContext = CardContext().apply { setNodeCreator(engineHolder) }
    private val styleLoader = StyleLoader(context)

    val sessionState: CardContext
        get() = context

    /**
     * When no listener is set, success and failure results are simply dropped.
     */
    private var listener: LoadCallback? = null
    /**
     * Root of the last attached tree; null means the next render builds a fresh tree, and
     * resetSession sets it back to null.
     */
    private var currentNode: VNode? = null
    /**
     * Created once on first use; applySessionStyle points it at whichever engine is current.
     */
    private val jsBridgeLazy: JsBridge by lazy { JsBridge() }
    val viewContext: Context? get() = viewRef.get()?.context
    val activity: Activity? get() = CommonUtils.getActivity(viewContext)

    fun setListener(listener: LoadCallback) {
        this.listener = listener
    }

    /**
     * Returns null when nothing has been rendered yet.
     */
    fun findNode(nodeId: String): VNode? {
        return currentNode?.findNodeById(nodeId)
    }

    /** 刷新数据：url 与当前样式一致时用新数据重新渲染 */
    fun refreshWithData(url: String, data: Map<String, Any?>) {
        // Needs an earlier successful load: with no style, config or engine it returns without any
        // callback, and a url other than the current style's is ignored too.
        val currentStyleModel = context.currentStyle ?: return
        val config = context.currentConfig ?: return
        val engine = context.jsEngine ?: return
        if (url != currentStyleModel.styleUrl) return
        // A HashMap is passed straight through; any other map type is copied into a new HashMap
        // first.
        val viewData = if (data is HashMap) ExpressionContext(data) else ExpressionContext(HashMap(data))
        // An invalid view model makes the refresh do nothing and report nothing.
        if (currentStyleModel.isValidViewModel) {
            viewData.updateResolver(currentStyleModel.layoutModel)
            // 1 表示刷新数据，不触发js生命周期
            applyStyle(currentStyleModel, engine, config, viewData, 1)
        }
    }

    /** 预加载 + data prefetch 成功后，直接进入布局阶段 */
    fun loadFromMeta(metaData: CacheItem, config: RenderConfig) {
        // The preloaded item is taken out of the cache before its result is checked, so it is
        // consumed once even when loading falls back.
        PreloadManager.removeCache(metaData)
        val url = metaData.getUrl()
        val data = metaData.getParams()
        val styleModel = metaData.getStyle()
        val engine = metaData.getScript()
        // Any failure flag, a missing or invalid style, or a missing engine sends the same url and
        // params down the regular path with isForceRefreshData false.
        if (!metaData.isSuccess() || styleModel == null || !styleModel.isValidViewModel || engine == null) {
            // 预加载返回失败，则常规加载
            loadStyleInternal(url, data, config, false)
            return
        }
        config.session?.startLoad()
        val viewData = ExpressionContext(metaData.getParams())

        // 预加载页面和老页面一样不用走后面逻辑
        val currentStyleModel = context.currentStyle
        val node = currentNode
        // Shortcut: same engine, a valid style with the same url and a layout, and the node's
        // bound data equal to the new data (compared with equals) only report onSuccess and render
        // nothing.
        if (context.jsEngine == engine
                && currentStyleModel?.isValidViewModel == true
                && currentStyleModel.styleUrl == url
                && currentStyleModel.layoutModel != null
                && node?.dataCallback?.data == viewData.data
        ) {
            listener?.onSuccess()
            return
        }

        viewData.updateResolver(styleModel.layoutModel)
        config.session?.startVmParse()
        // The preloaded engine is bound to this config and controller before the config is
        // attached and a full load (statusType 0) is applied.
        JsBridgeBuilder.bind(engine, config, this)
        context.attachConfig(config)
        applyStyle(styleModel, engine, config, viewData, 0)
    }

    /** 常规加载路径 */
    fun loadStyleInternal(url: String?, data: Map<String, Any?>?, config: RenderConfig, isForceRefreshData: Boolean = false) {
        // With the host view gone the call returns without notifying the session or listener.
        val viewGroup = viewRef.get()
        if (viewGroup == null) {
            return
        }
        // Input errors are reported to the session and listener synchronously, unlike later
        // failures, which are posted.
        if (url.isNullOrBlank()) {
            config.session?.failLoad(ErrorCodes.invalidUrl(), "invalid_url")
            listener?.onFailure(ErrorCodes.invalidUrl(), "invalid_url")
            return
        }
        if (data == null) {
            config.session?.failLoad(ErrorCodes.invalidData(), "invalid_data")
            listener?.onFailure(ErrorCodes.invalidData(), "invalid_data")
            return
        }

        config.session?.startLoad()
        val viewData = if (data is HashMap) ExpressionContext(data) else ExpressionContext(HashMap(data))

        val currentStyleModel = context.currentStyle
        val node = currentNode
        // Same shortcut as loadFromMeta without the engine check; isForceRefreshData true bypasses
        // it and forces a full reload.
        if (!isForceRefreshData
                && currentStyleModel?.isValidViewModel == true
                && url == currentStyleModel.styleUrl
                && currentStyleModel.layoutModel != null
                && node?.dataCallback?.data == viewData.data
        ) {
            listener?.onSuccess()
            return
        }

        context.attachConfig(config)

        // The builder carries the view context, this controller, the config and the data so
        // StyleLoader can produce the engine.
        val jsBridgeBuilder = JsBridgeBuilder(viewGroup.context)
            .withController(this)
            .withConfig(config)
            .withData(viewData)
        // On success the loader yields the style, engine and optional prefetched data; on failure
        // its first string argument is ignored and the code and message go to
        // handleStyleLoadFailure.
        styleLoader.load(
            url,
            config.session,
            jsBridgeBuilder,
            { styleModel, engine, dataModel ->
                if (null != dataModel && dataModel.isNotEmpty()) {
                    viewData.replaceData(dataModel)
                    config.dataSource?.loadListener?.onDataChanged(viewData.getDataMap())
                }
                applyStyle(styleModel, engine, config, viewData, 0)
            }
        ) { _: String, errorCode: Int, msg: String -> // 上游错误逻辑
            handleStyleLoadFailure(errorCode, msg, url, config)
        }
    }

    /** 字符串样式入口 */
    fun loadStyleString(styleString: String?, data: Map<String, Any?>?, config: RenderConfig, isForceRefreshData: Boolean  = false) {
        // The key derived from the style text serves as the url for the rest of the pipeline.
        val tag = TextTools.toKey(styleString) ?: ""
        var styleModel: StyleModel? = styleLoader.get(tag)
        // A cached model is reused only if it is valid and its url equals the key; otherwise the
        // text is parsed into a new model.
        if (styleModel == null || !styleModel.isValidViewModel || styleModel.styleUrl != tag) {
            styleModel = StyleModel()

            styleModel.styleString = styleString
            styleModel.styleUrl = tag
            styleModel.layoutModel = styleModel.parseViewModel() // 解析
        }

        // The model is stored under the key in both caches even when it was reused, then loaded
        // through the regular path.
        AppContextHolder.cacheStyle(tag, styleModel)

        styleLoader.save(tag, styleModel)
        loadStyleInternal(tag, data, config, isForceRefreshData)
    }

    /**
     * Logs, ends the network load as failed on the session, then posts the listener callback.
     */
    private fun handleStyleLoadFailure(errorCode: Int, errorMsg: String, url: String?, config: RenderConfig) {
        warn("handleStyleLoadFailure >> $url : $errorCode : $errorMsg")
        config.session?.endNetLoadFailed(errorCode, errorMsg)
        notifyLoadFailed(errorCode, errorMsg, config)
    }

    /**
     * Runs posted on the context; a missing view or dead activity drops the failure silently.
     */
    private fun onStyleLoadFailedV2(errCode: Int, errMsg: String, config: RenderConfig) {
        if (null == viewRef.get() || !CommonUtils.isActivityAlive(viewContext)) {
            return
        }
        // 检查返回的数据和config是否能匹配上
        val sourceSession = context.currentConfig?.session
        val newSession = config.session
        // Only when both sessions exist and differ is the controller taken as reused for another
        // load, and the stale failure is discarded.
        if (null != sourceSession && null != newSession && !newSession.isSameSession(sourceSession)) {
            warn("onStyleLoadFailedV2 >> 被复用(sessionId 发生改变)")
            return
        }
        listener?.onFailure(errCode, errMsg)
    }

    private fun renderLayout(
            styleModel: StyleModel,
            layoutModel: LayoutViewModel,
            config: RenderConfig,
            viewData: ExpressionContext,
            statusType: Int
    ) {
        // Example: on a first load, or after resetSession cleared the node because the url
        // changed, currentNode is null and buildView runs; a refresh of the same url rebinds the
        // existing tree through bindNode.
        config.session?.startNodeParse(statusType)
        context.setLayout(layoutModel)
        val node = currentNode
        if (node == null) {
            buildView(styleModel, layoutModel, config, viewData, statusType)
        } else {
            bindNode(node, styleModel, config, viewData, statusType)
        }
    }

    private fun buildView(
            styleModel: StyleModel,
            layoutModel: LayoutViewModel,
            config: RenderConfig,
            viewData: ExpressionContext,
            statusType: Int
    ) {
        var node: VNode?
        var throwable: Throwable? = null
        // Exceptions from createNode are caught; a null node with no exception reports an empty
        // message.
        try {
            node = engineHolder.createNode(layoutModel, viewData)
        } catch (t: Throwable) {
            t.printStackTrace()
            node = null
            throwable = t
        }
        if (node == null) {
            val error = throwable?.toString() ?: ""
            config.session?.failNodeParse(ErrorCodes.parseFailed(), error, statusType)
            listener?.onFailure(ErrorCodes.parseFailed(), error)
        } else {
            // Success order: end node parse, tell the context the node is bound, then build and
            // attach the view.
            config.session?.endNodeParse(statusType)
            context.onNodeBound(statusType)
            attachView(styleModel, node, config, statusType)
        }
    }

    private fun bindNode(
            node: VNode,
            styleModel: StyleModel,
            config: RenderConfig,
            viewData: ExpressionContext,
            statusType: Int,
    ) {
        // Reuses the existing tree; a binding exception reports parseFailed and stops before any
        // view work.
        var bound = true
        try {
            engineHolder.bindNode(node, viewData)
            val session = config.session
            session?.endNodeParse(statusType)
        } catch (t: Throwable) {
            t.printStackTrace()
            config.session?.failNodeParse(ErrorCodes.parseFailed(), t.toString(), statusType)
            listener?.onFailure(ErrorCodes.parseFailed(), t.toString())
            bound = false
        }
        if (bound) {
            context.onNodeBound(statusType)
            attachNode(styleModel, node, config, statusType)
        }
    }

    /**
     * Builds the widget and replaces every child of the host; children are removed before the
     * null-view check, so a missing view leaves the host empty and reports renderFailed.
     */
    private fun attachView(styleModel: StyleModel, node: VNode, config: RenderConfig, statusType: Int) {
        val viewGroup = viewRef.get() ?: return
        try {
            val session = config.session
            session?.startViewParse(statusType)
            val builder = engineHolder.getBinder().setRenderConfig(config).setCardContext(context)
            val widget = builder.build(viewGroup.context, node)
            session?.endViewParse(statusType)
            viewGroup.removeAllViews()
            val view = widget?.view ?: throw IllegalStateException("no view built for ${styleModel.styleUrl}")
            // Only views implementing AttachStateObservable get window and lifecycle events
            // forwarded to the node and engine.
            if (view is AttachStateObservable) {
                view.setWidgetAttachToWindowChanged(object : WidgetLifecycleListener {
                    // Attaching to a window calls node.onStop and detaching calls node.onDetached,
                    // both wrapped in runSafely.
                    override fun onAttachedToWindow() {
                        runSafely { node.onStop() }
                    }

                    override fun onDetachedFromWindow() {
                        // 控件从屏幕移除
                        runSafely { node.onDetached() }
                    }

                    // Calls node.onRecycle; on a full load with JS lifecycle enabled it posts a
                    // dispatch with true and, if the layout asks, registers this controller for
                    // app foreground and background events.
                    override fun onResume() {
                        node.onRecycle()

                        val layout = styleModel.layoutModel
                        if (layout?.enableJSLifecycle() == true && statusType == 0) {
                            view.post {
                                if (CommonUtils.isActivityAlive(view.context)) {
                                    // 控件重新resume
                                    dispatchForegroundState(context.jsEngine, true)
                                }
                            }

                            if (layout.hasEnableAppLifecycle()) {
                                WKLifecycleProcessor.addListener(this@StyleViewController)
                            }
                        }
                    }

                    // Calls node.onDestroy, then on a full load with JS lifecycle posts a dispatch
                    // with false.
                    override fun onPause() {
                        node.onDestroy()
                        val layout = styleModel.layoutModel
                        if (layout?.enableJSLifecycle() == true && statusType == 0) {
                            view.post {
                                if (CommonUtils.isActivityAlive(view.context)) {
                                    // 控件onPause
                                    dispatchForegroundState(context.jsEngine, false)
                                }
                            }
                        }
                    }

                    // Focus changes become node visibility changes and, under the same JS
                    // lifecycle condition, a posted dispatch with hasFocus.
                    override fun onWindowFocusChanged(hasFocus: Boolean) {
                        node.onVisibilityChanged(hasFocus)
                        val layout = styleModel.layoutModel
                        if (layout?.enableJSLifecycle() == true && statusType == 0) {
                            view.post {
                                if (CommonUtils.isActivityAlive(view.context)) {
                                    // 控件可见性change
                                    dispatchForegroundState(context.jsEngine, hasFocus)
                                }
                            }
                        }
                    }
                })
            }
            // State is committed only after the view exists, so a failed build keeps the previous
            // currentNode and style.
            viewGroup.addView(view)
            currentNode = node
            context.setStyle(styleModel)
            listener?.onSuccess()

            val layout = styleModel.layoutModel
            // A full load with JS lifecycle starts the engine after the view is posted, provided
            // the activity is still alive.
            if (layout?.enableJSLifecycle() == true && statusType == 0) {
                view.post {
                    if (CommonUtils.isActivityAlive(view.context)) {
                        render(context.jsEngine, config)
                    }
                }
            }
        } catch (t: Throwable) {
            val error = StackTraceFormatter.formatStackTrace(t)
            config.session?.failViewParse(ErrorCodes.renderFailed(), error, statusType)
            listener?.onFailure(ErrorCodes.renderFailed(), error)
        }
    }

    /**
     * Rebuilds the widget for the existing node without touching the host's children; the view is
     * read from the node afterwards.
     */
    private fun attachNode(styleModel: StyleModel, node: VNode, config: RenderConfig, statusType: Int) {
        val viewGroup = viewRef.get() ?: return
        try {
            val session = config.session
            session?.startViewParse(statusType)
            val builder = engineHolder.getBinder().setRenderConfig(config).setCardContext(context)
            builder.build(viewGroup.context, node)
            session?.endViewParse(statusType)
            context.setStyle(styleModel)
            currentNode = node
            listener?.onSuccess()

            val view = node.view?.view
            val layout = styleModel.layoutModel
            // Visible means VISIBLE and getLocalVisibleRect returning true, i.e. at least part of
            // the view is on screen.
            if (layout?.enableJSLifecycle() == true && statusType == 0 && view != null) {

                view.post {
                    if (CommonUtils.isActivityAlive(view.context)) {
                        runJsVisibility(
                            context.jsEngine,
                            view.visibility == View.VISIBLE && view.getLocalVisibleRect(Rect()),
                            config
                        )
                    }
                }
            }
        } catch (t: Throwable) {
            val error = StackTraceFormatter.formatStackTrace(t)
            config.session?.failViewParse(ErrorCodes.renderFailed(), error, statusType)
            listener?.onFailure(ErrorCodes.renderFailed(), error)
        }
    }

    /**
     * Both guards close the incoming engine only when it is not the context's current one, so the
     * engine in use stays open.
     */
    private fun applyStyle(
            styleModel: StyleModel,
            engine: JsEngine,
            config: RenderConfig,
            viewData: ExpressionContext,
            statusType: Int
    ) {
        context.post {
            val currentSession = context.currentConfig?.session
            val session = config.session
            // Example: a recycled card starts load A, a later load changes the context's config to
            // session B; when A's result arrives its session differs and it is discarded.
            if (currentSession != null && session != null && !session.isSameSession(currentSession)) {
                warn("onStyleLoadCompleteV2 >> 被复用(sessionId 发生改变)")
                if (context.jsEngine != engine) {
                    engine.close()
                }
                return@post
            }

            if (null == viewRef.get() || !CommonUtils.isActivityAlive(viewContext)) {
                if (context.jsEngine != engine) {
                    engine.close()
                }
                return@post
            }

            applySessionStyle(styleModel, config, engine, viewData, statusType)
        }
    }

    /**
     * Records the config and starts the parse; a new style url resets the session, which clears
     * currentNode so the tree is built fresh.
     */
    private fun applySessionStyle(styleModel: StyleModel, config: RenderConfig, engine: JsEngine, viewData: ExpressionContext, statusType: Int) {
        context.updateConfig(config)
        config.session?.startParse(statusType)
        val currentStyleModel = context.currentStyle
        if (currentStyleModel?.styleUrl != styleModel.styleUrl) {
            resetSession()
        }
        // 切换了jsEngine需要回收上一个
        if (context.jsEngine != engine) {
            // A different engine replaces the current one, and the previous engine is closed
            // first.
            context.jsEngine?.close()
        }
        context.setJsEngine(engine)
        getJsBridge().setEngine(engine)

        val layoutModel = styleModel.layoutModel
        if (null != layoutModel) {
            // 赋值为当前页面context
            engineHolder.setContext(context)
            renderLayout(styleModel, layoutModel, config, viewData, statusType)
        } else {
            // A style without a layout reports noLayout with an empty message.
            listener?.onFailure(ErrorCodes.noLayout(), "")
        }
    }

    private fun notifyLoadFailed(errCode: Int, errMsg: String, config: RenderConfig) {
        // Failures are delivered through context.post, the same route as successful results.
        context.post {
            onStyleLoadFailedV2(errCode, errMsg, config)
        }
    }

    private fun dispatchForegroundState(engine: JsEngine?, resume: Boolean): Any? {
        // A null engine does nothing; true calls stop and false calls reset, and exceptions are
        // caught by runSafely.
        return runSafely {
            engine?.let {
                if (resume) {
                    it.stop()
                } else {
                    it.reset()
                }
            }
        }
    }

    private fun runJsVisibility(engine: JsEngine?, visible: Boolean, config: RenderConfig?): Any? {
        // Passes the visibility flag to the engine's setDebug; the config argument is not read.
        return runSafely {
            engine?.setDebug(visible)
        }
    }

    private fun render(engine: JsEngine?, config: RenderConfig): Any? {
        // Starts the engine, then registers the bridge with the navigation listener when the data
        // source has one.
        return runSafely {
            engine?.start()
            config.dataSource?.navigationListener?.register(getJsBridge())
        }
    }

    private fun getJsBridge(): JsBridge {
        return jsBridgeLazy
    }

    private fun resetSession() {
        // Runs through context.execute: pauses the engine when JS lifecycle is enabled, calls
        // onAttached on the current node, clears it and releases the context.
        context.execute {
            val currentStyleModel = context.currentStyle
            val layoutModel = currentStyleModel?.layoutModel
            if (layoutModel?.enableJSLifecycle() == true) {
                val engine = context.jsEngine
                engine?.pause()

            }

            currentNode?.onAttached()
            currentNode = null
            context.release()
        }
    }

    override fun onForeground() {
        val viewGroup = viewRef.get()
        if (viewGroup != null) {
            // App-level events reach the JS bridge only while the host view is still alive.
            getJsBridge().onEvent("onForeground", emptyList())
        }
    }

    override fun onBackground() {
        val viewGroup = viewRef.get()
        if (viewGroup != null) {
            getJsBridge().onEvent("onBackground", emptyList())
        }
    }

    fun destroy() {
        // Resets the session, closes the current engine, then destroys the context.
        resetSession()
        val engine = context.jsEngine
        engine?.close()
        this.context.destroy()
    }
}
