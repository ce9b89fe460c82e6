/*
 * Hosts a WebView that loads a payment page and reports the outcome to the rest of the app as a
 * local broadcast with action "action_pay_status". initView reads the URL, title, POST params and
 * one optional header from the launching intent, then builds and configures the WebView and
 * installs the "AppFunctions" JavaScript bridge. It then injects the stored cookie and loads the
 * URL. When a loaded page's URL contains PAY_CONFIRM_PATH, the page's body text is passed into the
 * bridge, which broadcasts success or failure and finishes; pressing back broadcasts a
 * cancellation instead. File chooser requests from the page go out as camera or picker intents and
 * are answered in onActivityResult, using callback fields shared between those steps.
 */
package com.cytavel.allpay.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.cytavel.allpay.R
import com.cytavel.allpay.base.AllPayBaseActivity
import com.cytavel.publicbundle.util.PackageUtils
import com.cytavel.publicbundle.util.DensityUtils
import com.cytavel.allpay.utils.SystemMediaUtils
import com.cytavel.allpay.web.browser.ProgressWebChromeClient
import com.cytavel.allpay.web.browser.WebViewClientHandler

import java.io.File

class WebActivity : AllPayBaseActivity() {

    companion object {

        /**
         * These keys are written by startWebActivity and read back in initView, so both sides must
         * use the same constants.
         */
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"

        /**
         * Params are not sent by loadUrl itself; they are handed to
         * WebViewClientHandler.configurePost together with the header pair.
         */
        const val EXTRA_PARAMS = "params"

        /**
         * Only one extra header can be passed, and it is used only when both its key and its value
         * are non-empty.
         */
        const val EXTRA_HEADER_KEY = "headerKey"

        const val EXTRA_HEADER_VALUE = "headerValue"

        // 支付成功
        const val PAY_SUCCESS_MARKER = "success\n"

        // 支付确认地址
        const val PAY_CONFIRM_PATH = "/app/cmbc/payConfirm"

        /**
         * Request codes for the camera or picker intents; onActivityResult ignores every other
         * code, and handleFileChooserResult uses REQUEST_VIDEO to choose which saved camera Uri to
         * return.
         */
        const val REQUEST_IMAGE = 10000

        const val REQUEST_VIDEO = 10002

        /**
         * When context is null, the intent is built but nothing is started.
         */
        @JvmStatic
        fun startWebActivity(context: Context?, url: String, title: String?, params: String?, headerKey: String?, headerValue: String?) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_PARAMS, params)
            intent.putExtra(EXTRA_HEADER_KEY, headerKey)
            intent.putExtra(EXTRA_HEADER_VALUE, headerValue)
            context?.startActivity(intent)
        }
    }

    private val channel = "cmbc"
    /**
     * Created in setupWebView and set to null in onDestroy; every use goes through ?., so calls
     * made after teardown do nothing.
     */
    private var webView: WebView? = null
    private var chromeHandler: ProgressWebChromeClient? = null
    /**
     * May be null if the extra is missing; it is passed as is to setCookie and loadUrl.
     */
    private var url: String? = null
    private var params: String? = null
    private var headerKey: String? = null
    private var headerValue: String? = null

    // ==========================================================
    // 📸 文件上传相关 (Camera / Upload)
    // ==========================================================

    // 单文件回调引用
    private var filePathCallback: ValueCallback<Uri>? = null

    // 多文件回调引用
    private var filePathCallbackArray: ValueCallback<Array<Uri>>? = null

    // 拍照生成的临时图片 Uri
    private var cameraImageUri: Uri? = null

    // 录像生成的临时视频 Uri
    private var cameraVideoUri: Uri? = null

    override fun getLayoutId(): Int = R.layout.activity_web

    /**
     * Order matters: setupWebView must create webView before the settings and bridge are applied
     * to it, and cookies are synced before loadUrl so the first request carries them.
     */
    override fun initView() {
        super.initView()
        intent?.let { intent ->
            url = intent.getStringExtra(EXTRA_URL)
            intent.getStringExtra(EXTRA_TITLE)?.let {
                findViewById<TextView>(R.id.tvTitle).text = it
            }
            params = intent.getStringExtra(EXTRA_PARAMS)
            headerKey = intent.getStringExtra(EXTRA_HEADER_KEY)
            headerValue = intent.getStringExtra(EXTRA_HEADER_VALUE)
        }
        setupWebView(params, headerKey, headerValue)
        configureWebSettings()
        addJavascriptBridge()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        // 支持 Cookie 注入
        syncCookies(this, url)
        // For example, headerKey "k" and headerValue "v" load the URL with the one-entry map
        // {k=v}; if either is null or empty, the plain loadUrl is used.
        if (!TextUtils.isEmpty(headerKey) && !TextUtils.isEmpty(headerValue)) {
            val extraHeaders: MutableMap<String, String> = HashMap()
            // The isEmpty checks above rule out null here, so these !! cannot throw.
            extraHeaders[headerKey!!] = headerValue!!
            webView?.loadUrl(url, extraHeaders)
        } else {
            webView?.loadUrl(url)
        }
    }

    // 同步 Cookie
    private fun syncCookies(context: Context, url: String?) {
        // Without a stored cookie value, CookieManager is left untouched.
        if (TextUtils.isEmpty(WebCookieStore.getCookieValue())) {
            return
        }
        // CookieSyncManager.getInstance throws unless createInstance has been called first.
        CookieSyncManager.createInstance(context)
        val instance = CookieManager.getInstance()
        instance.setAcceptCookie(true)
        // Existing session cookies are removed before the stored cookie is set for the URL.
        instance.removeSessionCookie()
        instance.setCookie(url, WebCookieStore.getCookieValue())
        CookieSyncManager.getInstance().sync()
    }

    private fun setupWebView(params: String?, headerKey: String?, headerValue: String?) {
        // The chrome client gets the progress view and the x value of the screen size, and it is
        // kept in a field so that title and file-chooser listeners can be attached below.
        chromeHandler = ProgressWebChromeClient(findViewById<View>(R.id.progressView), DensityUtils.getScreenSize(this).x)
        showProgress()
        // The WebView is created in code and added to webLayout, which onDestroy empties before
        // destroying it.
        webView = WebView(this).apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        findViewById<RelativeLayout>(R.id.webLayout).addView(webView)
        webView?.setDownloadListener(downloadListener)
        webView?.webChromeClient = chromeHandler
        // pageListener and downloadListener are property initialisers that run at construction, so
        // they are already set when initView reaches this point.
        webView?.webViewClient = WebViewClientHandler().apply {
            configurePost(pageListener, params, headerKey, headerValue)
        }
        chromeHandler?.setTitleListener { title ->
            updateTitle(title)
        }
        // Both chooser paths store the page's callbacks before launching, because the answer
        // arrives later in onActivityResult; when both callbacks are set, the array callback is
        // the one that gets answered.
        chromeHandler?.setFileChooser(object : ProgressWebChromeClient.FileChooserCallback {
            override fun openImageChooser(valueCallback: ValueCallback<Uri>?, callback: ValueCallback<Array<Uri>>?) {
                filePathCallback = valueCallback
                filePathCallbackArray = callback
                openImagePicker()
            }

            override fun openVideoChooser(valueCallback: ValueCallback<Uri>?, callback: ValueCallback<Array<Uri>>?) {
                filePathCallback = valueCallback
                filePathCallbackArray = callback
                openVideoCapture()
            }
        })
    }

    /**
     * Null or empty page titles are ignored, so the title passed in the intent stays shown.
     */
    private fun updateTitle(title: String?) {
        if (!TextUtils.isEmpty(title)) {
            findViewById<TextView>(R.id.tvTitle).text = title
        }
    }

    // ==========================================================
    // 📸 调用摄像头 (Camera Logic)
    // ==========================================================
    private fun openImagePicker() {
        SystemMediaUtils.openMedia(this, SystemMediaUtils.StartMediaType.IMAGE_CAMERA_AND_PICK, object : SystemMediaUtils.MediaCallback {
            // A camera capture can return no data intent, so the Uri is saved here for
            // handleFileChooserResult to fall back on.
            override fun onMediaReady(intent: Intent, uri: Uri, file: File) {
                // 保存生成的 Uri
                cameraImageUri = uri
                startActivityForResult(intent, REQUEST_IMAGE)
            }

            // Answers null so the page is not left waiting; only the array callback is cleared
            // when it exists, otherwise the single one.
            override fun onError(errorCode: Int, msg: String) {
                // 错误处理
                if (filePathCallbackArray != null) {
                    filePathCallbackArray?.onReceiveValue(null)
                    filePathCallbackArray = null
                } else if (filePathCallback != null) {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }
        })
    }


    // ==========================================================
    // 📸 调用录像机 (Video Logic)
    // ==========================================================
    private fun openVideoCapture() {
        // Same flow as openImagePicker, but the saved Uri goes to cameraVideoUri and the request
        // code is REQUEST_VIDEO.
        SystemMediaUtils.openMedia(this, SystemMediaUtils.StartMediaType.VIDEO_CAMERA, object : SystemMediaUtils.MediaCallback {
            override fun onMediaReady(intent: Intent, uri: Uri, file: File) {
                // 保存生成的 Uri
                cameraVideoUri = uri
                startActivityForResult(intent, REQUEST_VIDEO)
            }

            override fun onError(errorCode: Int, msg: String) {
                // 错误处理
                if (filePathCallbackArray != null) {
                    filePathCallbackArray?.onReceiveValue(null)
                    filePathCallbackArray = null
                } else if (filePathCallback != null) {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }
        })
    }

    // ==========================================================
    // 📸 结果回调分发 (Dispatcher)
    // ==========================================================
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // 检查是否是属于我们的请求码 (图片 或 视频)
        if (requestCode == REQUEST_IMAGE || requestCode == REQUEST_VIDEO) {
            // No pending callback means there is nothing to answer, for example when a result
            // arrives after the callbacks were already cleared.
            if (filePathCallback == null && filePathCallbackArray == null) return
            // 情况 A：数组模式
            if (filePathCallbackArray != null) {
                handleFileChooserResult(requestCode, resultCode, intent)
                return
            }
            // 情况 B：单文件模式
            if (filePathCallback != null) {
                // Single-file mode uses only intent.data, so a cancelled result or one without a
                // data intent answers null.
                val result = if (intent != null && resultCode == RESULT_OK) intent.data else null
                filePathCallback?.onReceiveValue(result)
                filePathCallback = null
            }
        }
    }

    /**
     * Any result other than RESULT_OK answers null; the array callback is always answered and
     * cleared at the end.
     */
    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var results: Array<Uri>? = null
        if (resultCode == RESULT_OK) {
            if (data != null) { // 相册返回
                val dataString = data.dataString
                val clipData = data.clipData
                // clipData is read first and dataString is checked after it, so when both are
                // present only the single data Uri is returned. For example, three clip items and
                // no data give three Uris.
                if (clipData != null) {
                    results = Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                }
                if (dataString != null) {
                    val uri = Uri.parse(dataString)
                    results = arrayOf(uri)
                }

            } else { // 拍照/录像返回
                // 判断是图/视频，取对应URI
                if (requestCode == REQUEST_VIDEO) {
                    if (cameraVideoUri != null) {
                        results = arrayOf(cameraVideoUri!!)
                    }
                } else {
                    if (cameraImageUri != null) {
                        results = arrayOf(cameraImageUri!!)
                    }
                }
            }
        }
        filePathCallbackArray?.onReceiveValue(results)
        filePathCallbackArray = null
    }

    // -- 支付状态回调
    private fun addJavascriptBridge() {
        // The name "AppFunctions" must match the script that onPageLoaded injects on the confirm
        // page.
        webView?.addJavascriptInterface(PayStatusBridge(), "AppFunctions")
    }

    inner class PayStatusBridge {
        /**
         * Called from page JavaScript with the body text. Success is an exact match with
         * PAY_SUCCESS_MARKER, trailing newline included: "success\n" gives true, while "success"
         * gives false plus code -1001 and a failure message. The broadcast is sent before the
         * activity finishes.
         */
        @JavascriptInterface
        fun getPayStatusById(payStatus: String?) {
            val intent = Intent("action_pay_status").apply {
                putExtra("extra_pay_status", PAY_SUCCESS_MARKER == payStatus)
                if (PAY_SUCCESS_MARKER != payStatus) {
                    putExtra("extra_pay_code", -1001)
                    putExtra("extra_pay_msg", "民生银行支付失败")
                }
            }
            LocalBroadcastManager.getInstance(this@WebActivity).sendBroadcast(intent)
            this@WebActivity.finish()
        }
    }

    /**
     * Every back press broadcasts a cancellation with code -1003 and closes the activity; it does
     * not step back through the WebView's history.
     */
    override fun onBackPressed() {
        val intent = Intent("action_pay_status").apply {
            putExtra("extra_pay_status", false)
            putExtra("extra_pay_code", -1003)
            putExtra("extra_pay_msg", "已取消支付")
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        super.onBackPressed()
    }

    /**
     * Called after setupWebView, since every setting goes through webView; mixed content is
     * refused on API 21 and above, and file URLs get no extra access.
     */
    private fun configureWebSettings() {
        applyBasicWebSettings()
        if (Build.VERSION.SDK_INT >= 21) {
            webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView?.settings?.domStorageEnabled = true
        // 1024 * 1024 * 8 = 8,388,608 bytes, an 8 MB app cache limit.
        webView?.settings?.setAppCacheMaxSize(1024 * 1024 * 8.toLong())
        // The app cache is placed in the activity's cache directory when one is available.
        val appCacheDir = cacheDir
        if (appCacheDir != null) {
            val appCachePath = appCacheDir.absolutePath
            webView?.settings?.setAppCachePath(appCachePath)
        }
        webView?.settings?.allowFileAccess = true
        webView?.settings?.allowFileAccessFromFileURLs = false
        webView?.settings?.allowUniversalAccessFromFileURLs = false
        webView?.settings?.setAppCacheEnabled(true)
        webView?.settings?.databaseEnabled = true
        // 启用定位功能
        webView?.settings?.setGeolocationEnabled(true)
        // Third-party cookies are accepted on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        }
    }

    /**
     * Also called again when the error view is touched before reloading. JavaScript must stay
     * enabled for the bridge and the confirm-page script, and LOAD_NO_CACHE makes every load fetch
     * from the network.
     */
    private fun applyBasicWebSettings() {
        val settings = webView?.settings
        settings?.loadWithOverviewMode = true
        settings?.useWideViewPort = true
        settings?.setSupportZoom(true)
        settings?.setBuiltInZoomControls(false)
        settings?.setBuiltInZoomControls(true)
        settings?.displayZoomControls = false
        settings?.javaScriptEnabled = true
        settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings?.javaScriptCanOpenWindowsAutomatically = true
        settings?.setNeedInitialFocus(false)
        settings?.cacheMode = WebSettings.LOAD_NO_CACHE // 2
        settings?.savePassword = false
        // The suffix is appended to the WebView's current user agent string.
        settings?.userAgentString = webView?.settings?.userAgentString + buildUserAgentSuffix(this)
    }

    /**
     * Every download URL is handed to an external app; only the URL is used by openExternalUrl.
     */
    private val downloadListener = DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength -> openExternalUrl(url, userAgent, contentDisposition, mimetype, contentLength) }

    // 页面事件监听回调
    private val pageListener: WebViewClientHandler.PageEventListener = object : WebViewClientHandler.PageEventListener {
        override fun shouldOverrideUrl(url: String?): Boolean = false

        // Nothing happens here; the page is shown and the payment result is read in onPageLoaded.
        override fun onPageFinished(webView: WebView?, url: String?) {
        }

        // Any URL containing PAY_CONFIRM_PATH, even with a query string after it, triggers the
        // script that feeds the body's innerText to getPayStatusById.
        override fun onPageLoaded(webView: WebView?, url: String?) {
            // 显示当前 web 页
            this@WebActivity.webView?.visibility = View.VISIBLE
            // 错误视图 页隐藏
            findViewById<LinearLayout>(R.id.errorLltView).visibility = View.GONE
            // 支付确认页：读取支付结果
            if (url?.contains(PAY_CONFIRM_PATH) == true && null != webView) {
                webView.loadUrl("javascript:window.AppFunctions.getPayStatusById(document.getElementsByTagName(\"body\")[0].innerText);")
            }
        }

        override fun onUrlChanged(url: String?) {
        }

        // Here webView is the activity field. On failure the load is stopped, history is stepped
        // back when possible, and the error view replaces the page.
        override fun onError() {
            if (null == webView) {
                return
            }
            webView?.stopLoading()
            if (webView?.canGoBack() == true) {
                webView?.goBack()
            }
            // 加载失败跳转错误视图：点击重新加载
            webView?.visibility = View.GONE
            // 页面-加载异常
            findViewById<LinearLayout>(R.id.errorLltView).visibility = View.VISIBLE
            // 点击错误视图重新加载
            findViewById<LinearLayout>(R.id.errorLltView).setOnTouchListener(View.OnTouchListener { _, _ ->
                // 错误视图 页隐藏
                findViewById<LinearLayout>(R.id.errorLltView).visibility = View.GONE
                applyBasicWebSettings()
                webView?.reload()
                false
            })
        }
    }

    // 用外部应用打开下载链接
    private fun openExternalUrl(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // Any exception, such as no app handling the URI, is caught and printed so the page keeps
        // running.
        try {
            val uri = Uri.parse(url)
            val it = Intent(Intent.ACTION_VIEW, uri)
            startActivity(it)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showProgress() {
        chromeHandler?.setShowProgress(true)
    }

    /**
     * If the version name is null, Kotlin string concatenation appends the text "null".
     */
    private fun buildUserAgentSuffix(context: Context?): String {
        return "; app=easybike; version=" + getCleanAppChannel(context)
    }

    // 规范版本号
    private fun getCleanAppChannel(context: Context?): String? {
        // Returns the version name with "_fat" removed, for example "2.3.1_fat" becomes "2.3.1"; a
        // null version name is returned as null.
        var channel: String? = PackageUtils.getVersionName(context)
        if (channel != null) {
            channel.replace("_dev", "", false)
            channel.replace("_uat", "", false)
            channel.replace("_vuat", "", false)
            channel = channel.replace("_fat", "", false)
        }
        return channel
    }

    /**
     * Forwards the activity's lifecycle to the WebView so that it resumes its processing along
     * with the screen.
     */
    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    // 页面暂停时同步暂停 WebView
    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    /**
     * The WebView is removed from webLayout, stopped, has JavaScript disabled, clears its history,
     * is destroyed and is dropped; any exception is caught so teardown never crashes.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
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
}
