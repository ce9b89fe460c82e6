/*
 * Tracks WebView page loads for a PageEventListener and can turn the next resource request into a
 * POST. configurePost() stores a body and an optional header, and the first shouldInterceptRequest
 * call sends them through HttpURLConnection and hands the response to the WebView. The Set-Cookie
 * value from that response, or the cookies read from CookieManager when a page finishes, is copied
 * into CookieManager before later navigations to the same host. errorOccurred links onPageStarted,
 * onReceivedError and onPageFinished, so onPageLoaded is reported only for pages that loaded
 * without an error.
 */
package com.cytavel.allpay.web.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytavel.allpay.web.WebCookieStore;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebViewClientHandler extends WebViewClient {

    private static final String TAG = "cmbc";

    private PageEventListener pageListener;
    private String postData;
    private String postHeaderName;
    private String postHeaderValue;
    /**
     * URL of the last page reported finished, used to drop repeated finish events for the same
     * URL.
     */
    private String lastUrl;
    private boolean errorOccurred = false;
    /**
     * Cookie string and the URL it came from; syncCookies copies it only to URLs on the same host.
     */
    private String cookies;
    private String cookieUrl;

    /**
     * The body is used once, because the next intercepted request consumes and clears it; call
     * this before loading the URL that should receive the POST.
     */
    public void configurePost(PageEventListener callback, String postData, String postHeaderName, String postHeaderValue) {
        this.pageListener = callback;
        this.postData = postData;
        this.postHeaderName = postHeaderName;
        this.postHeaderValue = postHeaderValue;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Cleared at each start so an error from an earlier page does not suppress onPageLoaded
        // for this one.
        errorOccurred = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A repeated finish event for the same URL, compared ignoring case, returns here with no
        // listener calls and no cookie update.
        if (lastUrl != null && lastUrl.equalsIgnoreCase(url)) {
            return;
        }
        if (pageListener != null) {
            pageListener.onPageFinished(view, url);
        }
        lastUrl = url;

        // onPageFinished fires even after an error, but onPageLoaded only when onReceivedError was
        // not called since this page started.
        if (!errorOccurred && pageListener != null) {
            pageListener.onPageLoaded(view, url);
        }
        // Snapshots the WebView's cookies for this page so syncCookies can restore them on later
        // navigations to the same host.
        cookies = CookieManager.getInstance().getCookie(url);
        cookieUrl = url;

    }

    /**
     * 这里可以获取到资源请求的URL。URL类型为 String
     *
     * @param view
     * @param url
     * @return
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        // WebView calls this off the UI thread, so the blocking connection below does not stall
        // the UI.
        if (!TextUtils.isEmpty(postData)) {
            String data = postData;
            // Cleared before the attempt, so only one request is ever sent as POST even if the
            // connection fails and default loading takes over.
            postData = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                // The custom header is added only when both its name and value are non-empty.
                if (!TextUtils.isEmpty(postHeaderName) && !TextUtils.isEmpty(postHeaderValue)) {
                    conn.setRequestProperty(postHeaderName, postHeaderValue);
                }
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes(data);
                out.flush();
                // getHeaderField returns a single Set-Cookie value; when present it is given to
                // WebCookieStore and then written into CookieManager for this URL.
                cookies = conn.getHeaderField("Set-Cookie");
                cookieUrl = url;
                if (!TextUtils.isEmpty(cookies)) {
                    WebCookieStore.setCookieValue(cookies);
                }
                syncCookies(view.getContext(), url);
                // The response is always labeled text/html, with the connection's content encoding
                // passed as the encoding argument.
                return new WebResourceResponse("text/html", conn.getContentEncoding(), conn.getInputStream());
            } catch (Exception e) {
                // On any failure the exception is printed and the request falls through to the
                // WebView's own loading.
                e.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * 这里可以获取到资源请求的URL。URL类型为 WebResourceRequest
     *
     * @param view
     * @param request
     * @return
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Same one-shot POST as the String overload; both share postData, so whichever runs first
        // consumes it.
        if (!TextUtils.isEmpty(postData)) {
            String data = postData;
            postData = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                if (!TextUtils.isEmpty(postHeaderName) && !TextUtils.isEmpty(postHeaderValue)) {
                    conn.setRequestProperty(postHeaderName, postHeaderValue);
                }
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.writeBytes(data);
                out.flush();
                cookies = conn.getHeaderField("Set-Cookie");
                cookieUrl = request.getUrl().toString();
                if (!TextUtils.isEmpty(cookies)) {
                    WebCookieStore.setCookieValue(cookies);
                }
                syncCookies(view.getContext(), request.getUrl().toString());
                return new WebResourceResponse("text/html", conn.getContentEncoding(), conn.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // Copies stored cookies into CookieManager before the navigation proceeds, so a target
        // page on the same host receives them.
        syncCookies(view.getContext(), url);
        if (pageListener != null) {
            pageListener.onUrlChanged(url);
            // The listener decides: true stops the WebView from loading url, false lets it load.
            return pageListener.shouldOverrideUrl(url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        syncCookies(view.getContext(), request.getUrl().toString());
        // Redirects skip the listener and use the default handling, so onUrlChanged reports only
        // navigations that are not redirects.
        if (!request.isRedirect() && pageListener != null) {
            String url = request.getUrl().toString();
            pageListener.onUrlChanged(url);
            return pageListener.shouldOverrideUrl(url);
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Compares hosts ignoring case; a null URL or a URL without a host never matches.
     */
    private static boolean isSameHost(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        String hostA = Uri.parse(a).getHost();
        return hostA != null && hostA.equalsIgnoreCase(Uri.parse(b).getHost());
    }

    private void syncCookies(Context context, String url) {
        // Runs only when a cookie string is stored and the target shares its host, e.g. a cookie
        // stored from one path of a host is copied to another path of that host.
        if (!TextUtils.isEmpty(cookies) && isSameHost(cookieUrl, url)) {
            // 同步所有 cookies
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // All session cookies are dropped before the stored values are set again.
            cookieManager.removeSessionCookie();
            // Each ;-separated piece is set as its own cookie, since setCookie takes one cookie
            // per call; e.g. "a=1; b=2" sets "a=1" and " b=2".
            String[] cookieArray = cookies.split(";");
            for (String element : cookieArray)
                cookieManager.setCookie(url, element);

            cookieManager.setCookie(url, cookies);
            // Asks for the cookie changes to be written to storage.
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (pageListener != null) {
            pageListener.onError();
        }
        // Set after the listener is notified; onPageFinished reads it to skip onPageLoaded.
        errorOccurred = true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL error cancels the load, so a page with certificate problems is never displayed.
        handler.cancel();
    }

    /**
     * Receives URL changes, a veto over navigations, errors and finish events; for the same page
     * onPageFinished comes before onPageLoaded.
     */
    public interface PageEventListener {
        void onUrlChanged(String url);

        boolean shouldOverrideUrl(String url);

        void onError();

        void onPageLoaded(WebView view, String url);

        void onPageFinished(WebView view, String url);
    }
}
