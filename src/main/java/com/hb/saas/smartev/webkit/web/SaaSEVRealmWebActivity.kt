/*
 * Hosts one web page in an Android screen and links it to native features. Launch and openUrl put
 * the URL, title, status bar settings and an optional script into intent extras. onCreate reads
 * them back, styles the status bar and top bar, then builds the web view; its listener injects the
 * theme and script at each page start and shows an error panel when loading fails. When the page
 * opens a file chooser, its pending callbacks are stored in fields and a camera or picker activity
 * starts; onActivityResult later answers exactly one stored callback and clears it. Results with
 * other request codes, and teardown, go to the HybridManager.
 */
package com.hb.saas.smartev.webkit.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.dalbelio.hybrid.HybridManager
import com.gyf.barlibrary.ImmersionBar
import com.hb.saas.smartev.helper.ThemeConfigHelper
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro
import com.cytavel.bundlelibrary.util.SystemMediaUtils
import com.cytavel.bundlelibrary.web.image.StatusBarHelper
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.listener.ImageChooserListener
import com.cytavel.hb.web.listener.OhoWebViewListener
import com.cytavel.hb.web.view.OhoWebView
import com.phoenix.smartev.R

import java.io.File

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Implements ShareEventListener so the page bridge can toggle the top bar and the status bar
 * spacer view.
 */
class SaaSEVRealmWebActivity : AppCompatActivity(), ShareEventListener {

    /**
     * Stays null when no URL arrives, because it is only created in initWebView, so every use
     * checks for null first.
     */
    private var webView: WebView? = null
    private lateinit var loadingLayout: FrameLayout
    private lateinit var imageLoading: ImageView
    private lateinit var topBar: OhoTopBar
    private lateinit var webLayout: FrameLayout
    private lateinit var webLoadError: LinearLayout
    private lateinit var tvDoRefresh: TextView
    private lateinit var h5StatusBarAdjustView: View
    /**
     * Pending single-URI answer for a chooser request. Every chooser listener method sets it
     * together with fileCallbacks, and it is set back to null once a result or error is delivered,
     * so the page never gets two answers.
     */
    private var fileCallback: ValueCallback<Uri>? = null
    /**
     * Pending multi-URI answer. When both callbacks are present, this one takes precedence in
     * onActivityResult and in every error handler.
     */
    private var fileCallbacks: ValueCallback<Array<Uri>>? = null
    /**
     * Output locations prepared for photo and video capture before the camera launches. They are
     * read back when the camera returns RESULT_OK without a data intent.
     */
    private var cameraImageUri: Uri? = null
    private var cameraVideoUri: Uri? = null
    /**
     * Initialised in initWebView and cleared in onDestroy. It receives every activity result whose
     * request code is not one of the three chooser codes.
     */
    private val hybridManager = HybridManager()
    private var businessName: String? = ""
    /**
     * Optional script text from the launch extras, run in the page after the theme script at every
     * page start.
     */
    private var jsEnv: String? = null
    /**
     * Title given at launch. It is shown at once and reused when the page reports a title that
     * starts with http.
     */
    private var titleText: String? = null
    private val urlList = ArrayList<String>()
    private val urlRegex = Regex("^(?:[a-zA-Z]+://)?\\S+$")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bike_activity_realm_web)

        // Views are bound first because every later step writes to them.
        initView()
        applyStatusBar(intent.extras, this)

        // The loading overlay stays up until the first page start or load error hides it.
        loadingLayout.visibility = View.VISIBLE
        Glide.with(this).load(DEFAULT_LOADING_GIF_URL).into(imageLoading)

        businessName = intent.getStringExtra(KEY_BUSINESS_NAME)
        try {
            jsEnv = intent.getStringExtra(KEY_REAL_JS_ENV)
        } catch (t: Exception) {
            t.printStackTrace()
        }

        // Falls back to the webUrl query parameter of the intent's data URI when the extra is
        // absent, e.g. a view intent ending in ?webUrl=....
        var url = intent.getStringExtra(KEY_URL)
        if (url == null) {
            val data = intent.data
            url = data?.getQueryParameter("webUrl")
        }
        // The top bar shows only when it was requested and the URL does not ask to hide it. For
        // example, showTopbar true with a URL containing hiddenNavigationBar=1 gives false, and a
        // null URL always gives false.
        val showTopbar = intent.getBooleanExtra(KEY_SHOW_TOPBAR, false)
        val isHide = shouldHideNavBar(url)
        val topbarShow = showTopbar && !isHide

        titleText = intent.getStringExtra(KEY_TITLE)
        ThemeConfigHelper.getConfig(this)
        if (!TextUtils.isEmpty(titleText)) {
            topBar.setTitle(titleText)
        }
        if (!topbarShow) {
            topBar.visibility = View.GONE
        }
        adjustStatusBarHeight(topbarShow)
        topBar.setOnLeftClickListener { handleLeftClick(this) }
        // Nothing loads for a null or empty URL, so the loading overlay then stays visible.
        if (url != null && !TextUtils.isEmpty(url)) {
            if (webView == null) {
                initWebView(url)
            } else {
                loadUrlDeferred(url)
            }
        }
    }

    private fun initView() {
        loadingLayout = findViewById(R.id.loading_layout)
        imageLoading = findViewById(R.id.image_loading)
        topBar = findViewById(com.cytavel.ads.R.id.top_bar)
        webLayout = findViewById(com.cytavel.ads.R.id.web_layout)
        webLoadError = findViewById(com.cytavel.ads.R.id.web_load_error)
        tvDoRefresh = findViewById(com.cytavel.ads.R.id.tv_do_refresh)
        h5StatusBarAdjustView = findViewById(com.cytavel.ads.R.id.h5_status_bar_adjust_view)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Sizes the spacer view to the status bar height so page content is not drawn under a
     * transparent status bar. A reported height of 0 leaves the layout untouched. The cast
     * requires the spacer's parent to be a LinearLayout. This method only makes the spacer visible
     * when the top bar is shown; otherwise it keeps the visibility set by the layout.
     */
    private fun adjustStatusBarHeight(showTopbar: Boolean) {
        val height = ImmersionBar.getStatusBarHeight(this)
        if (height == 0) {
            return
        }
        val layoutParams = h5StatusBarAdjustView.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = height
        h5StatusBarAdjustView.layoutParams = layoutParams
        if (showTopbar) {
            h5StatusBarAdjustView.visibility = View.VISIBLE
        }
    }

    /**
     * Posting queues the load on the view's message queue, so it runs after the current
     * main-thread work, such as adding the view to its parent in initWebView.
     */
    private fun loadUrlDeferred(url: String) {
        webView?.post { webView?.loadUrl(url) }
    }

    /**
     * Builds the web view through HbWebFacade and hooks its page and chooser listeners only when
     * it is an OhoWebView. It then attaches the view full size to webLayout and registers it with
     * the hybrid manager before loading. The final !! requires a non-null url.
     */
    private fun initWebView(url: String?) {
        webView = HbWebFacade.createWebView(this)
        (webView as? OhoWebView)?.apply {
            setUseNewJsCall(true)
        }
        (webView as? OhoWebView)?.setOhoWebViewListener(object : OhoWebViewListener {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val theme = ThemeConfigHelper.getConfig(this@SaaSEVRealmWebActivity)
                // The theme value is spliced into the script as raw text, so getConfig must yield
                // a valid script expression such as an object literal. It is sent again on every
                // page start, so each navigation sees it.
                val scriptJs = "window.__APP_THEME__ = $theme;"
                view?.evaluateJavascript(scriptJs, null)
                if (!TextUtils.isEmpty(jsEnv)) {
                    jsEnv?.let {
                        try {
                            view?.evaluateJavascript(it, null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Hiding is posted as a separate main-thread task. Once the overlay is hidden,
                // later page starts skip this step.
                if (loadingLayout.visibility == View.VISIBLE) {
                    loadingLayout.post { loadingLayout.visibility = View.GONE }
                }
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                if (loadingLayout.visibility == View.VISIBLE) {
                    loadingLayout.post { loadingLayout.visibility = View.GONE }
                }
                // The page is hidden, the error panel is shown, and the title is cleared so the
                // failed page's title does not remain.
                webView?.visibility = View.INVISIBLE
                topBar.setTitle("")
                webLoadError.visibility = View.VISIBLE
                // The click listener is replaced on each error. A click restores the page and the
                // overlay and reloads; the next page start or error hides the overlay again.
                tvDoRefresh.setOnClickListener {
                    webLoadError.visibility = View.GONE
                    webView?.visibility = View.VISIBLE
                    loadingLayout.visibility = View.VISIBLE
                    webView?.reload()
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A title starting with http is replaced by the launch title, or cleared when
                // there is none. Any other title is not written to the top bar here.
                if ((title ?: "").startsWith("http")) {
                    if (!TextUtils.isEmpty(titleText)) {
                        topBar.setTitle(titleText)
                    } else {
                        topBar.setTitle("")
                    }
                }
            }
        })
        (webView as? OhoWebView)?.setOnImageChooserListener(object : ImageChooserListener {
            // Each chooser method stores both callbacks before launching, so onActivityResult or
            // the error handler can answer whichever one the page supplied. This one starts the
            // photo camera.
            override fun openImageChooser(
                valueCallback: ValueCallback<Uri>?,
                filePathCallback: ValueCallback<Array<Uri>>?
            ) {
                fileCallback = valueCallback
                fileCallbacks = filePathCallback
                openImageCamera()
            }

            // Stores the callbacks and starts the video camera; a result without data is answered
            // with cameraVideoUri.
            override fun openCameraChooser(
                valueCallback: ValueCallback<Uri>?,
                filePathCallback: ValueCallback<Array<Uri>>?
            ) {
                fileCallback = valueCallback
                fileCallbacks = filePathCallback
                openVideoCamera()
            }

            // Stores the callbacks and starts the general file picker.
            override fun openVideoChooser(
                valueCallback: ValueCallback<Uri>?,
                filePathCallback: ValueCallback<Array<Uri>>?
            ) {
                fileCallback = valueCallback
                fileCallbacks = filePathCallback
                openFilePicker()
            }

            // Stores the callbacks and starts the combined image and video picker.
            override fun openAudioChooser(
                valueCallback: ValueCallback<Uri>?,
                filePathCallback: ValueCallback<Array<Uri>>?
            ) {
                fileCallback = valueCallback
                fileCallbacks = filePathCallback
                openImageVideoPicker()
            }

            // Stores the callbacks and starts the camera-or-gallery chooser.
            override fun openFileChooserWithCapture(
                valueCallback: ValueCallback<Uri>?,
                filePathCallback: ValueCallback<Array<Uri>>?
            ) {
                fileCallback = valueCallback
                fileCallbacks = filePathCallback
                openImageCameraOrPicker()
            }
        })
        // -1 is MATCH_PARENT for both width and height.
        webLayout.addView(webView, FrameLayout.LayoutParams(-1, -1))
        hybridManager.init(this, this, webView, "AppFunctions")
        loadUrlDeferred(url!!)
    }

    private fun shouldHideNavBar(url: String?): Boolean {
        return url == null || url.contains("hiddenNavigationBar=1")
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The three chooser request codes share one branch; every other code is forwarded to the
        // hybrid manager.
        when (requestCode) {
            REQUEST_IMAGE_CAMERA_AND_PICK, REQUEST_IMAGE_CAMERA, REQUEST_VIDEO_CAMERA -> {
                // A result with no pending callback is dropped, e.g. when an error handler has
                // already answered.
                if (fileCallback == null && fileCallbacks == null) {
                    return
                }
                // This single URI is used only on the single-URI path, and only for RESULT_OK with
                // data; otherwise that path receives null.
                var result: Uri? = null
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.data
                }
                if (fileCallbacks != null) {
                    handleFileChooserResult(requestCode, resultCode, data)
                } else {
                    fileCallback?.onReceiveValue(result)
                    fileCallback = null
                }
            }
            else -> {
                hybridManager.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Steps back through the page history first. The activity closes only when there is no page to
     * go back to.
     */
    override fun onBackPressed() {
        if (webView != null && webView!!.canGoBack()) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Routes a close request from the page through the back logic, so a page with history steps
     * back instead of closing.
     */
    override fun onClose() {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        ImmersionBar.with(this).destroy()
        // Wrapped so an exception from the hybrid manager does not stop the rest of teardown.
        try {
            hybridManager.clear()
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }

    /**
     * Shows or hides the top bar and the spacer together.
     */
    override fun setTopBarAndAdjustVisible(visible: Boolean) {
        topBar.visibility = if (visible) View.VISIBLE else View.GONE
        h5StatusBarAdjustView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Toggles only the spacer view; the top bar keeps its visibility.
     */
    override fun setTitleVisible(visible: Boolean) {
        h5StatusBarAdjustView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Builds the array answer for fileCallbacks and always clears that callback at the end,
     * whatever the outcome.
     */
    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var results: Array<Uri?>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                // Camera captures return no data; use the output uri prepared before launching
                val cameraOutputUri = if (requestCode == REQUEST_VIDEO_CAMERA) {
                    cameraVideoUri
                } else {
                    cameraImageUri
                }
                results = arrayOf(cameraOutputUri)
            } else {
                val dataString = data.dataString
                val clipData = data.clipData
                // Multiple selections arrive as clip data, e.g. three picked images give an array
                // of three URIs.
                if (clipData != null) {
                    results = arrayOfNulls(clipData.itemCount)
                    val count = clipData.itemCount
                    if (count > 0) {
                        for (i in 0 until count) {
                            val path = clipData.getItemAt(i).uri
                            results[i] = path
                        }
                    }
                }
                // A non-null data string replaces the clip data array, so when both are present
                // the page receives only the single data URI.
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
        }
        // A cancel, a missing result or an empty array (clip data with zero items and no data
        // string) is answered with null, which completes the page's chooser.
        if (results != null) {
            if (results.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                fileCallbacks?.onReceiveValue(results as Array<Uri>)
            } else {
                fileCallbacks?.onReceiveValue(null)
            }
        } else {
            fileCallbacks?.onReceiveValue(null)
        }
        fileCallbacks = null
    }

    private fun openImageCameraOrPicker() {
        SystemMediaUtils.startMedia(this, SystemMediaUtils.StartMediaType.IMAGE_CAMERA_AND_PICK, object : SystemMediaUtils.MediaCallback {
            override fun onIntentReady(intent: Intent, uri: Uri, file: File) {
                // The capture target is recorded before the activity starts, so a camera result
                // without data can still be resolved.
                cameraImageUri = uri
                startActivityForResult(intent, REQUEST_IMAGE_CAMERA_AND_PICK)
            }

            // When no intent can be built, the pending callback is answered with null at once, the
            // array callback first, so the page is not left waiting.
            override fun onError(code: Int, message: String) {
                if (fileCallbacks != null) {
                    fileCallbacks?.onReceiveValue(null)
                    fileCallbacks = null
                } else if (fileCallback != null) {
                    fileCallback?.onReceiveValue(null)
                    fileCallback = null
                }
            }
        })
    }

    /**
     * Photo-only capture under REQUEST_IMAGE_CAMERA, following the same store-then-launch flow.
     */
    private fun openImageCamera() {
        SystemMediaUtils.startMedia(this, SystemMediaUtils.StartMediaType.IMAGE_CAMERA, object : SystemMediaUtils.MediaCallback {
            override fun onIntentReady(intent: Intent, uri: Uri, file: File) {
                cameraImageUri = uri
                startActivityForResult(intent, REQUEST_IMAGE_CAMERA)
            }

            override fun onError(code: Int, message: String) {
                if (fileCallbacks != null) {
                    fileCallbacks?.onReceiveValue(null)
                    fileCallbacks = null
                } else if (fileCallback != null) {
                    fileCallback?.onReceiveValue(null)
                    fileCallback = null
                }
            }
        })
    }

    /**
     * Video capture under REQUEST_VIDEO_CAMERA. The saved URI is what handleFileChooserResult
     * returns when the camera gives no data.
     */
    private fun openVideoCamera() {
        SystemMediaUtils.startMedia(this, SystemMediaUtils.StartMediaType.VIDEO_CAMERA, object : SystemMediaUtils.MediaCallback {
            override fun onIntentReady(intent: Intent, uri: Uri, file: File) {
                cameraVideoUri = uri
                startActivityForResult(intent, REQUEST_VIDEO_CAMERA)
            }

            override fun onError(code: Int, message: String) {
                if (fileCallbacks != null) {
                    fileCallbacks?.onReceiveValue(null)
                    fileCallbacks = null
                } else if (fileCallback != null) {
                    fileCallback?.onReceiveValue(null)
                    fileCallback = null
                }
            }
        })
    }

    /**
     * Picker results return their URIs in the data intent, so no output URI is kept. It shares
     * request code 10000 with the other pickers.
     */
    private fun openFilePicker() {
        SystemMediaUtils.startMedia(this, SystemMediaUtils.StartMediaType.FILE_PICK, object : SystemMediaUtils.MediaCallback {
            override fun onIntentReady(intent: Intent, uri: Uri?, file: File?) {
                startActivityForResult(intent, REQUEST_IMAGE_CAMERA_AND_PICK)
            }

            override fun onError(code: Int, message: String) {
                if (fileCallbacks != null) {
                    fileCallbacks?.onReceiveValue(null)
                    fileCallbacks = null
                } else if (fileCallback != null) {
                    fileCallback?.onReceiveValue(null)
                    fileCallback = null
                }
            }
        })
    }

    /**
     * Same flow as openFilePicker, under the shared request code 10000.
     */
    private fun openImageVideoPicker() {
        SystemMediaUtils.startMedia(this, SystemMediaUtils.StartMediaType.IMAGE_VIDEO_PICK, object : SystemMediaUtils.MediaCallback {
            override fun onIntentReady(intent: Intent, uri: Uri?, file: File?) {
                startActivityForResult(intent, REQUEST_IMAGE_CAMERA_AND_PICK)
            }

            override fun onError(code: Int, message: String) {
                if (fileCallbacks != null) {
                    fileCallbacks?.onReceiveValue(null)
                    fileCallbacks = null
                } else if (fileCallback != null) {
                    fileCallback?.onReceiveValue(null)
                    fileCallback = null
                }
            }
        })
    }

    /**
     * Null when no web view was created.
     */
    fun getCurrentUrl(): String? {
        return webView?.url
    }

    /**
     * Opens a fresh instance of this screen. NEW_TASK with CLEAR_TASK clears the task first, which
     * finishes this and every other activity in it. Status bar color 0 selects the transparent
     * branch of applyStatusBar, and with no topbar extra the top bar stays hidden.
     */
    fun openUrl(url: String) {
        val intent = Intent(this, SaaSEVRealmWebActivity::class.java).apply {
            putExtra(KEY_URL, url)
            putExtra(KEY_STATUS_BAR_COLOR, 0)
            putExtra(KEY_STATUS_BAR_DARK_FONT, true)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        startActivity(intent)
    }

    /**
     * The share and visibility callbacks from here down defer to the ShareEventListener default
     * implementations.
     */
    override fun onEventShare(eventSharePro: EventSharePro?) {
        super<ShareEventListener>.onEventShare(eventSharePro)
    }

    override fun onRideShare(rideSharePro: RideSharePro?) {
        super<ShareEventListener>.onRideShare(rideSharePro)
    }

    override fun onTitleChanged(title: String?) {
        super<ShareEventListener>.onTitleChanged(title)
    }

    override fun onPageAction() {
        super<ShareEventListener>.onPageAction()
    }

    override fun setTopBarVisible(visible: Boolean) {
        super<ShareEventListener>.setTopBarVisible(visible)
    }

    override fun hideStatusBarAdjust() {
        super<ShareEventListener>.hideStatusBarAdjust()
    }

    override fun setStatusBarAdjustVisible(visible: Boolean) {
        super<ShareEventListener>.setStatusBarAdjustVisible(visible)
    }

    private fun isValidUrl(url: String): Boolean {
        return urlRegex.matches(url)
    }

    private fun isSafeUrl(url: String): Boolean {
        return false
    }

    companion object {
        private const val DEFAULT_LOADING_GIF_URL =
            "https://static.example/resource/gallery/182/wTl_AS5oQQ.gif?x-oss-process=image/quality,q_80"

        /**
         * Request codes that onActivityResult routes to chooser handling; any other code is passed
         * to the hybrid manager.
         */
        private const val REQUEST_IMAGE_CAMERA_AND_PICK = 10000
        private const val REQUEST_IMAGE_CAMERA = 10001
        private const val REQUEST_VIDEO_CAMERA = 10002

        /**
         * Extra keys shared by launch, openUrl and onCreate. A key missing from the intent falls
         * back to the default given where it is read.
         */
        private const val KEY_URL = "url"
        private const val KEY_STATUS_BAR_COLOR = "statusBarColor"
        private const val KEY_STATUS_BAR_DARK_FONT = "statusBarDarkFont"
        private const val KEY_SHOW_TOPBAR = "showTopbar"
        private const val KEY_BUSINESS_NAME = "oho_web_business_name"
        private const val KEY_REAL_JS_ENV = "key_real_js_env"
        private const val KEY_TITLE = "title"

        /**
         * Loads the animation into Glide's cache ahead of time, so the later load in onCreate can
         * be served from the cache.
         */
        private fun preloadImage(context: Context) {
            Glide.with(context.applicationContext)
                .load(DEFAULT_LOADING_GIF_URL)
                .preload()
        }

        fun launch(
            context: Context,
            url: String,
            statusBarColor: Int,
            showTopbar: Boolean = false,
            title: String? = null,
            realJsEnv: String? = null
        ) {
            // The preload has to run on the main thread
            if (Thread.currentThread() != Looper.getMainLooper().thread) {
                // MainScope dispatches to the main thread, so a call from another thread queues
                // the preload there; a main-thread call runs it directly.
                MainScope().launch {
                    preloadImage(context)
                }
            } else {
                preloadImage(context)
            }

            val intent = Intent(context, SaaSEVRealmWebActivity::class.java).apply {
                // Starting an activity from a context that is not an Activity requires NEW_TASK.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                // An empty title or script is not stored, so onCreate reads null for it.
                if (!TextUtils.isEmpty(title)) {
                    putExtra(KEY_TITLE, title)
                }
                if (!TextUtils.isEmpty(realJsEnv)) {
                    putExtra(KEY_REAL_JS_ENV, realJsEnv)
                }
                putExtra(KEY_URL, url)
                putExtra(KEY_STATUS_BAR_COLOR, statusBarColor)
                putExtra(KEY_STATUS_BAR_DARK_FONT, true)
                putExtra(KEY_SHOW_TOPBAR, showTopbar)
            }

            context.startActivity(intent)
        }

        /**
         * Color 0 gives a transparent status bar with content drawn beneath it, which the spacer
         * view makes up for. Any other color fits the window below a bar of that color. Dark font
         * defaults to false when the extra is missing. Without extras, StatusBarHelper applies its
         * default style.
         */
        private fun applyStatusBar(bundle: Bundle?, activity: Activity) {
            bundle?.apply {
                val color = getInt(KEY_STATUS_BAR_COLOR, 0)
                val darkFont = getBoolean(KEY_STATUS_BAR_DARK_FONT, false)
                val immersionBar = ImmersionBar.with(activity).keyboardEnable(true)
                if (color == 0) {
                    immersionBar.transparentStatusBar().fitsSystemWindows(false).statusBarDarkFont(darkFont)
                } else {
                    immersionBar.fitsSystemWindows(true).statusBarColor(color).statusBarDarkFont(darkFont)
                }
                immersionBar.init()
            } ?: StatusBarHelper.applyDefaultStatusBar(activity)

        }

        /**
         * Handles the top bar's back button. It goes back in page history, and when there is none
         * it finishes the activity directly instead of deferring to the system back handling as
         * onBackPressed does.
         */
        private fun handleLeftClick(activity: SaaSEVRealmWebActivity) {
            if (activity.webView != null && activity.webView!!.canGoBack()) {
                activity.webView?.goBack()
            } else {
                activity.finish()
            }
        }
    }
}
