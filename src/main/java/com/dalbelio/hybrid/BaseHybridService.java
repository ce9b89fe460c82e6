/*
 * Base type for native services that H5 pages call. Each service reaches its Activity, WebView and
 * host through a shared HybridServiceManager and routes startActivityForResult through that
 * manager. The manager later delivers onActivityResult, but only after setHybridService has
 * registered the service. Results return to the page through JsCallbackHandler, which wraps a
 * code, data and message into a HyCallBack. It runs it as the page's callBack JavaScript function,
 * unless the service has been destroyed.
 */
package com.dalbelio.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.dalbelio.hybrid.control.HybridCode;
import com.dalbelio.hybrid.entity.HyCallBack;
import com.dalbelio.hybrid.host.HybridHost;

import org.json.JSONObject;

/**
 * H5 调用原生的基本控制器，所有的控制器都必须要继承此类
 */
public abstract class BaseHybridService {
    /**
     * Assigned outside this class and dereferenced by every accessor and result helper below, so
     * it must be set before any of them run.
     */
    HybridServiceManager serviceManager;
    //页面销毁
    private boolean isDestroy;

    /**
     * 获取Activity，如果代码在主线程中执行，可以直接调用
     */
    protected Activity getActivity() {
        return serviceManager.getActivity();
    }

    /**
     * 获取WebView，如果代码在主线程中执行，可以直接调用
     */
    protected WebView getWebView() {
        return serviceManager.getWebView();
    }

    /**
     * 获取Host宿主，如果代码在主线程中执行，可以直接调用
     */
    protected HybridHost getHost() {
        return serviceManager.getHybridHost();
    }

    /**
     * 设置将支持onActivityResult（）回调
     */
    public void setHybridService() {
        // Registers this service with the manager so that its onActivityResult can be invoked
        // later.
        serviceManager.setHybridService(this);
    }

    /**
     * 注册startActivityForResult，统一交由HybridServiceManager处理onActivityResult
     *
     * @param intent      Intent
     * @param requestCode requestCode
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        // Passing this lets the manager tie the requestCode to the service that started the
        // activity.
        serviceManager.startActivityFromHybridService(this, intent, requestCode);
    }

    /**
     * onActivityResult的回调，注意，需要先调用setHybridService
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onDestroy() {
        // Once set, every later callback to the page is silently skipped.
        isDestroy = true;
    }

    @SuppressWarnings("unused")
    public class JsCallbackHandler {
        public void callbackOk(String data, String callbackId) {
            invokeHyCallback(HybridCode.OK.getCode(), data, HybridCode.OK.getMsg(), callbackId);
        }

        public void callbackOk(JSONObject data, String callbackId) {
            // A null JSONObject is passed on as null data rather than the text "null".
            String json = data == null ? null : data.toString();
            invokeHyCallback(HybridCode.OK.getCode(), json, HybridCode.OK.getMsg(), callbackId);
        }

        public void callbackFail(String callbackId) {
            invokeHyCallback(HybridCode.FAIL.getCode(), null,
                    HybridCode.FAIL.getMsg(), callbackId);
        }

        public void callbackFail(String data, String msg, String callbackId) {
            invokeHyCallback(HybridCode.FAIL.getCode(), data, msg, callbackId);
        }

        public void callbackFail(JSONObject data, String msg, String callbackId) {
            String json = data == null ? null : data.toString();
            invokeHyCallback(HybridCode.FAIL.getCode(), json, msg, callbackId);
        }

        private void invokeHyCallback(int code, String data, String msg, String callbackId) {
            // This prevents script from being pushed into a page whose service has already been
            // destroyed.
            if (isDestroy)
                return;
            HyCallBack hyCallBack = new HyCallBack();
            hyCallBack.setCode(code);
            // The JSON string is parsed into a generic object, so the page receives structured
            // data rather than a quoted string.
            hyCallBack.setData(JsonUtil.fromJson(data, Object.class));
            hyCallBack.setMsg(msg);
            // With an empty or null callbackId, the HyCallBack is built but nothing is sent to the
            // page.
            if (!TextUtils.isEmpty(callbackId)) {
                hyCallBack.setCallbackId(callbackId);
                // The serialized HyCallBack is the single argument to the page's callBack
                // function, for example javascript:callBack({...}).
                getWebView()
                        .loadUrl("javascript:callBack" +
                                "(" + JsonUtil.toJson(hyCallBack) + ")");
            }
        }
    }

    /**
     * A bridge method's failure, logged with the method it happened in.
     */
    protected void traceException(Exception e, String point) {
        // Every failure is logged under the fixed tag HybridService, with point as the message.
        Log.e("HybridService", point, e);
    }

    protected boolean isDestroy() {
        return isDestroy;
    }

    private JsCallbackHandler jsCallbackHandler;

    protected JsCallbackHandler getJsCallbackHandler() {
        // The handler is created on first request and the same one is reused afterward.
        if (jsCallbackHandler == null)
            jsCallbackHandler = new JsCallbackHandler();
        return jsCallbackHandler;
    }

    /**
     * 初始化放里面某些操作，如果有多线程，需要另外启动线程处理
     */
    protected void onCreate(HybridHost hybridHost) {

    }
}
