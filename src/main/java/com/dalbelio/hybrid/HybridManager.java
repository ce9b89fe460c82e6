/*
 * Process-wide singleton that connects a page's WebView to native code. init wraps the given host
 * in the matching HybridHost adapter, builds a HybridControl, and exposes it to JavaScript under
 * the given name. Activity results and teardown are forwarded to that control. clear destroys it
 * and drops the reference.
 */
package com.dalbelio.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dalbelio.hybrid.control.HybridControl;
import com.dalbelio.hybrid.host.HybridHost;

/**
 * Hybrid管理者，用于管理Hybrid的初始化，获取
 */
public class HybridManager {

    public final static String DEFAULT_FUNC = "AppFunctions";

    /**
     * The holder class defers creating the instance until getInstance is first called, and class
     * initialization makes that creation thread-safe.
     */
    private static class SingleHolder {
        private static final HybridManager INSTANCE = new HybridManager();
    }

    public static HybridManager getInstance() {
        return SingleHolder.INSTANCE;
    }

    /**
     * 注入宿主
     *
     * @param activity Activity
     * @param webView  webView
     */
    public void init(Activity activity, Object host, WebView webView, String func) {
        HybridHost hybridHost;
        // An Activity host gets the Activity adapter, a Fragment host gets the Fragment adapter,
        // and any other object, including null, falls through to the default adapter.
        if (host instanceof Activity) {
            //使用Activity创建HybridHost
            hybridHost = new HybridActivityHost((Activity) host);
        } else if (host instanceof Fragment) {
            //使用Fragment创建HybridHost
            hybridHost = new HybridFragmentHost((Fragment) host);
        } else {
            //使用其他对象创建HybridHost
            hybridHost = new HybridDefaultHost(host);
        }
        // A second init replaces the previous control without calling its onDestroy.
        hybridControl = new HybridControl(activity, hybridHost, webView);
        //向WebView注入JavascriptInterface，供H5页面调用
        webView.addJavascriptInterface(hybridControl, func);

    }

    private HybridControl hybridControl;

    /**
     * 获取HybridService代理类
     */
    public HybridControl getHybridControl() {
        return hybridControl;
    }

    public void clear() {
        if (hybridControl != null) {
            // After clear, onActivityResult does nothing until init runs again.
            hybridControl.onDestroy();
            hybridControl = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (hybridControl != null)
            hybridControl.handleOnActivityResult(requestCode, resultCode, data);
    }
}
