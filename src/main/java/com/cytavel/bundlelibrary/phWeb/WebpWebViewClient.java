/*
 * WebViewClient that forwards page lifecycle, navigation and error events to an optional
 * WebPageCallback, and can answer some image requests with a webp stream. Rewriting needs three
 * things: a config JSON parsed in the constructor, a feature flag read once per instance, and the
 * constructor's transformWebp argument. hasError is reset when each page starts, so onPageLoaded
 * fires only for loads without a legacy error callback. On any SSL error the load is cancelled.
 */
package com.cytavel.bundlelibrary.phWeb;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.cytavel.bundlelibrary.phWeb.bridge.OfflineConfigCenter;
import com.cytavel.bundlelibrary.phWeb.bridge.RemoteFileOpener;
import com.cytavel.bundlelibrary.phWeb.model.OfflineResourceConfig;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.publicbundle.logger.AppLogger;

import java.io.InputStream;

public class WebpWebViewClient extends WebViewClient {


    private WebPageCallback callback;

    /**
     * Reset in onPageStarted and set only by the legacy onReceivedError overload, not the
     * request-based one.
     */
    private boolean hasError = false;

    private OfflineResourceConfig domainConfig = null;

    /**
     * Read once when the instance is built, so flag changes apply only to new clients.
     */
    private final boolean webpEnabled = OfflineConfigCenter.INSTANCE.getBooleanConfig("webp_status_5_64_0", false);
    private boolean transformWebp = true;

    public WebpWebViewClient() {

        this(true);
    }

    /**
     * A missing config, or one that fails to parse, leaves domainConfig null, which disables
     * rewriting for this client.
     */
    public WebpWebViewClient(boolean transformWebp) {
        String domain = ConfigCenterManager.requireInstance().getModuleConfig("hitch").getString("webp_config_5_64_0", (String) null);
        AppLogger.e("MyWebViewClient", domain);
        if (domain != null) {
            try {
                domainConfig = new Gson().fromJson(domain, OfflineResourceConfig.class);
            } catch (Exception e) {
                AppLogger.e("MyWebViewClient", "domain data error");
            }
        }
        this.transformWebp = transformWebp;
    }

    public void setCallback(WebPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        hasError = false;
        if (callback != null) {
            callback.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) {
            callback.onPageFinished(view, url);
        }
        // onPageLoaded follows onPageFinished only when no legacy error came in since the page
        // started.
        if (!hasError && callback != null) {
            callback.onPageLoaded(view, url);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        AppLogger.e("MyWebViewClient", request.getUrl().toString());
        try {
            if (domainConfig != null && webpEnabled && transformWebp) {
                // If either list or the cache key is empty, rewriting is skipped for every
                // request.
                if (domainConfig.getIncludeUrls().isEmpty() || domainConfig.getExcludeUrls().isEmpty() || domainConfig.getCacheKey().isEmpty()) {
                    return super.shouldInterceptRequest(view, request);
                }

                String[] split = request.getUrl().toString().split("\\.");
                if (!domainConfig.getIncludeUrls().contains(split[split.length - 1])) {
                    return super.shouldInterceptRequest(view, request);
                }

                if (!domainConfig.getExcludeUrls().contains(request.getUrl().getHost())) {
                    return super.shouldInterceptRequest(view, request);
                }
                // serve the matching image from its webp variant (url + configured suffix)
                InputStream open = RemoteFileOpener.openStream(request.getUrl().toString() + domainConfig.getCacheKey());
                return new WebResourceResponse("image/webp", "utf-8", open);
            } else {
                return super.shouldInterceptRequest(view, request);

            }
        } catch (Exception e) {
            AppLogger.e("MyWebViewClient", "png transform webp error");
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * The callback sees every URL first and then decides alone whether the load is overridden.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (callback != null) {
            callback.onUrlLoading(url);
            return callback.shouldOverrideLoading(url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Redirects skip the callback and get default handling, so onUrlLoading is not called for
        // them.
        if (!request.isRedirect() && callback != null) {
            String url = request.getUrl().toString();
            callback.onUrlLoading(url);
            return callback.shouldOverrideLoading(url);
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (callback != null) {
            callback.onErrorCode(view, errorCode, description, failingUrl);
        }
        hasError = true;
    }

    /**
     * Does not set hasError, so a failing subresource still lets onPageLoaded fire.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (callback != null) {
            callback.onRequestError(view, request, error);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Cancels loading on every SSL error, with no callback notified.
        handler.cancel();
    }

    public interface WebPageCallback {

        void onErrorCode(WebView view, int errorCode, String description, String failingUrl);

        void onRequestError(WebView view, WebResourceRequest request, WebResourceError error);

        void onPageLoaded(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        boolean shouldOverrideLoading(String urlString);

        void onPageFinished(WebView view, String url);

        void onUrlLoading(String currentUrl);

    }
}
