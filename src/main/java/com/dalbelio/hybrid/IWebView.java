/*
 * The only handle on a page that the bridges and the share handler hold. They load URLs, drive the
 * title bar, loading view and status bar, and read load timings through these calls, so the
 * implementing container decides what each one does.
 */
package com.dalbelio.hybrid;

import com.alibaba.fastjson.JSONObject;

/**
 * A page's web view as the share handler and the library's bridges see it: it runs script in the page and,
 * where it has a title bar, shows a right-hand menu item ({"title": …}) that runs the action when tapped, and
 * answers the bridges' title-bar, loading, status-bar and load-time calls. The mini-program container's web
 * view (not in this build) is one; a plain WebView is not, and those bridge calls then fail into their catch.
 */
public interface IWebView {
    void loadUrl(String url);

    void setOptionMenu(JSONObject menu, Runnable action);

    boolean isAPWebView();

    void showOptionMenu(boolean show);

    void showTitleView(boolean show);

    void showTitleLoading(boolean show);

    void showLoadingView(boolean show, String loadingUrl);

    void setTitle(String title);

    void setStatusBar(String colorCode, boolean showStatusBar, boolean darkFont);

    long getLoadStartTimes();

    long getInWebViewTimes();

    void checkLoadH5Time(long timeInterval);

    void whiteCheckJsCall(String callbackId, String callbackName);

    void onClose();
}
