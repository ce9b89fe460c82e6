/*
 * Forwards event-tracking and page-timing calls from page scripts under the bridge name
 * "UBTBridge". The tracking methods parse the model into a HashMap and pass its fields to
 * HiUbtManager without replying. The timing and blank-screen methods go to whichever host holds
 * the data, tried in this order: a WebFragment, a PhWebFragment, or a web view whose isAPWebView()
 * is true. Timing replies bypass the usual callback handler: they are written as a javascript: URL
 * that calls a function named in the model.
 */
package com.cytavel.bundlelibrary.web.hybrid.service;

import android.text.TextUtils;

import com.dalbelio.hybrid.BaseHybridService;
import com.dalbelio.hybrid.IWebView;
import com.dalbelio.hybrid.JsCallProto;
import com.dalbelio.hybrid.JsonUtil;
import com.dalbelio.hybrid.control.HybridCode;
import com.dalbelio.hybrid.entity.HyCallBack;
import com.carykey.hybrid.annotation.HybridMethod;
import com.carykey.hybrid.annotation.HybridService;
import com.cytavel.bundlelibrary.phWeb.PhWebFragment;
import com.cytavel.bundlelibrary.web.WebFragment;
import com.cytavel.bundlelibrary.web.hybrid.model.TimeIntervalModel;
import com.cytavel.hiubt.HiUbtManager;
import com.talrelia.cknetworking.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

@HybridService(name = "UBTBridge")
public class HybridUBTBridgeService extends BaseHybridService {

    @HybridMethod
    public void trackEvent(JsCallProto proto) {
        try {
            // The casts require eventId to be a String and each parameter group to be a HashMap. A
            // ClassCastException ends the call with nothing tracked.
            HashMap hashMap = JsonUtils.fromJson(proto.getModel(), HashMap.class);
            HiUbtManager.getInstance().trackEvent((String) hashMap.get("eventId"), (HashMap) hashMap.get("baseParams"),
                    (HashMap) hashMap.get("detailProperties"), (HashMap) hashMap.get("businessInfo"));
        } catch (Exception e) {

        }

    }

    /**
     * 站内位置埋点
     *
     * @param proto
     */
    @HybridMethod
    public void setInternalAdTrace(JsCallProto proto) {
        try {
            HashMap hashMap = JsonUtils.fromJson(proto.getModel(), HashMap.class);
            // Missing ptm_ keys become empty strings, so recordEvent always gets five non-null
            // arguments. For example, a model with only ptm_page passes that value plus four empty
            // strings.
            String category = getValueNotNull(hashMap, "ptm_category");
            String page = getValueNotNull(hashMap, "ptm_page");
            String block = getValueNotNull(hashMap, "ptm_block");
            String point = getValueNotNull(hashMap, "ptm_point");
            String content = getValueNotNull(hashMap, "ptm_content");
            HiUbtManager.getInstance().recordEvent(category, page, block, point, content);
        } catch (Exception e) {

        }
    }

    /**
     * Reads key as a String and returns empty when the key is absent. The catch also maps a value
     * that is not a String, or a null map, to empty. For example, a numeric utm_term fails the
     * cast and gives an empty string.
     */
    private String getValueNotNull(HashMap hashMap, String key) {
        String medium = "";
        try {
            medium = (String) hashMap.get(key);
            if (medium == null) {
                medium = "";
            }
        } catch (Exception e) {

        }
        return medium;
    }

    /**
     * 站外位置埋点
     *
     * @param proto
     */
    @HybridMethod
    public void setExternalAdTrace(JsCallProto proto) {
        try {
            HashMap hashMap = JsonUtils.fromJson(proto.getModel(), HashMap.class);
            // Uses the same defaulting as the ptm_ fields, for the five utm_ keys passed to
            // recordRawEvent in the order medium, source, content, campaign, term.
            String medium = getValueNotNull(hashMap, "utm_medium");
            String source = getValueNotNull(hashMap, "utm_source");
            String content = getValueNotNull(hashMap, "utm_content");
            String campaign = getValueNotNull(hashMap, "utm_campaign");
            String term = getValueNotNull(hashMap, "utm_term");
            HiUbtManager.getInstance().recordRawEvent(medium, source, content, campaign, term);
        } catch (Exception e) {

        }
    }

    /**
     * 获取页面加载时间节点
     *
     * @param proto
     */
    @HybridMethod
    public void getNativePerformanceTime(JsCallProto proto) {
        // Replies with two native timestamps: when loading began and when rendering began.
        // callbackId and callbackName come from the model, not from the proto, and both are
        // required. When no known host matches, the method returns without replying.
        String callbackId;
        String callbackName;
        Long beforeLoadH5Time = 0L;
        Long afterLoadH5Time = 0L;
        try {
            String model = proto.getModel();
            JSONObject jsonObject = new JSONObject(model);
            callbackId = jsonObject.getString("callbackId");
            callbackName = jsonObject.getString("callbackName");
            if (getHost().getHostObject() instanceof WebFragment) {
                beforeLoadH5Time = ((WebFragment) getHost().getHostObject()).getLoadStartTime();
                // WebFragment supplies getPageStartTime, PhWebFragment supplies getInWebViewTime,
                // and the web view supplies getInWebViewTimes. All three fill
                // nativePageRenderStartTime.
                afterLoadH5Time = ((WebFragment) getHost().getHostObject()).getPageStartTime();
            } else if (getHost().getHostObject() instanceof PhWebFragment) {
                beforeLoadH5Time = ((PhWebFragment) getHost().getHostObject()).getLoadStartTime();
                afterLoadH5Time = ((PhWebFragment) getHost().getHostObject()).getInWebViewTime();
            } else if (isAPWebView()) {
                beforeLoadH5Time = pageWebView().getLoadStartTimes();
                afterLoadH5Time = pageWebView().getInWebViewTimes();
            } else {
                return;
            }
            JSONObject result = new JSONObject();
            result.put("nativePageNavigationStartTime", beforeLoadH5Time);
            result.put("nativePageRenderStartTime", afterLoadH5Time);
            // The result is passed as a string, and invokeHyCallback parses it back into an object
            // for the reply.
            invokeHyCallback(HybridCode.OK.getCode(), result.toString(), "", callbackId, callbackName);
        } catch (Exception e) {

        }

    }

    /**
     * H5页面加载耗时
     *
     * @param proto
     */
    @HybridMethod
    public void pushH5CompleteTime(JsCallProto proto) {
        try {
            TimeIntervalModel callbackModel = JsonUtils.fromJson(proto.getModel(), TimeIntervalModel.class);
            // timeInterval arrives as a string. A null value returns early, and a non-numeric one
            // makes parseLong throw, so nothing is reported. For example, "1532" is reported as
            // 1532.
            if (callbackModel.getTimeInterval() == null) {
                return;
            }
            long timeInterval = Long.parseLong(callbackModel.getTimeInterval());
            if (getHost().getHostObject() instanceof WebFragment) {
                ((WebFragment) getHost().getHostObject()).reportLoadDuration(Long.valueOf(timeInterval));
            } else if (getHost().getHostObject() instanceof PhWebFragment) {
                ((PhWebFragment) getHost().getHostObject()).reportLoadTime(timeInterval);
            } else if (isAPWebView()) {
                pageWebView().checkLoadH5Time(timeInterval);
            }
        } catch (Exception e) {

        }

    }

    /**
     * 前端获取是否白屏
     *
     * @param proto
     */
    @HybridMethod
    public void getNativeWhiteScreenStatus(JsCallProto proto) {
        String callbackId;
        String callbackName;
        try {
            String model = proto.getModel();
            JSONObject jsonObject = new JSONObject(model);
            callbackId = jsonObject.getString("callbackId");
            callbackName = jsonObject.getString("callbackName");
            // The matched host answers the page itself using the model's callbackId and
            // callbackName. This method sends nothing directly.
            if (getHost().getHostObject() instanceof WebFragment) {
                ((WebFragment) getHost().getHostObject()).sendStatusToJs(callbackId, callbackName);
            } else if (getHost().getHostObject() instanceof PhWebFragment) {
                ((PhWebFragment) getHost().getHostObject()).sendJsCallback(callbackId, callbackName);
            } else if (isAPWebView()) {
                pageWebView().whiteCheckJsCall(callbackId, callbackName);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a HyCallBack from the code, the data parsed back into a plain object, and the
     * message. It then runs callbackName with the serialized HyCallBack as its argument through a
     * javascript: URL. With an empty callbackId, nothing is sent at all.
     */
    private void invokeHyCallback(int code, String data, String msg, String callbackId, String callbackName) {
        HyCallBack hyCallBack = new HyCallBack();
        hyCallBack.setCode(code);
        hyCallBack.setData(JsonUtil.fromJson(data, Object.class));
        hyCallBack.setMsg(msg);
        if (!TextUtils.isEmpty(callbackId)) {
            hyCallBack.setCallbackId(callbackId);
            getWebView().loadUrl("javascript:" + callbackName + "(" + JsonUtil.toJson(hyCallBack) + ")");
        }
    }

    // The page's web view as the bridges call it; a plain WebView fails here into the caller's catch.
    private IWebView pageWebView() {
        return (IWebView) getWebView();
    }

    /**
     * The instanceof test runs first, so the cast inside pageWebView() is reached only for
     * IWebView instances. A plain WebView gives false.
     */
    private boolean isAPWebView() {
        return getWebView() instanceof IWebView && pageWebView().isAPWebView();
    }
}
