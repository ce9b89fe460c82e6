/*
 * Shows a full-screen WebView page opened through launch, which stores a static close callback,
 * passes URL, title and params as extras and starts the activity. initView reads the extras,
 * builds the WebView and its clients, applies settings, registers a JavaScript bridge and then
 * loads the URL. Navigation requests from the page reach shouldOverrideCustomUrl through the
 * client handler's listener. There, custom schemes are sent to other apps and http or https links
 * stay in the WebView. Load errors swap the WebView for a tap-to-retry view, and onDestroy fires
 * the stored callback once, clears it and tears the WebView down.
 */
package com.cytavel.allpay.sign.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytavel.allpay.R
import com.cytavel.allpay.base.AllPayBaseActivity
import com.cytavel.publicbundle.util.PackageUtils
import com.cytavel.publicbundle.util.DensityUtils
import com.cytavel.allpay.web.browser.ProgressWebChromeClient
import com.cytavel.allpay.web.browser.WebViewClientHandler

class PaySchemeWebActivity : AllPayBaseActivity() {

    companion object {
        /**
         * 传入的URL，必须
         */
        const val URL_KEY = "url"

        /**
         * 传入的title（可为空）
         */
        const val TITLE_KEY = "title"

        /**
         * 传入的params参数，可为空
         */
        const val PARAMS_KEY = "params"

        /**
         * Kept statically rather than in the Intent, so only one callback exists at a time and a
         * second launch overwrites the first.
         */
        private var sCallback: ActivityCallback? = null


        @JvmStatic
        fun launch(context: Context?, url: String, title: String? = "", params: String? = null, callback: ActivityCallback) {
            setCallback(callback)
            val intent = Intent(context, PaySchemeWebActivity::class.java)
            intent.putExtra(URL_KEY, url)
            intent.putExtra(TITLE_KEY, title)
            intent.putExtra(PARAMS_KEY, params)
            context?.startActivity(intent)
        }

        fun getCallback() = sCallback

        fun setCallback(callback: ActivityCallback?) {
            sCallback = callback
        }
    }

    /**
     * Called from onDestroy, which clears the stored callback right after, so each stored callback
     * is notified at most once.
     */
    interface ActivityCallback {
        fun onClose()
    }

    private var webView: WebView? = null
    /**
     * Created in initWebView; the progress toggle and the page-title listener both go through it.
     */
    private var chromeClient: ProgressWebChromeClient? = null
    private var url: String? = null
    private var params: String? = null
    /**
     * Lets onResume tell the first resume apart from later returns to this screen.
     */
    private var isFirstResume = true

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        super.initView()

        // The extras are optional here: a missing title keeps the layout's own title text, and a
        // missing url leaves url null for loadUrl.
        if (intent != null) {
            url = intent.getStringExtra(URL_KEY)

            val title = intent.getStringExtra(TITLE_KEY)
            title?.let {
                findViewById<TextView>(R.id.tvTitle).text = title
            }
            params = intent.getStringExtra(PARAMS_KEY)
        }

        // Order matters: the WebView must exist before settings, the bridge and loadUrl, because
        // each of those reaches webView through safe calls and would silently do nothing while it
        // is null.
        initWebView(params)
        configureWebSettings()
        addJsInterface()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

        webView?.loadUrl(url)
    }

    /**
     * 拦截原网页中跳转请求
     */
    private fun shouldOverrideCustomUrl(url: String?): Boolean {
        // Returning true tells the client handler the URL was dealt with here, and false lets the
        // WebView load it. For example, "tel:123" opens the dialer and returns true even when no
        // dialer is installed.
        if (TextUtils.isEmpty(url)) return false
        val isEntrance = url!!.startsWith("cytavel://")
        // The app's own scheme opens as a view intent, and afterwards the WebView goes back one
        // page when it can; if the start throws, the result is false.
        if (isEntrance) {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                startActivity(intent)
                if (webView?.canGoBack() == true) {
                    webView?.goBack()
                }
                return true
            } catch (e: Exception) {
                return false
            }

        }
        if (url.startsWith("tel:")) {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_DIAL, uri)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
            return true
        }
        // For these three fixed schemes the result is true even when no app can open them, so the
        // WebView never tries to load them itself.
        return if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("androidamap://")) {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(url)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                startActivity(intent)
            } catch (e: Exception) {
            }

            true
        } else {
            // Any other scheme, including http and https, is decided by openExternalApp.
            openExternalApp(webView, url)
        }
    }

    /**
     * 在web内部打开外部app
     */
    private fun openExternalApp(webView: WebView?, url: String): Boolean {
        try {
            val uri = Uri.parse(url)
            val scheme = uri.scheme
            if (TextUtils.equals(scheme, "https") || TextUtils.equals(scheme, "http")) {
                return false
            }
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = uri
            var can = false
            var resolves: List<ResolveInfo>? = null

            // The WebView's own context is used, so a null webView leaves pm null and the method
            // returns false.
            val context = webView?.context
            val pm = context?.packageManager

            if (pm != null) {
                resolves = pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY)
            }
            if (resolves != null) {
                if (resolves.isNotEmpty()) {
                    can = true
                }
            }
            if (can && context != null) {
                context.startActivity(intent)
            }
            return can
        } catch (e: Exception) {
            // A parse or start failure is logged and falls through to false.
            e.printStackTrace()
        }
        return false
    }

    /**
     * The WebView is created in code and added to fill webLayout. entrance, the params extra, goes
     * into the client handler's post configuration, and the chrome client drives the progress view
     * sized to the screen width.
     */
    private fun initWebView(entrance: String?) {
        chromeClient = ProgressWebChromeClient(findViewById(R.id.progressView), DensityUtils.getScreenSize(this).x)
        enableProgress()
        webView = WebView(this)
        webView?.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        findViewById<RelativeLayout>(R.id.webLayout).addView(webView)
        webView?.setDownloadListener(downloadListener)
        webView?.setWebChromeClient(chromeClient)
        val clientHandler = WebViewClientHandler()
        clientHandler.configurePost(webViewClientCallback, entrance, null, null)
        webView?.webViewClient = clientHandler
        // Each non-empty page title replaces the toolbar title, including one set from the title
        // extra.
        chromeClient?.setTitleListener { title ->
            if (!TextUtils.isEmpty(title)) {
                findViewById<TextView>(R.id.tvTitle).text = title
            }
        }
    }

    private fun addJsInterface() {
        // Page script reaches JsInterface under the name AppFunctions; only its methods marked
        // @JavascriptInterface are callable.
        webView?.addJavascriptInterface(JsInterface(), "AppFunctions")
    }

    private fun configureWebSettings() {
        configureWebView()
        // Mixed content is blocked, so an https page cannot load http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // DOM storage and the database API are turned on for page scripts, and the app cache is
        // kept in the activity's cache directory.
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.setAppCacheMaxSize(8 * 1024 * 1024) //8MB
        cacheDir?.let {
            webView?.settings?.setAppCachePath(cacheDir.absolutePath)
        }
        // File URLs may load, but script running in them cannot reach other file URLs or other
        // origins.
        webView?.settings?.allowFileAccess = true
        webView?.settings?.allowFileAccessFromFileURLs = false
        webView?.settings?.allowUniversalAccessFromFileURLs = false
        webView?.settings?.setAppCacheEnabled(true)
        webView?.settings?.databaseEnabled = true
        webView?.settings?.setGeolocationEnabled(true)
        // Third-party cookies are accepted for this WebView only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager: CookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        }
    }

    /**
     * 配置WebView属性
     */
    private fun configureWebView() {
        // Also rerun by the error view's retry touch, just before reload.
        val webSetting = webView?.settings
        webSetting?.loadWithOverviewMode = true // 缩放至屏幕的大小
        webSetting?.useWideViewPort = true // 将图片调整到适合webView的大小
        webSetting?.setSupportZoom(true) // 支持缩放
        webSetting?.setBuiltInZoomControls(false)
        webSetting?.setBuiltInZoomControls(true)
        webSetting?.displayZoomControls = false
        webSetting?.javaScriptEnabled = true // 设置支持javascript脚本
        webSetting?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webSetting?.javaScriptCanOpenWindowsAutomatically = true // 让JavaScript自动打开窗口
        webSetting?.setNeedInitialFocus(false)
        webSetting?.cacheMode = WebSettings.LOAD_NO_CACHE // 不使用缓存加载网页
        webSetting?.setSavePassword(false)
        webSetting?.userAgentString = webSetting?.userAgentString + buildUserAgentSuffix(this)
    }

    /**
     * 构建UA后缀串
     */
    private fun buildUserAgentSuffix(context: Context): String {
        // Produces "; app=" plus a fixed marker, then "; version=" and the cleaned version; a null
        // version is appended as the text "null".
        val sb = StringBuilder()
        sb.append("; app=easybike")
        sb.append("; version=")
        sb.append(getAppVersion(context))
        return sb.toString()
    }

    /**
     * 获取app版本号，作为UA后缀
     */
    private fun getAppVersion(context: Context): String? {
        // Strips environment suffixes; for example, "3.2.0_uat" becomes "3.2.0". Each replace
        // removes every occurrence of its suffix.
        var versionName: String? = PackageUtils.getVersionName(context)
        if (versionName != null) {
            versionName = versionName.replace("_dev", "")
            versionName = versionName.replace("_uat", "")
            versionName = versionName.replace("_vuat", "")
            versionName = versionName.replace("_fat", "")
        }
        return versionName
    }

    /**
     * 打开进度条显示
     */
    private fun enableProgress() {
        chromeClient?.setShowProgress(true)
    }

    /******** Override Methods *********/


    override fun onRestart() {
        super.onRestart()
        Log.i("PaySchemeWebActivity", "onRestart")
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume resumes the WebView. Any later resume, such as coming back from a
        // dialer or an app started by the URL handling, calls onBackPressed instead.
        if (isFirstResume) {
            isFirstResume = false
            webView?.onResume()
        } else {
            this.onBackPressed()
        }
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The callback fires before teardown and is cleared so a later launch starts without
            // it. The WebView is detached from webLayout before it is destroyed, and any exception
            // during teardown is only logged.
            getCallback()?.onClose()
            setCallback(null)
            findViewById<RelativeLayout>(R.id.webLayout).removeAllViews()
            webView?.stopLoading()
            webView?.settings?.javaScriptEnabled = false
            webView?.clearHistory()
            webView?.destroy()
            webView?.removeAllViews()
            webView = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /******** Object Methods *********/

    inner class JsInterface {

        /**
         * Exposed to page script as AppFunctions.getPayStatusById.
         */
        @JavascriptInterface
        fun getPayStatusById(payStatus: String?) {

        }
    }

    /**
     * Downloads are not handled in the WebView: the URL goes to whatever app views it, and
     * failures such as having no matching app are only logged.
     */
    private val downloadListener = DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private val webViewClientCallback = object : WebViewClientHandler.PageEventListener {

        // Stops loading, goes back one page if possible, hides the WebView and shows errorLltView.
        // A touch on that view hides it, reapplies configureWebView and reloads, and returning
        // false lets the touch pass on.
        override fun onError() {
            if (webView == null) {
                return
            }
            webView?.stopLoading()
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            }
            webView?.visibility = View.GONE
            val errorLlt = findViewById<LinearLayout>(R.id.errorLltView)
            errorLlt.visibility = View.VISIBLE
            errorLlt.setOnTouchListener { _, _ ->
                findViewById<LinearLayout>(R.id.errorLltView).visibility = View.GONE
                configureWebView()
                webView?.reload()
                false
            }
        }

        override fun onPageFinished(webView: WebView?, url: String?) {

        }

        override fun onPageLoaded(webView: WebView?, url: String?) {
            // The parameter shadows the field, so the activity's WebView is reached through
            // this@PaySchemeWebActivity; a successful load undoes what onError hid and showed.
            this@PaySchemeWebActivity.webView?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.errorLltView).visibility = View.GONE
        }

        override fun shouldOverrideUrl(url: String?): Boolean {
            return shouldOverrideCustomUrl(url)
        }

        override fun onUrlChanged(url: String?) {

        }
    }


}
