/*
 * Keeps a pool of preconfigured WebViews so a page can reuse one instead of building a new one.
 * init creates as many views as a config-center string gives and parks them in the idle list.
 * acquire hands out the first idle view or a newly configured one, and release resets a view and
 * parks it again while fewer than maxSize are idle, destroying it otherwise. Both lists are static
 * and reached through the getInstance singleton; inUseCount rises with each acquire and falls with
 * each accepted release. Without init, maxSize stays "0", so every released view is destroyed.
 */
package com.cytavel.bundlelibrary.phWeb.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.cytavel.bundlelibrary.util.AppInfo;
import com.cytavel.bundlelibrary.web.WebGlobalConfig;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.publicbundle.logger.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class WebViewPool {
    private static List<WebView> idleViews = new ArrayList<>();
    private static List<WebView> activeViews = new ArrayList<>();

    /**
     * An empty array used only as a monitor object, guarding the lists and the counter in acquire
     * and release.
     */
    private static final byte[] lock = new byte[0];
    private static volatile WebViewPool instance = null;
    private String maxSize="0";
    private int inUseCount=0;

    /**
     * Double-checked lazy creation; volatile on instance stops another thread from seeing a partly
     * built object.
     */
    public static WebViewPool getInstance() {
        if (instance == null) {
            synchronized (WebViewPool.class) {
                if (instance == null) {
                    instance = new WebViewPool();
                }
            }
        }
        return instance;
    }
    /**
     * Views are built on the calling thread with the given context, and each call adds another
     * batch to the idle list.
     */
    public void init(Context context){
        try{

            maxSize= ConfigCenterManager.requireInstance().getModuleConfig("hitch").getString("offline_hybrid_reuse_count_5_63_0","0");
            if (maxSize==null){
                maxSize="0";
            }
            // A non-numeric string throws here and the catch logs it, so no views are made; a
            // count of zero or less also makes none.
            int iMaxSize=Integer.parseInt(maxSize);
            for (int i=0;i<iMaxSize;i++){
                WebView view=new WebView(context);
                configure(context,view);
                idleViews.add(view);
            }
            AppLogger.info("H5Offline", "WebViewPool init maxSize="+maxSize);
        }catch (Exception ex){
            AppLogger.error("webView pool init error");

        }

    }
    /**
     * Both branches register the view as active, which release relies on. A new view goes through
     * the same configure step as pooled ones, so callers get the same settings either way.
     */
    public WebView acquire(Context context) {
        synchronized (lock) {
            WebView view;
            if (idleViews.size() > 0) {
                view = idleViews.get(0);
                idleViews.remove(0);
                inUseCount++;
                activeViews.add(view);
            } else {
                view = new WebView(context);
                configure(context, view);
                activeViews.add(view);
                inUseCount++;
            }
            return view;
        }
    }
    public void release(WebView view) throws Exception {
        try {
            synchronized (this) {
                // Views that acquire did not hand out, or that were already released, are ignored.
                if (!activeViews.contains(view)) return;
                // The view is detached first so it can later be added to another layout, since a
                // view can have only one parent.
                ViewGroup viewParent = (ViewGroup) view.getParent();
                if (viewParent != null) {
                    viewParent.removeView(view);
                }
                view.stopLoading();
                // The clients are cleared so the next owner does not get callbacks meant for the
                // old page.
                view.setWebChromeClient(null);
                view.setWebViewClient(null);
                view.clearCache(false);
                view.clearHistory();
                view.loadUrl("about:blank");
                synchronized (lock) {
                    activeViews.remove(view);
                    // Example: with maxSize "2" and two views already idle, this view is
                    // destroyed; with one idle, it is kept.
                    if (idleViews.size() < Integer.parseInt(maxSize)) {
                        idleViews.add(view);
                    } else {
                        view.destroy();
                    }
                    inUseCount--;
                }
            }

        }catch (Exception ex){

            throw new Exception("remove webView Error");

        }
    }
    /**
     * Returns the live static list, not a copy, so a change made by a caller changes the pool.
     */
    public List<WebView> getActiveViews(){
        return activeViews;
    }
    @SuppressLint("SetJavaScriptEnabled")
    private static void configure(Context context, WebView webView) {
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        WebSettings settings = webView.getSettings();
        /* 设置是否可以调试 */
        if (WebGlobalConfig.enabled) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        //缩放至屏幕大小
        settings.setLoadWithOverviewMode(true);
        //支持<meta>元素的viewport属性
        settings.setUseWideViewPort(true);

        settings.setSupportZoom(true); //支持缩放
        settings.setBuiltInZoomControls(true); // 启用内置缩放
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);    // 设置js可用
        //设置布局算法
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //允许js自动打开新页面
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //所有资源加载完成后再设置初始焦点
        settings.setNeedInitialFocus(false);

        //关闭密码存储
        settings.setSavePassword(false);
        //拼接app信息到UA中
        String userAgent = settings.getUserAgentString();
        settings.setUserAgentString(userAgent + AppInfo.getUserAgent(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //如果是5.0以上的系统
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //开启本地DOM存储
        settings.setDomStorageEnabled(true);
        //设置缓存大小(8M)
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        //设置缓存路径
        settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
        //启用地理定位
        settings.setGeolocationEnabled(true);
        //允许文件访问
        settings.setAllowFileAccess(true);
        //打开application Cache功能
        settings.setAppCacheEnabled(true);
        //设置背景透明
        webView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
    }
}
