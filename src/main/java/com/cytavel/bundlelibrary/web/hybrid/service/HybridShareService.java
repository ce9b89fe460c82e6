/*
 * Exposes the "Share" bridge service. Each method parses the call model into a share model and
 * passes it to the host when that is a WebCallback, or otherwise to a WebShareHandler built on
 * first use and released in onDestroy. Every method answers the page by callback id: OK after
 * handling, or fail when any exception is thrown.
 */
package com.cytavel.bundlelibrary.web.hybrid.service;

import android.text.TextUtils;

import com.dalbelio.hybrid.BaseHybridService;
import com.dalbelio.hybrid.JsCallProto;
import com.carykey.hybrid.annotation.HybridMethod;
import com.carykey.hybrid.annotation.HybridService;
import com.cytavel.bundlelibrary.hybridshare.WebShareHandler;
import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.ShareUBTInfo;
import com.cytavel.bundlelibrary.web.callback.WebCallback;
import com.talrelia.cknetworking.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@HybridService(name = "Share")
public class HybridShareService extends BaseHybridService {
    /**
     * Null until getShareAdapter first runs without a WebCallback host.
     */
    private WebShareHandler shareAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shareAdapter != null) {
            shareAdapter.release();
        }
    }

    @HybridMethod
    public void thirdPartyShowShareBtnWithParams(JsCallProto callProto) {

        try {
            EventSharePro eventSharePro = JsonUtils.fromJson(callProto.getModel(), EventSharePro.class);
            // A model that parses to null skips the handler but still answers OK.
            if (null != eventSharePro)
                getShareSupport().handleEventShare(eventSharePro);
            getJsCallbackHandler().callbackOk("", callProto.getCallbackId());
        } catch (Exception e) {
            e.printStackTrace();
            getJsCallbackHandler().callbackFail(callProto.getCallbackId());
        }
    }

    @HybridMethod
    public void initDirectShare(JsCallProto callProto) {
        try {
            String json = callProto.getModel();
            // A model that parses to null but carries ubtData still yields a DirectSharePro
            // holding only the ubt info.
            DirectSharePro directSharePro = fillShareUBTInfo(json, JsonUtils.fromJson(json, DirectSharePro.class));
            if (null != directSharePro)
            getShareSupport().handleDirectShare(directSharePro);
            getJsCallbackHandler().callbackOk("", callProto.getCallbackId());
        } catch (Exception e) {
            e.printStackTrace();
            getJsCallbackHandler().callbackFail(callProto.getCallbackId());
        }
    }

    /**
     * Unlike the NavBar variant, this throws JSONException, so malformed ubtData makes
     * initDirectShare answer callbackFail. With no "ubtData", info is returned as it came in.
     */
    private DirectSharePro fillShareUBTInfo(String json, DirectSharePro info) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);

        if (!TextUtils.isEmpty(jsonObject.optString("ubtData"))) {
            JSONObject object = new JSONObject(jsonObject.getString("ubtData"));
            String pageId = object.optString("pageId");
            String businessInfoJson = object.optString("businessInfo");
            HashMap businessInfo = null;
            // An empty businessInfo gives ShareUBTInfo a null map.
            if (!TextUtils.isEmpty(businessInfoJson)) {
                businessInfo = JsonUtils.fromJson(businessInfoJson, HashMap.class);
            }
            ShareUBTInfo ubtInfo = new ShareUBTInfo(businessInfo, pageId);
            if (info == null) {
                info = new DirectSharePro();
            }
            info.setUbtData(ubtInfo);
        }
        return info;
    }

    @HybridMethod
    public void directItemShare(JsCallProto callProto) {
        try {
            // A tap on a direct-share item is parsed without ubt data and routed to
            // handleDirectTap.
            DirectSharePro pro = JsonUtils.fromJson(callProto.getModel(), DirectSharePro.class);
            if (null != pro) {
                getShareSupport().handleDirectTap(pro);
            }
            getJsCallbackHandler().callbackOk("", callProto.getCallbackId());
        } catch (Exception e) {
            e.printStackTrace();
            getJsCallbackHandler().callbackFail(callProto.getCallbackId());
        }
    }

    private WebCallback getShareSupport() {
        // The host itself handles sharing when it implements WebCallback.
        if (getHost().getHostObject() instanceof WebCallback) {
            return (WebCallback) getHost().getHostObject();
        }
        return getShareAdapter();
    }

    private WebShareHandler getShareAdapter() {
        // Created once per service, with initShareController run before first use.
        if (shareAdapter == null) {
            shareAdapter = new WebShareHandler(getActivity(), getWebView());
            shareAdapter.initShareController();
        }
        return shareAdapter;
    }
}
