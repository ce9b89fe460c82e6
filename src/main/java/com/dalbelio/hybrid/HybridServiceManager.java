/*
 * Dispatches calls from page script to native service objects: handle resolves a service by the
 * call's class key, creating and caching it on first use, then looks up the named method in
 * ServiceInfoCache and posts its invocation to the main looper. A class that cannot be resolved is
 * answered to the page with an error through HybridUtils. The manager also remembers the service
 * that last started an activity, forwards activity results to it, and destroys every cached
 * service in onDestroy.
 */
package com.dalbelio.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import com.dalbelio.hybrid.control.HybridCode;
import com.dalbelio.hybrid.entity.HyCallEntity;
import com.dalbelio.hybrid.host.HybridHost;

import java.util.HashMap;
import java.util.Map;

/**
 * 业务分发逻辑，业务逻辑分发
 */

public abstract class HybridServiceManager {
    private Activity activity;
    private WebView webView;
    private Map<String, BaseHybridService> serviceCache;
    private HybridServiceFactory factory;
    /**
     * Bound to the main looper so that service methods run on the UI thread; onDestroy removes
     * anything still queued here.
     */
    private final Handler MainHandler = new Handler(Looper.getMainLooper());

    public HybridServiceManager(Activity activity, HybridHost hybridHost, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        this.hybridHost = hybridHost;
        serviceCache = new HashMap<>();
        factory = new CacheHybridServiceFactory();
    }


    public Activity getActivity() {
        return activity;
    }

    public HybridHost getHybridHost() {
        return hybridHost;
    }

    public WebView getWebView() {
        return webView;
    }

    private HybridHost hybridHost;

    public BaseHybridService getService(String key) {
        return factory.getService(key);
    }

    /**
     * Reads the cache only, returning null for a key that no call has requested yet, whereas
     * getService creates the service instead.
     */
    public BaseHybridService findService(String key) {
        return serviceCache.get(key);
    }

    public void handle(HyCallEntity entity, String host) {

        // The class key is also the cache key, so all calls naming the same class share one
        // service instance.
        BaseHybridService service = getService(entity.getClassMap());
        if (service != null) {
            invokeHybridServiceMethod(service, entity.getMethod(), entity.getParams(), entity.getCallbackId(), host);
        } else {
            //回调数据，返回不存在的信息
            HybridUtils.HyCallBack(activity, HybridCode.NOTEXIST_CLASSMAP, entity.getCallbackId(), webView);

        }
    }

    private void invokeHybridServiceMethod(final BaseHybridService hybridService, final String methodName, String params, String callbackId, final String host) {
        final JsCallProto jsCallProto = new JsCallProto(params, callbackId);
        final ServiceInfoCache.ServiceMethodInfo info = ServiceInfoCache.sInstance.getInfo(hybridService.getClass());
        if (null == info) {
            HybridUtils.HyCallBack(activity, HybridCode.NOTEXIST, callbackId, webView);
            return;
        }
        // Posted even when already on the main thread, so the service method always runs after
        // handle returns, never inside it.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                info.invokeService(methodName, hybridService, jsCallProto, host);
            }
        });
    }

    /**
     * Only one requester is tracked: a second startActivityFromHybridService call replaces the
     * first, so only the latest service receives onActivityResult.
     */
    private BaseHybridService startActivityService;

    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (startActivityService != null && !startActivityService.isDestroy()) {
            startActivityService.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        // Removing queued runnables first keeps posted invocations from reaching services that are
        // about to be destroyed.
        MainHandler.removeCallbacksAndMessages(null);
        for (BaseHybridService service : serviceCache.values()) {
            service.onDestroy();
        }
    }

    public void setHybridService(BaseHybridService service) {
        this.startActivityService = service;
    }

    public void startActivityFromHybridService(BaseHybridService service, Intent intent, int requestCode) {
        setHybridService(service);
        hybridHost.startActivityForResult(intent, requestCode);
    }


    /**
     * Service的缓存工厂，
     */
    private class CacheHybridServiceFactory implements HybridServiceFactory {


        @Override
        public BaseHybridService getService(String classPath) {
            // The back-reference and onCreate are set before caching, so every service returned
            // here has been initialised; a failed creation is logged, not cached, and retried on
            // the next call.
            BaseHybridService service = serviceCache.get(classPath);
            if (service == null) {
                service = HybridServiceInflater.getInstance().createHybridService(classPath);
                if (service == null) {
                    Log.e("Hybrid", "无法创建" + classPath + "的实例");
                    return null;
                }
                service.serviceManager = HybridServiceManager.this;
                service.onCreate(getHybridHost());
                serviceCache.put(classPath, service);
            }
            return service;
        }
    }

    private void runOnMainThread(Runnable runnable) {

            MainHandler.post(runnable);
    }

}
