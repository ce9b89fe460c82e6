/*
 * Bridges calls from page JavaScript in a WebView to native handling through one HybridAnalysis
 * built in the constructor. Each JSON call is parsed into a HyCallEntity and passed on together
 * with the page's current URL. Activity results and teardown are forwarded to the same object.
 */
package com.dalbelio.hybrid.control;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dalbelio.hybrid.HybridAnalysis;
import com.dalbelio.hybrid.JsonUtil;
import com.dalbelio.hybrid.entity.HyCallEntity;
import com.dalbelio.hybrid.host.HybridHost;

public class HybridControl {
    private HybridAnalysis hybridAnalysis;
    private Activity activity;

    public HybridControl(Activity activity, HybridHost hybridAsyncListener, WebView webView) {
        this.activity = activity;
        hybridAnalysis = new HybridAnalysis(activity, hybridAsyncListener, webView);
    }

    @JavascriptInterface
    public void callNative(final String model) {
        // Methods marked @JavascriptInterface are invoked on a background thread, so the parsing,
        // the getUrl read and the handling are posted to the UI thread, where WebView methods must
        // run.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HyCallEntity asyncData = JsonUtil.fromJson(model, HyCallEntity.class);
                String action= hybridAnalysis.getWebView().getUrl();
                hybridAnalysis.handle(asyncData,action);
            }
        });
    }

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (hybridAnalysis != null) {
            hybridAnalysis.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        if (hybridAnalysis != null) {
            hybridAnalysis.onDestroy();
        }
    }


    public Object getClass(Object o) {
        return null;
    }
}
