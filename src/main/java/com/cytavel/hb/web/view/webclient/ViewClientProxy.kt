/*
 * Wraps an optional inner WebViewClient and adds page-lifecycle reporting to an
 * OhoWebViewListener, tel: link handling, request interception through HbWebFacade, and an SSL
 * prompt. The per-load state in lastUrl and errorOccurred is cleared in onPageStarted and read in
 * onPageFinished. As a result, each URL's finish is reported once, and it is not reported after a
 * main-frame error. URL override decisions go first to the listener, then to the delegate, then to
 * the base class. Other callbacks that need an answer use the delegate when one exists, otherwise
 * the base class, and many are gated by API level.
 */
package com.cytavel.hb.web.view.webclient

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cytavel.hb.web.HbWebFacade
import com.cytavel.hb.web.listener.OhoWebViewListener

/**
 * WebViewClient代理类
 */
internal open class ViewClientProxy : WebViewClient() {
    /**
     * Receives start, title, finish, redirect and error events. Its shouldOverrideUrl answer takes
     * precedence over the delegate's.
     */
    private var listener: OhoWebViewListener? = null
    /**
     * The URL whose finish was last reported. It is compared ignoring case and cleared at each
     * page start.
     */
    private var lastUrl: String? = null
    /**
     * Set by the legacy onReceivedError and cleared at page start. While it is true, the
     * listener's onPageFinished is held back.
     */
    private var errorOccurred = false
    private var delegate: WebViewClient? = null

    fun getDelegate(): WebViewClient? {
        return this.delegate;
    }

    fun setDelegate(client: WebViewClient?) {
        delegate = client;
    }


    fun setListener(listener: OhoWebViewListener?) {
        this.listener = listener;
    }

    /********************* 我们自己的扩展 *********************/
    /**
     * 页面开始, 注意:只有主页才是真实的回调!!!
     * @param view WebView
     * @param url String
     * @param favicon Bitmap?
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // State is reset before anyone is notified, so listener and delegate code reacting to the
        // start already sees a clean load.
        super.onPageStarted(view, url, favicon)
        // 重置标记
        lastUrl = null
        errorOccurred = false
        listener?.onPageStarted(view, url, favicon)
        delegate?.onPageStarted(view, url, favicon)
    }

    /**
     * 页面加载完成(同一url只回调一次)
     * @param view WebView
     * @param url String
     */
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // The delegate gets every finish callback, including duplicates, because it is called
        // before the duplicate check.
        delegate?.onPageFinished(view, url)
        // 重复判断
        if (lastUrl != null && lastUrl.equals(url, true)) {
            return
        }
        // onReceivedTitle2 still runs after an error. Only onPageFinished is held back by
        // errorOccurred.
        listener?.onReceivedTitle2(view, url)
        lastUrl = url;
        if (!errorOccurred) listener?.onPageFinished(view, url)
    }

    /**
     * 重定向之前调用(如果返回 true 则 取消加载; 否则,不会拦截;)
     * @param view WebView
     * @param url String
     * @return Boolean
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return try {
            // A tel: link opens the dialer and cancels the load. The return inside run exits this
            // whole method because run is inline. If starting the activity throws, the catch hands
            // the URL to the delegate or the base class.
            if (url.startsWith("tel:")) {
                view.run {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    context.startActivity(intent)
                    return true
                }
            }
            // The listener sees every URL through onUrlRedirect before the decision is made. A
            // non-null shouldOverrideUrl result decides; otherwise the delegate decides, and then
            // the base class.
            listener?.onUrlRedirect(url)
            listener?.shouldOverrideUrl(url) ?: delegate?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(view, url);
        } catch(e: Exception) {
            delegate?.shouldOverrideUrlLoading(view, url) ?: super.shouldOverrideUrlLoading(view, url);
        }
    }


    /********************************** API 21 - *********************************/
    /**
     * 拦截网络请求
     * @param view WebView?
     * @param request WebResourceRequest?
     * @return WebResourceResponse?
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // The shared interceptor gets the first chance. The delegate is asked only when the
        // interceptor returns null, and null from both lets WebView load the resource itself.
        var response: WebResourceResponse? = HbWebFacade.getInterceptor().interceptRequest(view, request)
        if (response == null) {
            response = delegate?.shouldInterceptRequest(view, request)
        }
        return response
    }

    /**
     * 重定向之前调用(注意：只有非isRedirect()的请求才会通知listener)
     * @param view WebView
     * @param request WebResourceRequest
     * @return Boolean
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return try {
            val url: String = request.url.toString()
            // Same dialer handling as the String overload, but it passes the request's Uri
            // directly.
            if (url.startsWith("tel:")) {
                view.run {
                    val intent = Intent(Intent.ACTION_DIAL, request.url)
                    context.startActivity(intent)
                    return true
                }
            }
            // Redirect hops skip the listener entirely. As a result, onUrlRedirect and
            // shouldOverrideUrl run only for the first request of a navigation.
            if (!request.isRedirect) {
                val theUrl = request.url.toString()
                listener?.onUrlRedirect(theUrl)
                listener?.shouldOverrideUrl(theUrl) ?: delegate?.shouldOverrideUrlLoading(view, request) ?: super.shouldOverrideUrlLoading(view, request)
            } else {
                delegate?.shouldOverrideUrlLoading(view, request) ?: super.shouldOverrideUrlLoading(view, request)
            }
        } catch(e: Exception) {
            // Any exception, such as no activity available for the dial intent, falls back to the
            // delegate or the base class.
            delegate?.shouldOverrideUrlLoading(view, request) ?: super.shouldOverrideUrlLoading(view, request)
        }
    }


    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        delegate?.doUpdateVisitedHistory(view, url, isReload)
    }

    /**
     * 页面加载出错, 标记错误以便不再回调页面完成
     * @param view WebView
     * @param errorCode Int
     * @param description String
     * @param failingUrl String
     */
    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        delegate?.onReceivedError(view, errorCode, description, failingUrl)
        listener?.onReceivedError(view, errorCode, description, failingUrl)
        // Only this legacy overload sets errorOccurred. Errors reported through the request-based
        // overload do not hold back onPageFinished.
        errorOccurred = true
    }

    /**
     * 请求出错回调
     * @param view WebView
     * @param request WebResourceRequest
     * @param error WebResourceError
     */
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        super.onReceivedError(view, request, error)
        // The delegate gets this overload only on API 23 and above, while the listener always
        // receives onReceivedRequestError.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) delegate?.onReceivedError(view, request, error)
        listener?.onReceivedRequestError(view, request, error)
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        delegate?.onLoadResource(view, url)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        // The delegate is told of visible commits only on API 23 and above. Below that, the call
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) delegate?.onPageCommitVisible(view, url)
    }

    override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
        // Exactly one of the base class or the delegate receives the cancel and continue messages.
        if(delegate == null) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            delegate?.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        // HTTP errors reach only the delegate, and only on API 23 and above. The listener is not
        // told.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) delegate?.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        if(delegate == null) {
            super.onFormResubmission(view, dontResend, resend);
        } else {
            delegate?.onFormResubmission(view, dontResend, resend);
        }
    }

    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        if(delegate == null) {
            super.onReceivedClientCertRequest(view, request);
        } else {
            delegate?.onReceivedClientCertRequest(view, request);
        }
    }

    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        if(delegate == null) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            delegate?.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    /**
     * Returns the delegate's decision when a delegate is set, and the base-class answer otherwise.
     */
    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?) = delegate?.shouldOverrideKeyEvent(view, event) ?: super.shouldOverrideKeyEvent(view, event);

    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        if(delegate == null) {
            super.onUnhandledKeyEvent(view, event)
        } else {
            delegate?.onUnhandledKeyEvent(view, event)
        }
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        delegate?.onScaleChanged(view, oldScale, newScale);
    }



    override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) {
        delegate?.onReceivedLoginRequest(view, realm, account, args)
    }


    /********************************** API 26 - *********************************/
    /**
     * WebView渲染进程异常终止回调
     * @param view WebView?
     * @param detail RenderProcessGoneDetail?
     * @return Boolean
     */
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        // The delegate is asked only on API 26 and above. On lower levels, the base-class result
        // is always returned.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            delegate?.onRenderProcessGone(view, detail) ?: super.onRenderProcessGone(view, detail)
        } else {
            super.onRenderProcessGone(view, detail)
        }
    }

    /********************************** API 27 - *********************************/
    override fun onSafeBrowsingHit(view: WebView?, request: WebResourceRequest?, threatType: Int, callback: SafeBrowsingResponse?) {
        // The delegate can handle Safe Browsing hits only on API 27 and above. On lower levels, or
        // without a delegate, the base class responds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if (delegate == null) {
                super.onSafeBrowsingHit(view, request, threatType, callback)
            } else {
                delegate?.onSafeBrowsingHit(view, request, threatType, callback)
            }
        } else {
            super.onSafeBrowsingHit(view, request, threatType, callback)
        }
    }

    /**
     * 证书错误, 弹框提示, 不继续访问
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // The dialog is built before the context checks, so both buttons are already bound to this
        // handler when it is shown.
        val builder = AlertDialog.Builder(view.context)
                .setMessage("SSL authentication failed, continue to access?")
                .setPositiveButton("continue") { dialog: DialogInterface, which: Int -> proceedSslError(handler, dialog, which) }
                .setNegativeButton("cancel") { dialog: DialogInterface, which: Int -> cancelSslError(handler, dialog, which) }
                .create()
        try {
            // The dialog is shown only if the context is not restricted and is not a destroyed
            // Activity. If showing it throws, the stack trace is printed and the error is passed
            // to the delegate.
            if (!(view.context.isRestricted || view.context is Activity && (view.context as Activity).isDestroyed)) {
                builder.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            delegate?.onReceivedSslError(view, handler, error)
        }
    }

    private fun proceedSslError(handler: SslErrorHandler, dialog: DialogInterface, which: Int) {
        handler.cancel()
    }

    private fun cancelSslError(handler: SslErrorHandler, dialog: DialogInterface, which: Int) {
        // Cancelling the handler stops loading the page that has the certificate error.
        handler.cancel()
    }

}
