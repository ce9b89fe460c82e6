/*
 * Hosts a WebView and lays native views over it, driven by JSON commands that name each view by
 * its viewId. attachHost puts the host's WebView into webContainer, makes its background
 * transparent and subscribes to the host lifecycle. Every command method except loadUrl and
 * releaseAll returns early when no host is attached. createNativeView, refreshNativeViewPosition,
 * updateNativeView, dispatchTouch and releaseNativeView find views in nativeLayout by a tag equal
 * to the viewId, and nativeMaps links each viewId to its provider, touch handler and message code.
 * Each creation or release step is reported through HbWebFacade.getHybridUi() under this
 * instance's traceId, and removal after releaseNativeView waits on a main-looper handler, so a
 * prompt re-create can reuse the view.
 */
package com.cytavel.hb.web.hybridui.core

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytavel.hb.web.HbWebContainerStrategy
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.PkgNameResolver
import com.cytavel.hb.web.R
import com.cytavel.hb.web.hybridui.core.callback.OnceResultCallback
import com.cytavel.hb.web.view.OhoWebView
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * 混端组件-父容器
 * 终端类型：Android
 */
class WebNativeHybridLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), LifecycleObserver,
    HybridWebContainer {

    private val gson by lazy { Gson() }

    /**
     * Reflected type for DomRect, shared by createNativeView and refreshNativeViewPosition to
     * parse the "rect" JSON string.
     */
    private val rectTypeToken by lazy { object : TypeToken<DomRect>() {}.type }

    /**
     * A random UUID drawn once per layout instance; it is returned as the page id and sent with
     * every view-state report and releaseContainer call.
     */
    private val traceId = UUID.randomUUID().toString()
    /**
     * Hands each newly created view its own message code (0, 1, 2, ...), so a pending delayed
     * release can be cancelled for that one view only.
     */
    private val counter = AtomicInteger(0)

    val logTag = "WebNativeHybridLayout"

    /**
     * Keyed by viewId; each value holds the view's provider, the touch handler that builds its
     * MotionEvents, and the message code used for its delayed release.
     */
    internal val nativeMaps = HashMap<String, Triple<HybridViewFactory, HybridTouchHandler, Int>>()

    private var host: HybridHost2? = null

    private var webContainer: FrameLayout? = null
    private var nativeLayout: FrameLayout? = null

    private val handler = MessageHandler(this)

    companion object {

        // Intentionally empty; it discards the value returned by evaluateJavascript in
        // callJsEvent.
        private fun ignoreResult(result: String) {

        }

        // Runs when a delayed release message arrives. Removing the map entry, the Release report
        // and destroy() happen only if a view tagged with id is still in nativeLayout; otherwise
        // the call does nothing.
        private fun WebNativeHybridLayout.justReleaseNativeView(id: String) {
            Log.d(logTag, "justReleaseNativeView: $id")
            val view = nativeLayout?.findViewWithTag<View>(id)
            if (view != null) {
                nativeLayout?.removeView(view)
                val triple = nativeMaps.remove(id)
                if (triple != null) {
                    HbWebFacade.getHybridUi()?.reportViewState(
                        traceId,
                        getWebView()?.url,
                        HybridUiState.Release,
                        EventModel(viewId = id, viewType = triple.first.getViewType())
                    )
                    triple.first.destroy()
                }
                Log.d(logTag, "justReleaseNativeView2: $id")
            }
        }
    }

    /**
     * Bound to the main looper, so removals run on the UI thread. It keeps the layout only through
     * a WeakReference, so a queued message does not keep a discarded layout alive, and it drops
     * the message once the layout has been collected.
     */
    private class MessageHandler(layout: WebNativeHybridLayout) :
        Handler(Looper.getMainLooper()) {
        private val layoutRef = WeakReference(layout)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            layoutRef.get()?.let {
                msg.obj?.let { id ->
                    it.justReleaseNativeView(id.toString())
                }
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.web_native_hybrid_layout, this)
        webContainer = findViewById(R.id.webContainer)
        nativeLayout = findViewById(R.id.layoutNative)
        id = R.id.webNativeHybridLayout
        // The background color is applied only when the container strategy check for 4 reports
        // enabled; otherwise the layout keeps its default background.
        if(HbWebContainerStrategy.isStrategyEnabled(4)) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.hybridLayoutBackground))
        }
    }


    /**
     * Must be called before the other command methods. Until a host is set, createNativeView and
     * refreshNativeViewPosition return false, updateNativeView reports "host is null !" and
     * dispatchTouch does nothing.
     */
    fun attachHost(host: HybridHost2) {
        this.host = host
        val hostWebView: WebView = host.getHostWebView()
        // The WebView fills the container (-1 is MATCH_PARENT). getWebView later reads child 0 of
        // this container, so this is the WebView that the other methods use.
        webContainer?.addView(hostWebView, FrameLayout.LayoutParams(-1, -1))
        webContainer?.setBackgroundColor(Color.TRANSPARENT)
        if (hostWebView is OhoWebView) {
            hostWebView.prepare()
            // [作用] OhoWebView背景穿透
            hostWebView.bgPenetrate?.invoke()
        } else {
            // [作用] WebView背景设置透明
            hostWebView.setBackgroundColor(Color.TRANSPARENT)
        }
        // Registers onDestroy for the host's ON_DESTROY event; if the host has no lifecycle, no
        // automatic cleanup happens.
        host.getLifecycle()?.addObserver(this)
    }

    /**
     * Scans nativeMaps linearly and returns the first viewId whose provider equals client, or null
     * when the client is not registered. In that case sendEvent and evaluateJavascript do nothing.
     */
    private fun findViewIdByClient(client: HybridViewFactory): String? {
        nativeMaps.entries.forEach {
            if (it.value.first == client) {
                return it.key
            }
        }
        return null
    }


    override fun getPageId(): String {
        return traceId
    }

    override fun sendEvent(client: HybridViewFactory, method: String, params: String) {
        val viewId = findViewIdByClient(client)
        if (viewId != null) {
            callJsEvent(method, viewId, client.getViewType(), params)
        }
    }

    /**
     * jsBuilder receives the client's viewId, so the provider can build a script that targets its
     * own view without knowing that id.
     */
    override fun evaluateJavascript(
        client: HybridViewFactory,
        jsBuilder: (viewId: String) -> String,
        callback: ValueCallback<String>?,
    ) {
        val viewId = findViewIdByClient(client)
        if (viewId != null) {
            getWebView()?.evaluateJavascript(jsBuilder(viewId), callback)
        }
    }

    /**
     * Only reloads the current page; it does not remove or destroy native views here.
     */
    override fun release() {
        getWebView()?.reload()
    }

    /**
     * Each value falls back to an empty string, so the map always has all four keys, e.g.
     * offlineMode is "" for a WebView that is not an OhoWebView.
     */
    override fun getWebInfo(): HashMap<String, String> {
        val currentUrl = getWebView()?.url ?: ""
        val offlineMode = when (val webView = getWebView()) {
            is OhoWebView -> webView.getOfflineMode() ?: ""
            else -> ""
        }
        return hashMapOf(
            "url" to currentUrl,
            "offlineMode" to offlineMode,
            "pkgName" to (PkgNameResolver.resolve(currentUrl) ?: ""),
            "traceId" to traceId
        )
    }

    @Suppress("unused")
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Native views are destroyed before the container is released under the same traceId.
        releaseAll()
        HbWebFacade.getHybridUi()?.releaseContainer(traceId)
    }

    /**
     * 释放全部Native View
     */
    fun releaseAll() {
        // All views are removed from the layout first, then each provider is reported and
        // destroyed. nativeMaps is then cleared, so no entries remain after this call.
        try {
            // Because nativeMaps.clear() sits in finally, the registry is emptied even if
            // reporting or a provider's destroy() throws partway through.
            nativeLayout?.apply { removeAllViews() }
            nativeMaps.entries.forEach {
                val first = it.value.first
                HbWebFacade.getHybridUi()?.reportViewState(
                    traceId,
                    getWebView()?.url,
                    HybridUiState.Release,
                    EventModel(viewId = it.key, viewType = first.getViewType())
                )
                first.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            nativeMaps.clear()
        }
    }

    /**
     * 获取当前WebView实例
     */
    fun getWebView(): WebView? {
        return webContainer?.run {
            // Returns null when no WebView is attached or when child 0 is not a WebView.
            if (childCount == 0) null else getChildAt(0) as? WebView
        }
    }

    /**
     * 相当于[getWebView]?.loadUrl(String)，并释放全部Native View
     */
    fun loadUrl(url: String) {
        getWebView()?.loadUrl(url)
        // Native views belong to the page that created them, so all of them are released once a
        // new URL is requested.
        releaseAll()
    }

    /**
     * 创建 Native View
     */
    fun createNativeView(
        model: String,
    ): Boolean {
        // The model must carry string viewId, viewType and rect; data is optional and becomes ""
        // when missing. A rect missing any of x, y, width or height fails the !! checks, the
        // exception is caught below, and the call reports CreateFailed and returns false.
        host ?: return false
        var viewId: String? = null
        var viewType: String? = null
        try {
            val obj = JSONObject(model)
            viewId = obj.getString("viewId")
            viewType = obj.getString("viewType")
            val data = obj.optString("data")
            val rect = gson.fromJson<DomRect>(obj.getString("rect"), rectTypeToken)
            // Sizes and offsets are converted from dp to px. Example with density 3 and rect
            // {x:10,y:20,width:100,height:50}: width 300.5 gives 300, height 150.5 gives 150,
            // leftMargin 30, topMargin 60.
            val layoutParams =
                FrameLayout.LayoutParams(
                    dpToPx(rect.width!!).toInt(), dpToPx(rect.height!!).toInt()
                )
            layoutParams.leftMargin = dpToPx(rect.x!!).toInt()
            layoutParams.topMargin = dpToPx(rect.y!!).toInt()
            // Request is reported before checking for an existing view, so it is sent for every
            // well-formed call, including repeats.
            HbWebFacade.getHybridUi()?.reportViewState(
                traceId,
                getWebView()?.url,
                HybridUiState.Request,
                EventModel(viewId = viewId, viewType = viewType, rect = obj.getString("rect"))
            )
            // A view with this tag can still exist after releaseNativeView, because removal waits
            // 16 ms. Reusing it here rebinds the new data and, through removeMessages, cancels
            // that pending removal.
            val existView = nativeLayout?.findViewWithTag<View>(viewId)
            if (existView != null) {
                Log.d(logTag, "createNativeView findViewById not null !!")
                existView.layoutParams = layoutParams
                nativeMaps[viewId]?.run {
                    first.bindView(existView, data)
                }
                nativeMaps[viewId]?.run {
                    handler.removeMessages(third)
                }
                HbWebFacade.getHybridUi()?.reportViewState(
                    traceId,
                    getWebView()?.url,
                    HybridUiState.CreateRepeat,
                    EventModel(
                        viewId = viewId, viewType = viewType, rect = obj.getString("rect")
                    )
                )
                return true
            }
            val client = HbWebFacade.getHybridUi()?.findViewClientFactory(
                context, viewType, traceId
            )
            if (client == null) {
                HbWebFacade.getHybridUi()?.reportViewState(
                    traceId,
                    getWebView()?.url,
                    HybridUiState.CreateFailed,
                    EventModel(
                        viewId = viewId, viewType = viewType, errorMsg = "not found the viewType ClientFactory !"
                    )
                )
                return false
            }
            val viewProvider = client.createHandler(context, this)
            // Throws if the host returns no lifecycle; the catch below then reports CreateFailed.
            val nativeView = viewProvider.createView(context, host?.getLifecycle()!!, data)
            if (nativeView == null) {
                HbWebFacade.getHybridUi()?.reportViewState(
                    traceId,
                    getWebView()?.url,
                    HybridUiState.CreateFailed,
                    EventModel(
                        viewId = viewId, viewType = viewType, errorMsg = "viewProvider create nativeView error !"
                    )
                )
                return false
            }
            // The entry is stored only after the provider has produced a view, so every viewId in
            // nativeMaps has a tagged view added to nativeLayout.
            nativeMaps[viewId] = Triple(
                viewProvider, HybridTouchHandler(context), counter.getAndIncrement()
            )
            // The tag is how every other method finds this view, so it has to equal the viewId key
            // used in nativeMaps.
            nativeView.tag = viewId
            nativeLayout?.addView(nativeView, layoutParams)
            HbWebFacade.getHybridUi()?.reportViewState(
                traceId,
                getWebView()?.url,
                HybridUiState.Created,
                EventModel(viewId = viewId, viewType = viewType, rect = obj.getString("rect"))
            )
            return true
        } catch (e: Exception) {
            HbWebFacade.getHybridUi()?.reportViewState(
                traceId,
                getWebView()?.url,
                HybridUiState.CreateFailed,
                EventModel(
                    viewId = viewId ?: "", viewType = viewType ?: "", errorMsg = "error: ${e.message}"
                )
            )

        }
        return false
    }

    /**
     * 刷新：Native View（控制位置）
     */
    fun refreshNativeViewPosition(
        model: String
    ): Boolean {
        host ?: return false
        Log.d(logTag, "refreshNativeViewPosition: $model")
        try {
            val obj = JSONObject(model)
            val viewId = obj.getString("viewId")
            // Changes only the layout params of an existing view; it returns false when no view
            // has this tag or when parsing fails, and no state is reported.
            val existView = nativeLayout?.findViewWithTag<View>(viewId) ?: return false
            val rect: DomRect = gson.fromJson(obj.getString("rect"), rectTypeToken)
            val layoutParams = FrameLayout.LayoutParams(
                dpToPx(rect.width!!).toInt(), dpToPx(rect.height!!).toInt()
            )
            layoutParams.leftMargin = dpToPx(rect.x!!).toInt()
            layoutParams.topMargin = dpToPx(rect.y!!).toInt()
            existView.layoutParams = layoutParams
            return true
        } catch (e: Exception) {

        }
        return false
    }

    /**
     * 释放：Native View （仅触发通知，实际移除在16ms后）
     */
    fun releaseNativeView(id: String) {
        Log.d(logTag, "releaseNativeView: $id")
        // Nothing is sent for an unknown id. message.what is the view's own code, which lets
        // createNativeView cancel exactly this release if the same viewId is created again within
        // 16 ms.
        val triple = nativeMaps[id]
        if (triple != null) {
            val message = Message.obtain()
            message.obj = id
            message.what = triple.third
            handler.sendMessageDelayed(message, 16L)
        }
    }

    /**
     * 更新：Native View
     */
    fun updateNativeView(
        model: String, callback: HybridViewFactory.ResultCallback?
    ): Unit? {
        // Each failure goes to the callback as a NativeViewUpdateResult with false, null and a
        // reason. The function returns that onResult value on early exits and null otherwise.
        if (host == null) {
            return callback?.onResult(
                NativeViewUpdateResult(
                    false, null, "host is null !"
                )
            )
        }
        try {
            val obj = JSONObject(model)
            val viewId = obj.getString("viewId")
            // Unlike createNativeView, data is read with getString here, so a model without data
            // throws and is reported as an exception.
            val data = obj.getString("data")
            val existView = nativeLayout?.findViewWithTag<View>(viewId)
            if (existView == null) {
                return callback?.onResult(
                    NativeViewUpdateResult(
                        false, null, "not find target native view."
                    )
                )
            }
            val triple = nativeMaps[viewId]
            if (triple == null) {
                return callback?.onResult(
                    NativeViewUpdateResult(
                        false, null, "not find target native viewProvider."
                    )
                )
            }
            // On success the provider answers through the callback, wrapped in OnceResultCallback;
            // this method itself returns null.
            triple.first.handleMessage(
                content = data,
                callback = OnceResultCallback(callback)
            )
        } catch (e: Exception) {
            callback?.onResult(
                NativeViewUpdateResult(
                    false, null, "exception: ${e.message}"
                )
            )
        }
        return null
    }

    /**
     * 分发：Native View touch事件
     */
    fun dispatchTouch(model: String) {
        // Does nothing unless both a tagged view and a nativeMaps entry exist for the viewId.
        host ?: return
        try {
            val obj = JSONObject(model)
            val viewId = obj.getString("viewId")
            nativeLayout?.findViewWithTag<View>(viewId) ?: return
            val triple = nativeMaps[viewId] ?: return
            val touch = obj["touch"]
            if (touch is JSONArray) {
                // The JSON array is flattened by removing brackets and spaces and splitting on
                // commas, e.g. [1, 2.5, 3] becomes "1,2.5,3" and then [1.0, 2.5, 3.0]. An empty
                // array leaves one empty element, toFloat throws, and the catch only prints the
                // stack trace.
                val arr = touch.toString().replace(Regex("[\\[\\] ]"), "").split(",")
                    .map { it.toFloat() }.toFloatArray()
                val ev = triple.second.toMotionEvent(arr)
                if (ev != null) {
                    nativeLayout?.apply {
                        // The event goes to nativeLayout, which routes it to the view under the
                        // event's coordinates rather than straight to the target view.
                        dispatchTouchEvent(ev)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun dpToPx(dp: Float): Float {
        // Adding 0.5 before the caller's toInt() rounds positive values to the nearest pixel, e.g.
        // 10.3 dp at density 2: 20.6 + 0.5 = 21.1, which becomes 21.
        return dp * context.resources.displayMetrics.density + 0.5f
    }

    private fun callJsEvent(method: String, viewId: String, viewType: String, params: String? = null) {
        // Nothing is sent when viewId or viewType is empty.
        if (TextUtils.isEmpty(viewId) || TextUtils.isEmpty(viewType)) {
            return
        }
        Log.d(logTag, "callJsEvent[$viewId]: $method")
        val map = mapOf(
            "method" to method, "viewId" to viewId, "viewType" to viewType, "params" to (params ?: "")
        )
        val json = JSONObject(map).toString()
        val stringBuilder = StringBuilder()
        stringBuilder.append("javascript:")
        // Each view has its own page callback. For viewId "v1" the script reads
        // javascript:window['NativeChannelCallback_v1']({"method":...,"viewId":"v1","viewType":...,"params":...}),
        // with params "" when null.
        stringBuilder.append("window['NativeChannelCallback_$viewId']")
        stringBuilder.append("($json)")
        getWebView()?.evaluateJavascript(
            stringBuilder.toString()
        ) {
            ignoreResult(it)
        }
    }


    /**
     * The host supplies the WebView that attachHost embeds, and an optional lifecycle used for
     * ON_DESTROY cleanup and handed to providers' createView.
     */
    interface HybridHost2 {
        fun getHostWebView(): WebView
        fun getLifecycle(): Lifecycle?
    }
}
