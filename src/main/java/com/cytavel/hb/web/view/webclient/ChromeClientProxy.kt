/*
 * Forwards WebView browser-chrome callbacks to an optional inner WebChromeClient, reports title
 * and progress to a WebViewListener, and sends file-upload requests to an ImageChooserListener.
 * The three targets are set by separate setters and read at each callback, so any of them may be
 * replaced or cleared between loads. When a callback returns a value or must be answered, the
 * delegate's answer is used if there is a delegate, and the base WebChromeClient behaviour is used
 * if not. Void callbacks with no fallback do nothing when no delegate is set.
 */
package com.cytavel.hb.web.view.webclient

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView
import com.cytavel.hb.web.listener.ImageChooserBinder
import com.cytavel.hb.web.listener.ImageChooserListener
import com.cytavel.hb.web.listener.WebViewListener

/**
 * WebChromeClient代理类
 */
internal open class ChromeClientProxy : WebChromeClient(), ImageChooserBinder {

    /**
     * Receives chooser requests from onShowFileChooser and from both legacy openers. When it is
     * null, this class opens no chooser.
     */
    private var fileChooserHandler: ImageChooserListener? = null

    /**
     * Gets title and progress updates before the delegate sees them.
     */
    private var listener: WebViewListener? = null

    /**
     * Inner client that receives most callbacks. When it is null, the base-class defaults apply,
     * or nothing happens.
     */
    private var delegate: WebChromeClient? = null

    /**
     * Returns the inner client now installed, so callers can wrap or replace it.
     */
    fun getDelegate(): WebChromeClient? {
        return this.delegate;
    }

    fun setDelegate(client: WebChromeClient?) {
        delegate = client;
    }


    fun setListener(listener: WebViewListener?) {
        this.listener = listener;
    }

    /**
     * Installs the chooser target. Replacing it affects only requests made after the change.
     */
    override fun setFileChooserHandler(handler: ImageChooserListener?) {
        fileChooserHandler = handler;
    }


    override fun onReceivedTitle(view: WebView?, title: String?) {
        // The listener is notified before the delegate, and both receive the same arguments.
        listener?.onReceivedTitle(view, title)
        delegate?.also { it.onReceivedTitle(view, title) }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        listener?.onProgressChanged(view, newProgress)
        delegate?.also { it.onProgressChanged(view, newProgress) }
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback) {
        //地理位置使用权限
        if (delegate == null) {
            // With no delegate, the prompt is answered at once with allow=false and retain=false.
            // The origin is denied location now and is asked again on its next request. With a
            // delegate, the delegate decides instead.
            callback.also {
                it(origin, false, false)
            }
        }
        delegate?.also { it.onGeolocationPermissionsShowPrompt(origin, callback) }
    }

    /**
     * 打开文件选择框与系统拍照
     * @param webView WebView?
     * @param filePathCallback ValueCallback<Array<Uri>>?
     * @param fileChooserParams FileChooserParams
     * @return Boolean
     */
    @SuppressLint("SuspiciousIndentation")
    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams): Boolean {
        fileChooserHandler?.also {
            // A null accept-type array, or an empty one at the next check, leaves the handler
            // uncalled.
            val acceptTypes = fileChooserParams.getAcceptTypes() ?: return@also
            if(acceptTypes.isNotEmpty()) {
                val type = acceptTypes[0];
                if (type.contains(MediaTypes.IMAGE_TYPE)) {
                    if(fileChooserParams.isCaptureEnabled) {
                        fileChooserHandler?.openImageChooser(null, filePathCallback)
                    } else {
                        fileChooserHandler?.openFileChooserWithCapture(null, filePathCallback)
                    }
                } else if(type.contains(MediaTypes.VIDEO_TYPE)) {
                    fileChooserHandler?.openVideoChooser(null, filePathCallback);
                } else if(type.contains("audio/")) {
                    fileChooserHandler?.openAudioChooser(null, filePathCallback);
                } else {
                    fileChooserHandler?.openFileChooserWithCapture(null, filePathCallback)
                }
            }
        }
        // The delegate is still asked after the handler, and its answer is returned. With no
        // delegate the result is true, which tells WebView that the callback is kept here and
        // answered later.
        return delegate?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: true;
    }

    /**
     * 打开文件选择框与系统拍照
     * @param uploadFile ValueCallback<Uri>?
     * @param acceptType String?
     */
    fun openLegacyFileChooser(uploadFile: ValueCallback<Uri>?, acceptType: String?) {
        // Every legacy request goes to the capture-capable file chooser. It passes the single-Uri
        // callback and leaves the array callback null.
        fileChooserHandler?.openFileChooserWithCapture(uploadFile, null);
    }


    /**
     * 打开文件选择框与系统拍照，acceptType： video/mp4
     * @param uploadFile ValueCallback<Uri>?
     * @param acceptType String
     * @param capture String?
     */
    fun openLegacyTypedFileChooser(uploadFile: ValueCallback<Uri>?, acceptType: String, capture: String?) {
        // Matching is by substring, so "image/png" reaches the file chooser and "video/mp4"
        // reaches the video chooser. Any other accept type opens nothing.
        if (acceptType.contains(MediaTypes.IMAGE_TYPE)) {
            fileChooserHandler?.openFileChooserWithCapture(uploadFile, null);
        } else if(acceptType.contains(MediaTypes.VIDEO_TYPE)) {
            fileChooserHandler?.openVideoChooser(uploadFile, null);
        }
    }


    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        delegate?.also { it.onReceivedIcon(view, icon) }
    }

    override fun onReceivedTouchIconUrl(view: WebView?, url: String?, precomposed: Boolean) {
        delegate?.also { it.onReceivedTouchIconUrl(view, url, precomposed) }
    }

    /**
     * Fullscreen custom views are handled only by the delegate. Without a delegate, the view and
     * its callback are dropped.
     */
    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        delegate?.also { it.onShowCustomView(view, callback) }
    }

    override fun onShowCustomView(view: View?, requestedOrientation: Int, callback: CustomViewCallback?) {
        delegate?.also { it.onShowCustomView(view, requestedOrientation, callback) }
    }

    override fun onHideCustomView() {
        delegate?.also { it.onHideCustomView() }
    }

    /**
     * Value-returning callbacks use the delegate's answer when a delegate is installed and the
     * base WebChromeClient result when it is not. The JS dialog, timeout and console callbacks
     * below follow the same pattern.
     */
    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?) =
            delegate?.onCreateWindow(view, isDialog, isUserGesture, resultMsg) ?: super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)

    override fun onRequestFocus(view: WebView?) {
        delegate?.also { it.onRequestFocus(view) }
    }

    override fun onCloseWindow(window: WebView?) {
        delegate?.also { it.onCloseWindow(window) }
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
            delegate?.onJsAlert(view, url, message, result) ?: super.onJsAlert(view, url, message, result)

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
            delegate?.onJsConfirm(view, url, message, result) ?: super.onJsConfirm(view, url, message, result)

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean =
            delegate?.onJsPrompt(view, url, message, defaultValue, result) ?: super.onJsPrompt(view, url, message, defaultValue, result)

    override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
            delegate?.onJsBeforeUnload(view, url, message, result) ?: super.onJsBeforeUnload(view, url, message, result)

    /**
     * Exactly one of the base class or the delegate receives the quota updater, so the two never
     * both handle it.
     */
    override fun onExceededDatabaseQuota(url: String?, databaseIdentifier: String?, quota: Long, estimatedDatabaseSize: Long, totalQuota: Long, quotaUpdater: WebStorage.QuotaUpdater?) {
        if(delegate == null) {
            super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater)
        } else {
            delegate?.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater)
        }
    }

    override fun onReachedMaxAppCacheSize(requiredStorage: Long, quota: Long, quotaUpdater: WebStorage.QuotaUpdater?) {
        if(delegate == null) {
            super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater)
        } else {
            delegate?.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater)
        }
    }

    override fun onGeolocationPermissionsHidePrompt() {
        delegate?.also { it.onGeolocationPermissionsHidePrompt() }
    }

    /**
     * As with quota, either the base class or the delegate answers the request, never both.
     */
    override fun onPermissionRequest(request: PermissionRequest?) {
        if(delegate == null) {
            super.onPermissionRequest(request)
        } else {
            delegate?.onPermissionRequest(request)
        }
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        // Cancellation reaches only the delegate. With no delegate it is ignored.
        delegate?.onPermissionRequestCanceled(request)
    }

    override fun onJsTimeout(): Boolean =
        delegate?.onJsTimeout() ?: super.onJsTimeout();


    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        delegate?.also { it.onConsoleMessage(message, lineNumber, sourceID) }
    }

    /**
     * The delegate's Boolean decides whether the message counts as handled.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?) = delegate?.onConsoleMessage(consoleMessage) ?: super.onConsoleMessage(consoleMessage)

    /**
     * A null poster from the delegate also falls through to the base class, because the elvis
     * operator cannot tell a null result from a missing delegate.
     */
    override fun getDefaultVideoPoster(): Bitmap? = delegate?.defaultVideoPoster ?: super.getDefaultVideoPoster()

    /**
     * The same null fallthrough applies here: a delegate that returns no progress view gets the
     * base-class view.
     */
    override fun getVideoLoadingProgressView(): View? =
            delegate?.videoLoadingProgressView ?: super.getVideoLoadingProgressView();


    /**
     * Visited-history links come only from the delegate. Without one, the callback is never
     * invoked here.
     */
    override fun getVisitedHistory(callback: ValueCallback<Array<String>>?) {
        delegate?.also { it.getVisitedHistory(callback) }
    }
}
