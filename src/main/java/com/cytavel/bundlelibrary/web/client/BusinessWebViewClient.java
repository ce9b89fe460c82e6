/*
 * Sits between the WebView and one ClientListener, forwarding each WebView callback. With no
 * listener set, every event is dropped and URL loading returns false, which lets the WebView load
 * the URL itself. Both shouldOverrideUrlLoading versions meet in the String one, and both
 * onReceivedError versions meet in the four-argument one for the main frame, so the listener
 * answers one method for each.
 */
package com.cytavel.bundlelibrary.web.client;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web pages' client: hands page starts, finishes, errors, URL changes and link loads to the
 * host's listener.
 */
public class BusinessWebViewClient extends WebViewClient {
    private ClientListener clientListener;

    public void setClientListener(ClientListener listener) {
        clientListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // true keeps the WebView from loading the URL, and only the listener's shouldOverrideUrl
        // can return it.
        return clientListener != null && clientListener.shouldOverrideUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (clientListener != null) {
            // Both listener overloads are called, the favicon one first, so a listener can
            // override either.
            clientListener.onPageStarted(view, url, favicon);
            clientListener.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (clientListener != null) {
            clientListener.onPageFinished(view, url);
        }
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (clientListener != null) {
            // Fires for every history update, reloads included, since isReload is not passed on.
            clientListener.onUrlChanged(url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (clientListener != null) {
            clientListener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame errors become the four-argument call; an error for an image or script
        // goes to onReceivedResourceError instead.
        if (request.isForMainFrame()) {
            // getDescription returns a CharSequence; String.valueOf turns a null one into the text
            // "null".
            onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
        } else if (clientListener != null) {
            clientListener.onReceivedResourceError(view, request, error);
        }
    }

    /**
     * What the host hears from the page; each call does nothing unless the host answers it.
     */
    public interface ClientListener {
        default void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        default void onReceivedResourceError(WebView view, WebResourceRequest request, WebResourceError error) {
        }

        default void onPageStarted(WebView view, String url) {
        }

        default void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        default void onPageFinished(WebView view, String url) {
        }

        default boolean shouldOverrideUrl(String url) {
            return false;
        }

        default void onUrlChanged(String currentUrl) {
        }
    }
}
