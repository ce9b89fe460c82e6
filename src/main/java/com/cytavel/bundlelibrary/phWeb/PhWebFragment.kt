/*
 * Hosts an H5 page in a fragment. onCreate reads the launch arguments into fields. onViewCreated
 * then attaches a pooled or freshly built WebView, sets up its clients, top bar, progress view,
 * login receiver and hybrid bridge, and finally loads the URL. Callbacks from WebpWebViewClient
 * switch between a loading layer, the web layout and a default error page, and record timestamps
 * that reportLoadTime turns into duration events. Non-http navigations go through
 * shouldOverrideUrl and are handed to other apps by intent. The remaining overrides let bridge
 * code drive the top bar and sharing. onDestroyView either returns the WebView to the pool or
 * destroys it.
 */
package com.cytavel.bundlelibrary.phWeb

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.dalbelio.hybrid.HybridManager
import com.dalbelio.hybrid.JsonUtil
import com.dalbelio.hybrid.control.HybridCode
import com.dalbelio.hybrid.entity.HyCallBack
import com.cytavel.bundlelibrary.R
import com.cytavel.bundlelibrary.business.fragments.BaseFragment
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver
import com.cytavel.bundlelibrary.phWeb.callback.WebBridgeListener
import com.cytavel.bundlelibrary.phWeb.callback.WebClientFactory
import com.cytavel.bundlelibrary.phWeb.callback.WebPageListener
import com.cytavel.bundlelibrary.phWeb.bridge.OfflineConfigCenter
import com.cytavel.bundlelibrary.phWeb.bridge.WebViewPool
import com.cytavel.bundlelibrary.phWeb.bridge.WhiteScreenChecker
import com.cytavel.bundlelibrary.phWeb.debug.DebugParams
import com.cytavel.bundlelibrary.phWeb.debug.DebugTabActivity
import com.cytavel.bundlelibrary.phWeb.media.FileChooserHandler
import com.cytavel.bundlelibrary.phWeb.media.WebViewConfigurator
import com.cytavel.bundlelibrary.phWeb.prerequest.ResponseCache
import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro
import com.cytavel.bundlelibrary.web.client.ProgressChromeClient
import com.cytavel.bundlelibrary.web.SchemeSupport
import com.cytavel.bundlelibrary.web.callback.WebHostCallback
import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent
import com.cytavel.publicbundle.logger.AppLogger
import com.cytavel.vehicle.ui.loading.HMLoadingLayout
import com.cytavel.vehicle.ui.loading.LoadingDialog
import com.cytavel.vehicle.ui.navi.HMUITopBar

import java.util.ArrayList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Several interfaces are implemented so that the WebView clients, the hybrid bridge and
 * WebShareHandler can call back into this fragment for UI changes and for access to the WebView.
 */
class PhWebFragment : BaseFragment(), LoginOrOutReceiver.LoginStateListener,
    WebShareHandler.ShareHost, WebClientFactory, WebBridgeListener, WebPageListener,
    WebHostCallback {

    /**
     * Keys for the fragment arguments. Every key is optional; onCreate falls back to the defaults
     * noted there.
     */
    companion object {
        const val TAG = "PhWebFragment"

        const val KEY_SHOW_TOPBAR = "showTopbar"
        const val KEY_SHOW_PROGRESS_VIEW = "showProgressView"
        const val KEY_NEED_DEFAULT_ERROR_PAGE = "KEY_NEED_DEFAULT_ERROR_PAGE"//是否需要显示出错时的默认界面
        const val KEY_NEED_LOADING_URL = "KEY_NEED_LOADING_URL"//初始化界面动画
        const val KEY_NEED_LOADING_RESOURCE = "KEY_NEED_LOADING_RESOURCE"//初始化动画
        const val KEY_NEED_LOADING_TYPE = "KEY_NEED_LOADING_TYPE"//初始化动画类型
        /**
         * Read in onViewCreated with a default of 0. It is reported in the load-duration event and
         * in the debug snapshot.
         */
        const val KEY_OFFLINE_STATUS = "KEY_OFFLINE_STATUS"
        /**
         * 是否打开容器复用，默认打开
         */
        const val KEY_CONTAINER_REUSE_OPEN = "KEY_CONTAINER_REUSE_OPEN"
        /**
         * 是否打开资源优化 默认打开
         */
        const val KEY_RESOURCE_OPTIMIZE_OPEN="KEY_RESOURCE_OPTIMIZE_OPEN"
        /**
         * 需要预请求API列表
         */
        const val KEY_PRE_REQUEST_CONFIG="KEY_PRE_REQUEST_CONFIG"
        /**
         * onEvent compares this value against the action of an incoming Intent to decide whether
         * to open the debug screen.
         */
        const val KEY_DEBUG_TOOL="KEY_DEBUG_TOOL"
        protected const val KEY_URL = "url"
        protected const val KEY_TITLE = "title"
        protected const val KEY_LOAD_START_TIME = "load_start_time"
    }

    private var progressChromeClient: ProgressChromeClient? = null  // 支持进度条的 ChromeClient
    private var webViewClient: WebpWebViewClient? = null

    private var handler: Handler? = null

    /**
     * Each scheme that handleExternalScheme launches is recorded here. Later URLs with the same
     * scheme in this fragment are reported as handled without opening another app.
     */
    private val openedSchemes = ArrayList<String>()
    //注册登录receiver
    private var loginReceiver: LoginOrOutReceiver? = null
    /**
     * Set when the initial URL is intercepted in onViewCreated, just before the activity is
     * finished.
     */
    private var finishOnLoad = false
    private var hybridManager: HybridManager? = null
    private lateinit var jsApiAdapter: WebShareHandler
    /**
     * A value of 0 means no resource was given. showLoading then falls through to the loading
     * dialog unless a loading URL applies.
     */
    private var loadingResource: Int = 0
    private var loadingType: HMLoadingLayout.Type? = null
    private var loadingDialog: LoadingDialog? = null
    /**
     * The three timestamps are wall-clock milliseconds. loadStartTime comes from the arguments, is
     * reset to 0 on load errors and after a report, and its 0 value blocks reportLoadTime. That
     * way a load is reported at most once, and never after a failure.
     */
    var loadStartTime = 0L
    var inWebViewTime = 0L
    var loadSuccessTime = 0L
    private var offlineStatus = 0
    private var errorShown = false
    /**
     * Created on first access, so containerReuseOpen must already hold its argument value.
     * onCreate sets it before onViewCreated touches webView. The fragment context has to be
     * available at that point.
     */
    val webView: WebView by lazy {
        if (containerReuseOpen) {
            WebViewPool.getInstance().acquire(context)
        } else {
            WebView(context)
        }
    }


    private var title = ""
    private var showTopBar = true
    private var showProgressView = true
    private var needDefaultErrorPage = true
    private var resourceOptimizeOpen = true
    private var containerReuseOpen = true
    private var url = ""
    /**
     * Stays true from onCreate until the first onPageFinished. At that point the history is
     * cleared, so canGoBack starts from the first finished page. reportLoadTime derives is_first
     * from this flag.
     */
    private var firstLoad: Boolean = false

    private var useSharedWebView = OfflineConfigCenter.isPreRequestEnabled

    private var preRequestConfig: String = ""
    private var loadingUrl: String = ""


    /**
     * Holds a single queued white-screen callback. A second call to sendJsCallback before the
     * result arrives overwrites the first.
     */
    private var pendingCallbackName: String? = null
    private var pendingCallbackId: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_web_ph
    }

    fun setResourceOptimizeOpen(resourceOptimizeOpen: Boolean) {
        this.resourceOptimizeOpen = resourceOptimizeOpen
    }

    fun isResourceOptimize(): Boolean {
        return this.resourceOptimizeOpen
    }

    /**
     * Missing arguments keep the defaults: true for the booleans, empty strings, 0 for the ints
     * and longs. The enter event is sent only when arguments exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        jsApiAdapter = WebShareHandler(requireContext(), this)
        firstLoad = true

        arguments?.let {
            url = it.getString(KEY_URL) ?: ""
            title = it.getString(KEY_TITLE) ?: ""
            showTopBar = it.getBoolean(KEY_SHOW_TOPBAR, true)
            showProgressView = it.getBoolean(KEY_SHOW_PROGRESS_VIEW, true)
            needDefaultErrorPage = it.getBoolean(KEY_NEED_DEFAULT_ERROR_PAGE, true)
            loadingUrl = it.getString(KEY_NEED_LOADING_URL) ?: ""
            loadingResource = it.getInt(KEY_NEED_LOADING_RESOURCE)
            // as? gives null when the value is absent or of another type. A null type makes
            // showLoading use the dialog.
            loadingType = it.getSerializable(KEY_NEED_LOADING_TYPE) as? HMLoadingLayout.Type
            loadStartTime = it.getLong(KEY_LOAD_START_TIME, 0)
            setResourceOptimizeOpen(it.getBoolean(KEY_RESOURCE_OPTIMIZE_OPEN,true))
            containerReuseOpen = it.getBoolean(KEY_CONTAINER_REUSE_OPEN,true)
            preRequestConfig=it.getString(KEY_PRE_REQUEST_CONFIG)?:""
            reportEnterEvent(url);
        }
    }

    /**
     * The order matters. setupWebView creates the clients that initProgressView and setupListeners
     * use. The initial URL is checked before anything is loaded. loadUrl runs last, after the
     * clients and the bridge are in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupWebView()
        // For example, an initial URL "tel:123" opens the dialer, returns true, and the activity
        // is finished. http and https URLs return false and continue loading.
        if (shouldOverrideUrl(url)) {
            finishOnLoad = true
            finishActivity()
            return
        }

        inWebViewTime = System.currentTimeMillis()

        // 白屏检测：启动超时检测
        handler = Handler()
        WhiteScreenChecker.checkWhiteScreen(url, handler!!, view.findViewById<View>(R.id.phWebLayout), offlineStatus)

        // With a null intent, only the top bar is refreshed from the current fields.
        initFromIntent(null)

        val bundle = arguments
        if (bundle != null) {
            offlineStatus = bundle.getInt(KEY_OFFLINE_STATUS, 0)
        }

        initProgressView()
        registerLoginReceiver()

        val rlLayout = view.findViewById<RelativeLayout>(R.id.phWebLayout)
        // The WebView is attached only here. destroyWebView later detaches it by clearing this
        // layout.
        rlLayout?.addView(webView)

        initHybrid()
        setupListeners()
        webView.loadUrl(url)
    }

    private fun setupWebView() {
        // If container reuse is enabled, WebView comes from the pool, just set clients
        // If container reuse is disabled, configure the new WebView first
        if (!containerReuseOpen) {
            prepareWebView(webView)
        }
        // Always set WebView clients
        setWebViewClients()
    }

    private fun setupListeners() {
        // Downloads are not handled in the WebView. The URL is passed to any app that can VIEW it,
        // and failures such as no matching activity are printed and ignored.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            try {
                val uri = Uri.parse(url)
                startActivity(Intent("android.intent.action.VIEW", uri))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Maps client events onto the UI. A page start shows the loading layer and hides the web
        // layout. A finished load (onPageLoaded) reveals the web layout and records
        // loadSuccessTime. An error code shows the error page and logs an event.
        webViewClient?.setCallback(object : WebpWebViewClient.WebPageCallback {
            override fun onUrlLoading(url: String?) { }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                onPageFinish()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                if (firstLoad) {
                    view?.clearHistory()
                    firstLoad = false
                }
            }

            // The event records the fragment's own url field, not failingUrl. Zeroing
            // loadStartTime keeps reportLoadTime from reporting this load.
            override fun onErrorCode(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                onHideCustomView()
                val ubtEvent = UbtEvent("hitch_new_offline_h5_load_error", "hitch")
                ubtEvent.putBusinessInfo("url", url)
                ubtEvent.putBusinessInfo("errorCode", errorCode)
                HiUbtManager.getInstance().trackEvent(ubtEvent)
                loadStartTime = 0
            }

            // Request errors do not show the error page. They only stop this load from being
            // timed.
            override fun onRequestError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                loadStartTime = 0
            }

            override fun onPageLoaded(view: WebView?, url: String?) {
                onReceivedError()
                loadSuccessTime = System.currentTimeMillis()
            }

            // A null URL returns false, so the WebView loads it itself.
            override fun shouldOverrideLoading(url: String?): Boolean {
                if (url == null) return false
                return shouldOverrideUrl(url)
            }
        })

        // The page title reaches the top bar only when the bar is shown, the title is non-empty
        // and it differs, ignoring case, from the fixed name. While the error page is shown, the
        // title is blanked.
        progressChromeClient?.setTitleListener { pageTitle ->
            if (showTopBar && !TextUtils.isEmpty(pageTitle) && !"Cyclora".equals(pageTitle, true)) {
                if (view?.findViewById<View>(R.id.webTopBar) == null) return@setTitleListener
                view?.findViewById<HMUITopBar>(R.id.webTopBar)?.setTitleText(if (errorShown) "" else pageTitle)
            }
        }
        // With no activity attached, no file chooser is installed.
        activity?.let {
            val fileChooserHandler = FileChooserHandler(it)
            progressChromeClient?.setFileChooser(fileChooserHandler)
        }
    }

    private fun initHybrid() {
        AppLogger.info(TAG, "initHyBird")
        // The manager is kept in a field so that onActivityResult and onDestroy can reach it.
        HybridManager().also { hybridManager = it }
                .init(activity, this, webView, "AppFunctions")
    }

    /**
     * An existing receiver is reused. It listens for the local login broadcast action and is
     * unregistered in onDestroyView.
     */
    private fun registerLoginReceiver() {
        if (loginReceiver == null) {
            loginReceiver = LoginOrOutReceiver()
        }
        loginReceiver?.let {
            it.setListener(this)
            context?.let { context ->
                LocalBroadcastManager.getInstance(context).registerReceiver(it, IntentFilter("com.cytavel.login.action"))
            }
        }
    }

    //设置加载控件的显示和隐藏
    override fun setLoadingVisible(isVisible: Boolean) {
        val progressBar = view?.findViewById<View>(R.id.progressView)
        progressBar?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Toggles topContainer, the same frame that initTopBar makes visible when the top bar is
     * shown.
     */
    override fun setErrorVisible(isVisible: Boolean) {
        val llError = view?.findViewById<FrameLayout>(R.id.topContainer)
        llError?.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    override fun onProgress(newProgress: Int) {
        // The load progress value is passed to the top bar's right image.
        view?.findViewById<HMUITopBar>(R.id.webTopBar)?.setRightImage(newProgress)
    }

    override fun onUrlChanged(s: String?) {
        view?.findViewById<HMUITopBar>(R.id.webTopBar)?.setTitleText(s)
    }

    override fun setRefreshEnabled(isVisible: Boolean) {
        val topBar = view?.findViewById<HMUITopBar>(R.id.webTopBar)
        topBar?.setLeftClose(isVisible)
    }

    /**
     * With no right URL, a click opens a fixed history page through PhWebStarter. Each call
     * replaces the previous click listener.
     */
    override fun setRightAction(rightText: String?, rightUrl: String?) {
        view?.findViewById<HMUITopBar>(R.id.webTopBar)?.apply {
            // With no right text, the default deal-history label is shown.
            setRightText(rightText ?: getString(R.string.web_right_action_deal_history))
            setOnRightTextClickListener(object : HMUITopBar.OnRightTextClickListener {
                override fun onClick() {
                    this@PhWebFragment.context?.let {
                        PhWebStarter.create(it, rightUrl
                                ?: "http://m.cyclora.example/AppHitchMainH5/latest/index.html#/driver-finish-order-rate-history")
                                .setFlags(-1)
                                .start()
                    }
                }
            })
        }
    }

    /**
     * Called from onPageStarted. It shows the loading layer, then hides both the error view and
     * the web layout. Nothing is hidden unless both views are found.
     */
    override fun onPageFinish() {
        showLoading(loadingUrl, loadingType)
        if (view?.findViewById<View>(R.id.webLoadError) != null) {
            if (view?.findViewById<View>(R.id.phWebLayout) != null) {
                view?.findViewById<LinearLayout>(R.id.webLoadError)?.visibility = View.GONE
                view?.findViewById<RelativeLayout>(R.id.phWebLayout)?.visibility = View.GONE
            }
        }
    }

    /**
     * Called from onPageLoaded. It reveals the web layout and hides the loading layer and the
     * error view, again only when both views exist.
     */
    override fun onReceivedError() {
        if (view?.findViewById<View>(R.id.webLoadError) != null) {
            if (view?.findViewById<View>(R.id.phWebLayout) != null) {
                view?.findViewById<RelativeLayout>(R.id.phWebLayout)?.visibility = View.VISIBLE
                hideLoading()
                view?.findViewById<LinearLayout>(R.id.webLoadError)?.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the error view and hides the web layout. Unlike onHideCustomView, it does not check
     * needDefaultErrorPage.
     */
    override fun onShowCustomView() {
        if (view?.findViewById<View>(R.id.webLoadError) != null) {
            if (view?.findViewById<View>(R.id.phWebLayout) != null) {
                view?.findViewById<LinearLayout>(R.id.webLoadError)?.visibility = View.VISIBLE
                hideLoading()
                view?.findViewById<RelativeLayout>(R.id.phWebLayout)?.visibility = View.GONE
            }
        }
    }

    /**
     * Called from onErrorCode. The web layout is always hidden. The default error page appears
     * only when needDefaultErrorPage is true; otherwise the area stays empty.
     */
    override fun onHideCustomView() {
        hideLoading()
        view?.findViewById<RelativeLayout>(R.id.phWebLayout)?.visibility = View.GONE
        if (needDefaultErrorPage) {
            //加载错误显示错误页面
            view?.findViewById<HMUITopBar>(R.id.webTopBar)?.setTitleText("")
            view?.findViewById<LinearLayout>(R.id.webLoadError)?.setVisibility(View.VISIBLE)
            errorShown = true
            view?.findViewById<TextView>(R.id.tvRefresh)?.apply {
                // The refresh listener is set again on each error. A tap clears errorShown so
                // titles show again, re-applies the WebView settings and reloads.
                setOnClickListener {
                    errorShown = false
                    prepareWebView(webView)
                    webView.reload()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    /**
     * The view still exists here, so destroyWebView can find the layout and detach the WebView.
     * Exceptions from teardown are logged, so the receiver is still unregistered.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            AppLogger.error(TAG, "destroyWebView")
            destroyWebView()
            handler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            AppLogger.error(TAG, "web onDestroyView error:  " + e.message)
        }
        if (loginReceiver != null && context != null) {
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(loginReceiver!!)
        }
    }

    /**
     * The WebView is detached from the layout first, so it has no parent when it is pooled or
     * destroyed.
     */
    protected open fun destroyWebView() {
        val rlLayout = view?.findViewById<RelativeLayout>(R.id.phWebLayout)
        rlLayout?.removeAllViews()

        // Pooled WebViews go back to the pool, which keeps them for reuse while it has room and
        // destroys them otherwise.
        if (containerReuseOpen) {
            // Release WebView back to pool for reuse
            WebViewPool.getInstance().release(webView)
        } else {
            // Full destroy - stop loading, clear clients, clear cache, and destroy
            webView.stopLoading()
            webView.webChromeClient = null
            webView.webViewClient = null
            webView.clearCache(false)
            webView.clearHistory()
            webView.destroy()
        }
        // ResponseCache.cache is a single shared object, so entries are cleared on both paths, not
        // just for this page.
        ResponseCache.cache.clear()
    }

    /**
     * The hybrid manager is cleared before the fragment itself is torn down.
     */
    override fun onDestroy() {
        hybridManager?.clear()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the hybrid manager first, then to a FileChooserHandler built for the
        // current activity.
        hybridManager?.onActivityResult(requestCode, resultCode, data)
        activity?.let {
            FileChooserHandler(it).onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Only when attached, the WebView settings are re-applied before the reload. onLogout reloads
     * without them.
     */
    override fun onLogin() {
        context?.let {
            prepareWebView(webView)
            webView.reload()
        }
    }

    override fun onLogout() {
        webView.reload()
    }

    /**
     * WebView history is used first. With no history, the activity is finished only when it is a
     * PhAgencyActivity. Otherwise false is returned so the caller can handle back itself.
     */
    fun goBackOrFinish(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        } else if (activity is PhAgencyActivity) {
            activity?.finish()
            return true
        }
        return false
    }

    open fun handleBackPressed(): Boolean {
        return goBackOrFinish()
    }

    /**
     * This is a plain substring test anywhere in the URL, query or fragment included.
     */
    private fun hasHideProgressFlag(url: String?): Boolean {
        return url != null && url.contains("hideProgressBar=1")
    }

    private fun hasHideNaviFlag(url: String?): Boolean {
        return url != null && url.contains("hideNaviBar=1")
    }

    /**
     * Does nothing if the loading layer is already visible or the dialog is showing. Otherwise a
     * URL plus a type shows the URL animation, a non-zero resource plus a type shows the resource
     * animation, and anything else opens a non-cancelable LoadingDialog.
     */
    fun showLoading(loadingUrl: String, loadingType: HMLoadingLayout.Type?) {
        val phLoadingContainer = view?.findViewById<FrameLayout>(R.id.phLoadingContainer)
        val loadingLayout = view?.findViewById<HMLoadingLayout>(R.id.loadingLayout)
        if (phLoadingContainer != null && loadingLayout != null) {
            val visibilityFlag = phLoadingContainer.visibility
            if (visibilityFlag != View.VISIBLE && !(loadingDialog != null && loadingDialog!!.isShowing)) {
                if (!StringUtils.isEmpty(loadingUrl) && loadingType != null) {
                    view?.findViewById<FrameLayout>(R.id.phLoadingContainer)?.visibility = View.VISIBLE
                    view?.findViewById<HMLoadingLayout>(R.id.loadingLayout)?.setLoadingUrl(loadingUrl, loadingType)
                } else if (loadingResource != 0 && loadingType != null) {
                    view?.findViewById<FrameLayout>(R.id.phLoadingContainer)?.visibility = View.VISIBLE
                    view?.findViewById<HMLoadingLayout>(R.id.loadingLayout)?.setLoadingResource(loadingResource, loadingType)
                } else {
                    context?.let {
                        loadingDialog = LoadingDialog.LoadingDialogBuilder(it)
                                .withCancelable(false)
                                .create()
                        loadingDialog?.show()
                    }
                }
            }
        }
    }

    /**
     * With no view, this returns early and does not dismiss a showing loading dialog.
     */
    override fun hideLoading() {
        val phLoadingContainer = view?.findViewById<FrameLayout>(R.id.phLoadingContainer) ?: return
        phLoadingContainer.visibility = View.GONE
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }

    /**
     * Example: loadStartTime 1000, inWebViewTime 1300, loadSuccessTime 2500 and start 3000 give
     * init_duration 300, duration 1500 and total_duration 2000. The event is sent only when these
     * values and loadStartTime are positive.
     */
    fun reportLoadTime(start: Long) {
        try {
            AppLogger.error(TAG, "loadStartTimes: $loadStartTime")
            val loadReadyTimes = inWebViewTime - loadStartTime
            AppLogger.error(TAG, "diffTimes: $loadReadyTimes")
            val loadTimes = loadSuccessTime - loadStartTime
            AppLogger.error(TAG, "totalLoadTimes: $loadTimes")
            val totalLoadTimes = start - loadStartTime
            if (loadReadyTimes > 0 && loadTimes > 0 && loadStartTime > 0 && start > 0) {
                val ubtEvent = UbtEvent("hitch_new_offline_h5_loading_duration", "hitch")
                ubtEvent.putBusinessInfo("url", url)
                ubtEvent.putBusinessInfo("offline_status", offlineStatus)
                ubtEvent.putBusinessInfo("reuse_status", "")
                ubtEvent.putBusinessInfo("total_duration", totalLoadTimes)
                ubtEvent.putBusinessInfo("duration", loadTimes)
                ubtEvent.putBusinessInfo("init_duration", loadReadyTimes)
                // firstLoad is false after the first finished page, so that load reports "true".
                ubtEvent.putBusinessInfo("is_first", (!firstLoad).toString())
                HiUbtManager.getInstance().trackEvent(ubtEvent)
                loadStartTime = 0
            }
        } catch (e: Exception) {
            // Ignore report failures
        }
    }

    /**
     * 拦截url，实现跳转
     */
    protected open fun shouldOverrideUrl(url: String): Boolean {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("cytavel://")) {
                return try {
                    val intent = Intent()
                    intent.setAction("android.intent.action.VIEW")
                    val scheme = Uri.parse(url)
                    intent.setData(scheme)
                    intent.addCategory("android.intent.category.DEFAULT")
                    startActivity(intent)
                    //回退
                    if (webView.canGoBack()) {
                        webView.goBack()
                    }
                    true
                } catch (e: Exception) {
                    AppLogger.warn(TAG, "open scheme error!", e)
                    false
                }
            } else if (url.startsWith("tel:")) {
                val uri = Uri.parse(url)
                startActivity(Intent("android.intent.action.DIAL", uri))
                return true
            } else if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("androidamap://")) {
                try {
                    val phoneIntent = Intent()
                    phoneIntent.setAction("android.intent.action.VIEW")
                    val scheme = Uri.parse(url)
                    phoneIntent.setData(scheme)
                    phoneIntent.addCategory("android.intent.category.DEFAULT")
                    startActivity(phoneIntent)
                    return true
                } catch (e: Exception) {
                    AppLogger.warn(TAG, "open scheme error!", e)
                    return true
                }
            }
            return handleExternalScheme(webView, url)
        }
        return false
    }

    /**
     * whiteScreenStatus -1 means no result yet, so the call is queued for flushPendingCallback.
     * Otherwise status, URL and interval are sent to the named JS function. The pending name is
     * cleared so a later flush cannot repeat the reply.
     */
    fun sendJsCallback(callbackId: String, callbackName: String) {
        // 若白屏检测结果尚未出来，先把 callback 信息缓存起来，等拿到结果后统一 flush
        if (WhiteScreenChecker.whiteScreenStatus == -1) {
            pendingCallbackId = callbackId
            pendingCallbackName = callbackName
        } else {
            val jsCallBack = HyCallBack()
            jsCallBack.setCode(HybridCode.OK.code)
            val jsonObject = JSONObject()
            jsonObject.put("status", WhiteScreenChecker.whiteScreenStatus)
            jsonObject.put("URL", url)
            jsonObject.put("interval", WhiteScreenChecker.intervalSeconds)
            jsCallBack.setData(JsonUtil.fromJson(jsonObject.toString(), Any::class.java!!))
            jsCallBack.setMsg("")
            if (!TextUtils.isEmpty(callbackId) && isJsFunctionName(callbackName)) {
                jsCallBack.setCallbackId(callbackId)
                // The callback JSON is inlined into a javascript: URL. That is why only names that
                // pass isJsFunctionName are used.
                webView.loadUrl("javascript:" + callbackName + "(" + JsonUtil.toJson(jsCallBack) + ")")
            }
            pendingCallbackName = null
        }
    }

    /**
     * Runs the JS callback cached while the white screen result was pending.
     */
    fun flushPendingCallback() {
        if (!pendingCallbackName.isNullOrEmpty()) {
            val jsCallBack = HyCallBack()
            jsCallBack.setCode(HybridCode.OK.code)
            val jsonObject = JSONObject()
            jsonObject.put("status", WhiteScreenChecker.whiteScreenStatus)
            jsonObject.put("URL", url)
            jsonObject.put("interval", WhiteScreenChecker.intervalSeconds)
            jsCallBack.setData(JsonUtil.fromJson(jsonObject.toString(), Any::class.java!!))
            jsCallBack.setMsg("")
            if (!TextUtils.isEmpty(pendingCallbackId) && isJsFunctionName(pendingCallbackName)) {
                jsCallBack.setCallbackId(pendingCallbackId)
                webView.loadUrl("javascript:" + pendingCallbackName + "(" + JsonUtil.toJson(jsCallBack) + ")")
            }
            pendingCallbackName = null
        }
    }

    /**
     * Accepts dotted identifiers such as "app.onResult". It rejects "alert(1)", "a..b", empty
     * strings and null.
     */
    private fun isJsFunctionName(name: String?): Boolean {
        return name != null && Regex("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$").matches(name)
    }

    fun getCurrentUrl(): String? {
        return webView.url
    }

    fun loadUrl(url: String?) {
        webView.loadUrl(url)
    }

    /**
     * A non-null intent replaces url and showTopBar but does not reload. Callers use loadUrl for
     * that.
     */
    fun initFromIntent(intent: Intent?) {
        if (intent != null) {
            url = intent.getStringExtra(KEY_URL) ?: ""
            showTopBar = intent.getBooleanExtra(KEY_SHOW_TOPBAR, true)
        }
        initTopBar()
    }

    /**
     * A hideNaviBar=1 flag in the URL takes priority over showTopBar.
     */
    private fun initTopBar() {
        val hideNaviBar = hasHideNaviFlag(url)
        AppLogger.info("H5Offline", "initTopBar() showTopBar=$showTopBar hideNaviBar=$hideNaviBar")

        // Priority: URL flag overrides intent flag (hideNaviBar=1 means hide)
        val shouldHide = hasHideNaviFlag(url)

        if (shouldHide) {
            view?.findViewById<HMUITopBar>(R.id.webTopBar)?.setVisibility(View.GONE)
        } else if (showTopBar) {
            // When visible, the bar's left button goes back in history or finishes, as
            // goBackOrFinish decides.
            view?.findViewById<FrameLayout>(R.id.topContainer)?.setVisibility(View.VISIBLE)
            view?.findViewById<HMUITopBar>(R.id.webTopBar)?.apply {
                setVisibility(View.VISIBLE)
                setOnLeftClickListener(object : HMUITopBar.OnLeftClickListener {
                    override fun onClick() {
                        goBackOrFinish()
                    }
                })
            }
        } else {
            view?.findViewById<HMUITopBar>(R.id.webTopBar)?.setVisibility(View.GONE)
        }
    }

    /**
     * A hideProgressBar=1 flag in the URL overrides the argument value. This must run after
     * setWebViewClients, or the chrome client is still null and the setting is skipped.
     */
    private fun initProgressView() {
        if (hasHideProgressFlag(url)) {
            showProgressView = false
            AppLogger.info("H5Offline", "initProgressView() hideProgressBar=1")
        } else {
            AppLogger.info("H5Offline", "initProgressView() hideProgressBar=0")
        }

        progressChromeClient?.setProgressVisible(showProgressView)
    }

    private fun handleExternalScheme(view: View, url: String): Boolean {
        try {
            val intent: Intent
            val uri = Uri.parse(url)
            val scheme = uri.getScheme()
            if (TextUtils.equals(scheme, "https") || TextUtils.equals(scheme, "http")) {
                return false
            }
            // Unsupported or already opened schemes are still reported as handled
            var ishas = true
            if (SchemeSupport.isSupported(scheme) && !openedSchemes.contains(scheme)) {
                intent = Intent()
                intent.setAction("android.intent.action.VIEW")
                intent.setData(uri)
                // Only default-category activities are counted, and the scheme is recorded only
                // once an activity resolves.
                val resolve = view.context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                ishas = resolve.size > 0
                if (ishas) {

                    if(scheme != null){
                        openedSchemes.add(scheme)
                    }
                    view.context.startActivity(intent)
                }
            }
            return ishas
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    private fun finishActivity() {
        activity?.finish()
    }


    //检测H5页面是否打开资源优化
    fun isResourceOptimizeOpenFlag(): Boolean {
        return resourceOptimizeOpen
    }

    /**
     * Used for non-pooled WebViews in setupWebView and before each reload triggered by login or
     * the refresh button. setupWebView keeps using webView rather than the returned instance.
     */
    override fun prepareWebView(webView: WebView): WebView {
        val activity = context ?: return WebView(context)
        val configurator = WebViewConfigurator()
        return configurator.configureWebView(activity, webView)
    }

    /**
     * resourceOptimizeOpen is read here, once, when the client is built. A later
     * setResourceOptimizeOpen does not change the client in use.
     */
    override fun createWebViewClient(): WebpWebViewClient {
        return WebpWebViewClient(resourceOptimizeOpen)
    }

    /**
     * The density comes from the activity currently attached.
     */
    override fun createChromeClient(progressView: View): ProgressChromeClient {
        return ProgressChromeClient(progressView, com.cytavel.publicbundle.util.DensityUtils.getDensity(activity))
    }

    override fun initView(root: View, savedInstanceState: Bundle?) {}

    /**
     * Requires the fragment view, so it runs only from onViewCreated. It replaces any clients a
     * pooled WebView still carries.
     */
    private fun setWebViewClients() {
        webViewClient = createWebViewClient()
        val progressView = view!!.findViewById<View>(R.id.progressView)
        progressChromeClient = createChromeClient(progressView)
        webView.webChromeClient = progressChromeClient
        webView.webViewClient = webViewClient
    }

    /**
     * Only an Intent whose action equals KEY_DEBUG_TOOL is acted on. A null event does not match.
     * The current configuration and timings are logged and the debug screen is opened; exceptions
     * are logged only.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: Intent?) {
        try {
            if (event?.getAction().equals(KEY_DEBUG_TOOL)) {
                val debugParams = DebugParams()
                debugParams.url = url
                debugParams.title = title
                debugParams.containerReuseOpen = containerReuseOpen
                debugParams.loadingUrl = loadingUrl
                debugParams.loadingRes = loadingResource
                debugParams.needDefaultErrorPage = needDefaultErrorPage
                debugParams.preRequestConfig = preRequestConfig
                debugParams.resourceOptimizeOpen = resourceOptimizeOpen
                debugParams.showProgressView = showProgressView
                debugParams.showTopBar = showTopBar
                debugParams.offlineStatus = offlineStatus
                debugParams.loadStartTimes = loadStartTime
                debugParams.inWebViewTimes = inWebViewTime
                debugParams.loadSuccessTimes = loadSuccessTime
                AppLogger.info("H5Offline", "1" + GsonUtils.toJson(debugParams));
                AppLogger.error("H5Offline","JSEnabled ="+webView.settings.javaScriptEnabled)
                context?.let {
                    DebugTabActivity.start(it, debugParams)
                }
            }
        } catch (e: Exception) {
            AppLogger.error("H5Offline", e.message);
        }
    }
    /**
     * Sent once per onCreate, and only when arguments exist.
     */
    private fun reportEnterEvent(enterUrl:String) {
        val ubtEvent = UbtEvent("hitch_new_offline_h5_enter", "hitch")
        ubtEvent.putBusinessInfo("url", enterUrl)
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    /**
     * Despite the name, this toggles only the top bar's right image. It requires the view to
     * exist.
     */
    override fun setTopBarVisible(isVisible: Boolean) {
        view!!.findViewById<HMUITopBar>(R.id.webTopBar).setRightImageVisible(isVisible)
    }

    override fun sendDirectShare(pro: DirectSharePro) {
        jsApiAdapter.shareByTapType(pro)
    }

    override fun shareRide(pro: RideSharePro) {
        jsApiAdapter.shareRide(pro)
    }

    /**
     * Delegates to WebShareHandler.openCustomerService.
     */
    override fun dismissShare() {
        jsApiAdapter.openCustomerService()
    }

    override fun shareEvent(pro: EventSharePro) {
        jsApiAdapter.shareEvent(pro)
    }

    override fun onTopContainerToggle(isVisible: Boolean) {
        setErrorVisible(isVisible)
    }

    override fun onBackRequested() {
        goBackOrFinish()
    }

    override fun setTitleFromJs(title: String?) {
        onUrlChanged(title)
    }

    /**
     * Delegates to WebShareHandler.openDealHistory.
     */
    override fun onShareRefresh() {
        jsApiAdapter.openDealHistory()
    }

    override fun getHostWebView(): WebView {
        return webView
    }

    /**
     * Replaces any right-text click listener, including the one set by setRightAction.
     */
    override fun addAction(shareAction: WebShareHandler.ShareAction) {
        view?.findViewById<HMUITopBar>(R.id.webTopBar)?.apply {
            setOnRightTextClickListener(RightTextClickAdapter(shareAction))
        }
    }

    override fun shareDirect(pro: DirectSharePro) {
        jsApiAdapter.shareDirect(pro)
    }

    /**
     * An open no-op that subclasses can override.
     */
    open fun onHookEmpty() { }

    override fun onPageStart() { }

    /**
     * Sets the top bar's right text, not its title.
     */
    override fun setTitle(title: String?) {
        view?.findViewById<HMUITopBar>(R.id.webTopBar)?.setRightText(title)
    }

    /**
     * A null action makes the click a no-op.
     */
    class RightTextClickAdapter(private val shareAction: WebShareHandler.ShareAction?) : HMUITopBar.OnRightTextClickListener {
        override fun onClick() {
            shareAction?.perform()
        }
    }

}
