/*
 * Builds the reply object for a script call and delivers it by loading a javascript: URL that
 * calls the page's callBack function with the object as JSON. HyCallBack sends the code and
 * message of the given HyProto with null data, while HyCallBack_OK sends the OK code with data
 * parsed from a JSON string.
 */
package com.dalbelio.hybrid;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalbelio.hybrid.control.HyProto;
import com.dalbelio.hybrid.control.HybridCode;
import com.dalbelio.hybrid.entity.HyCallBack;

public class HybridUtils {
    public static void HyCallBack(final Activity activity, HyProto hyProto, String callbackId, final WebView webView) {
        final HyCallBack hyCallBack = new HyCallBack();
        hyCallBack.setCode(hyProto.getCode());
        hyCallBack.setData(null);
        hyCallBack.setMsg(hyProto.getMsg());
        // A null or empty callback id means the call expects no reply, so nothing is posted at
        // all.
        if (!TextUtils.isEmpty(callbackId)) {
            hyCallBack.setCallbackId(callbackId);
            // Checked again inside the runnable because the activity may begin finishing before
            // the posted task runs on the UI thread.
            if (activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!activity.isFinishing()) {
                        webView.loadUrl("javascript:callBack(" + JsonUtil.toJson(hyCallBack) + ")");
                    }
                }
            });
        }
    }

    public static void HyCallBack_OK(final Activity activity, String callbackId, String data, final WebView webView) {
        final HyCallBack hyCallBack = new HyCallBack();
        hyCallBack.setCode(HybridCode.OK.getCode());
        // If data is not valid JSON, fromJson returns null and the page receives null data
        // alongside the OK code.
        hyCallBack.setData(JsonUtil.fromJson(data, Object.class));
        hyCallBack.setMsg(HybridCode.OK.getMsg());
        if (!TextUtils.isEmpty(callbackId)) {
            hyCallBack.setCallbackId(callbackId);
            if (activity.isFinishing()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!activity.isFinishing()) {
                        webView.loadUrl("javascript:callBack(" + JsonUtil.toJson(hyCallBack) + ")");
                    }
                }
            });
        }
    }
}
