/*
 * Subclasses HybridServiceManager and passes all construction arguments through unchanged.
 */
package com.dalbelio.hybrid;

import android.app.Activity;
import android.webkit.WebView;

import com.dalbelio.hybrid.host.HybridHost;

/**
 * 埋点统计管理接口
 */
public class HybridAnalysis extends HybridServiceManager {

    public HybridAnalysis(Activity activity, HybridHost mHost, WebView mWebView) {
        super(activity, mHost, mWebView);
    }
}
