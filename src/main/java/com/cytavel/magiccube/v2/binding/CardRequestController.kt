/*
 * Runs the network request described by an HTTP template when a data source is bound to a card,
 * and feeds the response back to the card. bindItem skips a request whose module:action key is
 * already pending, shows the loading text, then launches a coroutine. The coroutine makes the
 * request on the IO dispatcher and hands each listener, toast and view step to the main
 * dispatcher. bindConfig and bindDataSource must run before the coroutine reads configRef and
 * hostRef, or it stops after the request. The finally step dismisses the loading view and releases
 * the key on every path.
 */
package com.cytavel.magiccube.v2.binding

import android.view.View
import com.cytavel.bundlelibrary.c.JobScope
import com.cytavel.magiccube.parser.core.ErrorCodes
import com.cytavel.magiccube.parser.widget.BaseWidgetView
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.CardContext
import com.cytavel.magiccube.v2.StyleViewController
import com.cytavel.magiccube.v2.click.ItemBinder
import com.cytavel.magiccube.v2.click.LoadingView
import com.cytavel.magiccube.v2.click.MultiListener
import com.cytavel.magiccube.v2.click.UrlFilter
import com.cytavel.magiccube.v2.config.CubeConfig
import com.cytavel.magiccube.v2.config.CubeManager
import com.cytavel.magiccube.v2.config.RenderConfig
import com.cytavel.magiccube.v2.data.ExpressionContext
import com.cytavel.magiccube.v2.data.IndexedPath
import com.cytavel.magiccube.v2.monitor.trace.PageLoadTracker
import com.cytavel.magiccube.v2.net.RetrofitManager
import com.cytavel.magiccube.v2.binding2.DataLoader
import com.cytavel.magiccube.v2.binding2.ResponseLoader
import com.cytavel.magiccube.v2.template.result.HttpTemplateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * 协程驱动的魔方卡片请求控制器
 *
 * 通过 [ItemBinder] 接口在卡片绑定数据源时发起网络请求。
 * 请求成功后根据 HTTP 模板上的自动刷新标志决定是否进行数据同步。
 *
 * 链式调用：
 *   controller
 *       .bindConfig(renderConfig)
 *       .bindDataSource(cubeConfig)
 *       .bindItem(widgetView, httpTemplateResult)
 *
 * 内部线程模型：
 *   - 网络请求通过 [Dispatchers.IO] 在工作线程执行
 *   - 监听器派发、数据同步、加载视图与提示等操作通过 [Dispatchers.Main] 在主线程执行
 *
 * 弱引用策略：
 *   配置、数据源、卡片宿主、加载视图均使用弱引用持有。
 */
class CardRequestController(
    coroutineSupport: JobScope,
    loading: LoadingView,
    magicCard: StyleViewController,
) : ItemBinder {

    /**
     * 用于启动请求协程的作用域
     */
    private val coroutineSupport: JobScope = coroutineSupport

    /**
     * 渲染配置（弱引用）
     */
    private var configRef: WeakReference<RenderConfig>? = null

    /**
     * 数据源配置（弱引用），提供请求结果监听器
     */
    private var hostRef: WeakReference<CubeConfig?>? = null

    /**
     * 页面加载追踪器，用于上报请求异常
     */
    private var errorReporter: PageLoadTracker? = null

    /**
     * 加载视图（弱引用）
     */
    private val loadingRef: WeakReference<LoadingView>

    /**
     * 魔方卡片宿主（弱引用）
     */
    private val magicCardRef: WeakReference<StyleViewController>

    /**
     * 请求去重键集合。相同模块与接口的请求正在进行中时，会跳过重复绑定
     */
    private val pendingKeys = ConcurrentHashMap<String, Boolean>()

    /**
     * The loading view and card are held weakly. If either has been collected by the time the
     * response arrives, the coroutine ends without dispatching anything.
     */
    init {
        this.loadingRef = WeakReference(loading)
        this.magicCardRef = WeakReference(magicCard)
    }

    /**
     * 绑定渲染配置，并取出其页面加载追踪器。
     *
     * @param config 当前渲染的完整配置
     * @return 当前实例，方便链式调用
     */
    fun bindConfig(config: RenderConfig): CardRequestController {
        // The config is weak, but its session is kept strongly in errorReporter. Each launch
        // snapshots errorReporter as tracker, and syncData later compares that snapshot with the
        // current value.
        this.configRef = WeakReference(config)
        this.errorReporter = config.session
        return this
    }

    /**
     * 绑定数据源配置。
     *
     * @param dataSource 数据源配置，可为空
     * @return 当前实例，方便链式调用
     */
    fun bindDataSource(dataSource: CubeConfig?): CardRequestController {
        // A null dataSource still gets wrapped, so hostRef.get() returns null and any running
        // request stops before dispatch.
        this.hostRef = WeakReference(dataSource)
        return this
    }

    // ---- 请求去重锁 ----

    /**
     * 指定接口是否已有进行中的请求。
     */
    private fun isPending(moduleName: String?, action: String?): Boolean {
        // Null parts become the text "null". For example, module "user" and action "info" give
        // "user:info", and two nulls give "null:null".
        return pendingKeys.containsKey("$moduleName:$action")
    }

    /**
     * 标记接口请求已开始，防止重复触发。
     */
    private fun markPending(moduleName: String?, action: String?) {
        pendingKeys["$moduleName:$action"] = true
    }

    /**
     * 清除接口的进行中标记。
     */
    private fun clearPending(moduleName: String?, action: String?) {
        pendingKeys.remove("$moduleName:$action")
    }

    // ---- 协程辅助方法 ----

    /**
     * 将请求结果派发给监听器（主线程执行）。
     *
     * @param loader  响应加载器，持有请求结果和解析数据
     * @param request 网络请求参数
     */
    private suspend fun dispatchActionAsync(
        loader: ResponseLoader,
        request: CardRequest,
    ) = withContext(Dispatchers.Main) {
        // The listener is looked up again when dispatch happens. If the data source is gone by
        // then, no callback is made.
        runSafely {
            val listener = hostRef?.get()?.loadListener
            listener?.onAdapterChanged(TemplateRequestResult(loader, request))
        }
    }

    /**
     * 请求处理结束后通知多监听器适配器（主线程执行）。
     *
     * @param loader  响应加载器
     * @param request 网络请求参数
     */
    private suspend fun dispatchRetry(
        loader: ResponseLoader,
        request: CardRequest,
    ) = withContext(Dispatchers.Main) {
        runSafely {
            val listener = hostRef?.get()?.loadListener
            // Only a MultiListenerAdapter gets this end-of-processing callback. Any other listener
            // type gets nothing from this step.
            if (listener is MultiListener.MultiListenerAdapter) {
                (listener as MultiListener.MultiListenerAdapter).onAdapterUpdated(TemplateRequestResult(loader, request))
            }
        }
    }

    /**
     * 展示提示文案。
     * 若监听器为 [UrlFilter] 且已处理该文案，则不再交给全局事件处理。
     */
    private fun showToastOnce(error: String) {
        runSafely {
            val filter = hostRef?.get()?.loadListener as? UrlFilter
            // The global router shows the message only when no UrlFilter is present or the filter
            // does not accept it. A null router shows nothing.
            if (filter == null || !filter.accept(error)) {
                CubeManager.starter.router?.onMessage(error)
            }
        }
    }

    /**
     * 在加载视图上显示加载文案（非协程版本）。
     * 通过卡片宿主的 [StyleViewController.sessionState] 投递执行。
     */
    private fun postLoadingAction(loadingText: String) {
        // This is called from bindItem outside the coroutine, and showing is deferred through
        // sessionState.showDialog. A collected card or a null sessionState means no loading text
        // appears.
        val card = magicCardRef.get()
        card?.sessionState?.showDialog {
            runSafely { loadingRef.get()?.showLoading(loadingText) }
        }
    }

    /**
     * 在加载视图上显示提示文本（协程版本）。
     */
    private suspend fun notifyLoadingText(loadingText: String?) = withContext(Dispatchers.Main) {
        // Called for both success and failure toasts, and the text may be null.
        runSafely { loadingRef.get()?.showToast(loadingText) }
    }

    /**
     * 关闭加载视图（协程版本）。
     */
    private suspend fun notifyLoadingStart() = withContext(Dispatchers.Main) {
        // Called from the finally block, so it runs after success, failure, exceptions and the
        // early returns when a reference is gone.
        runSafely { loadingRef.get()?.dismissLoading() }
    }

    /**
     * 执行数据同步：填充数据 → 派发监听器 → 更新视图。
     * 此方法在主线程被调用。
     */
    private suspend fun syncData(
        loader: ResponseLoader,
        expressionContext: ExpressionContext,
        indexedPath: IndexedPath?,
        tracker: PageLoadTracker?,
        request: RequestInfo,
        http: HttpTemplateResult,
        cardContext: CardContext?,
        config: RenderConfig,
    ) {
        // 填充响应数据到上下文，捕获解析异常
        var dataReady = false
        // dataReady stays false if fillData throws. The listener update and the style reload are
        // then skipped, but the extra text below is still evaluated.
        try {
            dataReady = loader.fillData(expressionContext, indexedPath)
        } catch (t: Throwable) {
            t.printStackTrace()
            tracker?.reportHttpError(
                request,
                ErrorCodes.StatusCodes.httpErrorCode(),
                "数据同步异常! $t",
            )
        }

        // 处理附加提示文案
        val errorText = DataLoader(cardContext, expressionContext, http).getValue()
        if (!errorText.isNullOrBlank()) {
            showToastOnce(errorText!!)
        }

        if (dataReady) {
            // bindItem calls this only after checking that data is a HashMap, which keeps this
            // cast from failing.
            val dataMap = expressionContext.data as HashMap<String, Any?>
            runSafely {
                val listener = hostRef?.get()?.loadListener
                listener?.onDataChanged(dataMap)
            }

            // 会话一致时刷新会话并重新加载样式
            if (errorReporter?.isSameSession(tracker) == true) {
                config.session?.renewSessionId()
                if (!config.url.isNullOrBlank()) {
                    magicCardRef.get()?.loadStyleInternal(config.url, dataMap, config, true)
                } else if (!config.tag.isNullOrBlank()) {
                    magicCardRef.get()?.loadStyleString(config.tag, dataMap, config, true)
                }
            }
        }
    }

    // ---- ItemBinder 接口实现 ----

    /**
     * 数据源已绑定到卡片上时的回调。
     *
     * 内部在 IO 线程发起网络请求，在主线程派发结果、同步数据和更新视图。
     */
    override fun bindItem(baseWidget: BaseWidgetView<View>, http: HttpTemplateResult) {
        // A missing template leaves expressionContext null, which later disables the auto-refresh
        // path.
        val template = baseWidget.template
        val expressionContext = template?.getData()
        val indexedPath: IndexedPath? = template?.currentNode
        val cardContext = template?.getCardContext()
        val moduleName = http.moduleName
        val action = http.action

        // 防重复绑定：相同接口已在请求中则跳过
        if (isPending(moduleName, action)) {
            // A duplicate call returns before the loading text is posted.
            return
        }
        markPending(moduleName, action)

        // 绑定时立即显示加载文案
        val loadingText = http.loadingText
        if (!loadingText.isNullOrBlank()) {
            // The loading text is posted before the coroutine starts, so it can appear while the
            // request is still in flight.
            postLoadingAction(loadingText)
        }

        // 构造网络请求参数
        val request = CardRequest(http)

        // 启动协程：IO 线程执行网络请求，主线程派发结果
        coroutineSupport.launch(Dispatchers.IO) {
            // This captures the reporter at launch, for error reporting and for the later session
            // comparison.
            val tracker = errorReporter
            try {
                val responseListener = RetrofitManager
                // Null headers are replaced by an empty map.
                val responseMap = responseListener.postMap(
                    request.getUrl(),
                    request.getMethod(),
                    request.getHeaders() ?: HashMap(),
                )

                // 任一弱引用失效则结束处理
                val config = configRef?.get()
                val dataSource = hostRef?.get()
                // These checks run after the request finishes. An early return still reaches
                // finally, so the loading view is dismissed and the key cleared, but no listener
                // is called and no toast is shown.
                if (config == null) return@launch
                if (loadingRef.get() == null) return@launch
                if (dataSource == null) return@launch
                if (magicCardRef.get() == null) return@launch

                // 加载响应数据
                val loader = ResponseLoader(cardContext, responseMap, http)

                // 成功条件判断
                val success = loader.checkSuccess()

                // 派发处理结果
                dispatchActionAsync(loader, request)

                // dispatchActionAsync has already delivered the result to the listener on both
                // branches before this choice.
                if (!success) {
                    // 失败：展示附加提示
                    val extra = http.config?.extraTemplate
                    // showToastOnce is not suspending, so it is wrapped here to run on the main
                    // dispatcher.
                    if (!extra.isNullOrBlank()) {
                        withContext(Dispatchers.Main) { showToastOnce(extra) }
                    }

                    // 失败提示
                    notifyLoadingText(http.config?.failToast)

                    // 记录异常
                    tracker?.reportHttpError(
                        request,
                        ErrorCodes.StatusCodes.httpErrorCode(),
                        "success-judge failed! [code:" + responseMap.code + ", msg:" + responseMap.msg + "]",
                    )
                } else {
                    // 成功：自动刷新数据
                    if (http.isAutoRefresh && expressionContext != null && expressionContext.data is HashMap<*, *>) {
                        // 数据同步 + 派发监听器 + 重绘视图（主线程执行）
                        withContext(Dispatchers.Main) {
                            // Auto-refresh requires the template flag, a non-null context, and
                            // HashMap data. Otherwise only the success toast follows.
                            syncData(
                                loader,
                                expressionContext,
                                indexedPath,
                                tracker,
                                request,
                                http,
                                cardContext,
                                config,
                            )
                        }
                    }

                    // 成功提示
                    notifyLoadingText(http.config?.successToast)
                }

                // 通知多监听器适配器
                dispatchRetry(loader, request)
            } catch (t: Throwable) {
                // Errors from the request and from any later step land here. When that happens,
                // dispatchRetry is skipped and the failure texts and report are used instead.
                t.printStackTrace()

                // 失败：展示附加提示
                val extra = http.config?.extraTemplate
                if (!extra.isNullOrBlank()) {
                    withContext(Dispatchers.Main) { showToastOnce(extra) }
                }

                // 失败提示
                notifyLoadingText(http.config?.failToast)

                // 记录异常
                tracker?.reportHttpError(
                    request,
                    ErrorCodes.StatusCodes.httpErrorCode(),
                    "未知异常: $t",
                )
            } finally {
                // 不论成功失败，关闭加载视图并清除防重复锁
                notifyLoadingStart()
                // Releasing the key lets the next bindItem with the same module and action start a
                // new request.
                clearPending(moduleName, action)
            }
        }
    }
}
