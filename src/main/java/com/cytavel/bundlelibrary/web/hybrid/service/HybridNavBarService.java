/*
 * Exposes the "NavBar" bridge service. Its methods read JSON from the call model and drive the
 * page's right-side action, menu, navigation bar, loading indicator, title, back navigation and
 * status bar. Each method uses the host object when it implements WebShareCallback. Otherwise it
 * falls back to the web view cast to IWebView, or to a WebShareHandler that is built on first use,
 * stored in shareAdapter and released in onDestroy. Parse and cast failures are caught in each
 * method, so a malformed call from the page changes nothing.
 */
package com.cytavel.bundlelibrary.web.hybrid.service;

import android.text.TextUtils;

import com.dalbelio.hybrid.BaseHybridService;
import com.dalbelio.hybrid.IWebView;
import com.dalbelio.hybrid.JsCallProto;
import com.carykey.hybrid.annotation.HybridMethod;
import com.carykey.hybrid.annotation.HybridService;
import com.gyf.barlibrary.ImmersionBar;
import com.cytavel.bundlelibrary.hybridshare.WebShareHandler;
import com.cytavel.bundlelibrary.phWeb.PhWebFragment;
import com.cytavel.bundlelibrary.phWeb.callback.WebBridgeListener;
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.ShareUBTInfo;
import com.cytavel.bundlelibrary.web.callback.WebShareCallback;
import com.talrelia.cknetworking.util.JsonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@HybridService(name = "NavBar")
public class HybridNavBarService extends BaseHybridService {

    /**
     * Values of the page's "type" field in initRightActionOrIcon; any other value reaches the
     * empty default and is ignored.
     */
    private static final int TYPE_NAVBAR_RIGHT_SHARE = 1;
    private static final int TYPE_NAVBAR_RIGHT_CUSTSERVIER = 2;
    private static final int TYPE_NAVBAR_RIGHT_DEF_SHARE = 3;
    private static final int TYPE_NAVBAR_RIGHT_DEF_DEAL_HISTORY = 4;

    /**
     * Stays null until getShareAdapter needs it, which happens only when the host is not a
     * WebShareCallback.
     */
    private WebShareHandler shareAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a handler that was actually created has anything to release.
        if (shareAdapter != null) {
            shareAdapter.release();
        }
    }

    @HybridMethod
    public void initRightActionOrIcon(JsCallProto c) {
        try {
            JSONObject jsonObject = new JSONObject(c.getModel());
            // getInt throws JSONException when "type" is missing or not numeric; the catch below
            // then skips every branch.
            int type = jsonObject.getInt("type");
            switch (type) {
                case TYPE_NAVBAR_RIGHT_CUSTSERVIER:
                    initCustService();
                    break;
                case TYPE_NAVBAR_RIGHT_DEF_SHARE:
                    // "proData" is itself a JSON string, so it is parsed a second time into the
                    // share model.
                    String proData = jsonObject.getString("proData");
                    EventSharePro eventSharePro = JsonUtils.fromJson(proData, EventSharePro.class);
                    // Example: {"type":3,"proData":"{...}","ubtData":"{\"pageId\":\"p1\"}"} gives
                    // an EventSharePro whose ubt info carries page id p1; initShare drops a null
                    // result.
                    initShare(fillShareUBTInfo(jsonObject, eventSharePro));
                    break;
                case TYPE_NAVBAR_RIGHT_DEF_DEAL_HISTORY:
                    initDealHistory(jsonObject.getString("url"));
                    break;
                case TYPE_NAVBAR_RIGHT_SHARE:
                    String rideProData = jsonObject.getString("proData");
                    // The ride share is parsed the same way but gets no ubt data.
                    RideSharePro rideSharePro = JsonUtils.fromJson(rideProData, RideSharePro.class);
                    initRideShare(rideSharePro);
                    break;
                default:
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initDealHistory(String url) {
        // A PhWebFragment host receives the URL as its top-bar right action; other hosts call
        // showDealHistory, and the URL goes unused.
        if (getHost().getHostObject() instanceof PhWebFragment) {
            getTopBarSupport().setRightAction(null, url);
        } else {
            getNavBarSupport().showDealHistory();
        }
    }

    /**
     * Reads "ubtData" as a nested JSON string and wraps its pageId and optional businessInfo map
     * in a ShareUBTInfo. If proData did not parse, a new EventSharePro is created so the ubt data
     * alone still produces a share. Any exception returns info as it came in.
     */
    private EventSharePro fillShareUBTInfo(JSONObject jsonObject, EventSharePro info) {
        try {
            // optString yields "" for a missing key, so without ubtData the method returns info
            // unchanged, which may be null.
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
                    info = new EventSharePro();
                }
                info.setUbtData(ubtInfo);
            }
        } catch (Exception e) {

        }
        return info;
    }

    /**
     * 右上角菜单按钮
     */
    @HybridMethod
    public void showNaviRightMenu(JsCallProto c) {
        try {
            JSONObject jsonObject = new JSONObject(c.getModel());
            // A missing "isShow" hides the menu, because the default is false; showNaviBar instead
            // requires the key.
            boolean isShowNaviMenu = jsonObject.optBoolean("isShow", false);
            if (getHost().getHostObject() instanceof WebShareCallback) {
                ((WebShareCallback) getHost().getHostObject()).showRightMenu(isShowNaviMenu);
            } else {
                // A web view that is not an IWebView throws here, and the exception is traced
                // below.
                pageWebView().showOptionMenu(isShowNaviMenu);
            }

        } catch (Exception e) {
            traceException(e, "HybridMethod:showNaviRightMenu");
        }
    }

    private void initRideShare(RideSharePro rideSharePro) {
        // Null means proData did not parse into RideSharePro.
        if (rideSharePro != null) {
            getNavBarSupport().onRideShare(rideSharePro);
        }
    }

    private void initCustService() {
        getNavBarSupport().showCustomerService();
    }

    private void initShare(EventSharePro info) {
        if (info != null) {
            getNavBarSupport().onEventShare(info);
        }
    }

    /**
     * Returns the host itself when it is a WebShareCallback, otherwise the service's own handler.
     * WebShareHandler is therefore usable as a WebShareCallback.
     */
    private WebShareCallback getNavBarSupport() {
        if (getHost().getHostObject() instanceof WebShareCallback) {
            return (WebShareCallback) getHost().getHostObject();
        }
        return getShareAdapter();
    }

    private WebShareHandler getShareAdapter() {
        // Builds the handler once per service and calls initShareController before it is first
        // used; later calls reuse the same instance.
        if (shareAdapter == null) {
            shareAdapter = new WebShareHandler(getActivity(), getWebView());
            shareAdapter.initShareController();
        }
        return shareAdapter;
    }

    private WebBridgeListener getTopBarSupport() {
        // The cast is unconditional; initDealHistory calls it only after confirming a
        // PhWebFragment host.
        return (WebBridgeListener) getHost().getHostObject();
    }

    @HybridMethod
    public void showNaviBar(JsCallProto c) {
        try {
            JSONObject jsonObject = new JSONObject(c.getModel());
            // getBoolean throws when "isShow" is missing or not boolean, so the bar is left as it
            // is.
            boolean isShowNaviBar = jsonObject.getBoolean("isShow");
            if (getHost().getHostObject() instanceof WebShareCallback) {
                ((WebShareCallback) getHost().getHostObject()).showNavigationBar(isShowNaviBar);
            } else {
                pageWebView().showTitleView(isShowNaviBar);
            }
        } catch (Exception e) {
            traceException(e, "HybridMethod:showNaviBar");
        }
    }

    @HybridMethod
    public void showProgressView(JsCallProto c) {
        try {
            JSONObject jsonObject = new JSONObject(c.getModel());
            boolean isShowProgressView = jsonObject.getBoolean("isShow");
            if (getHost().getHostObject() instanceof WebShareCallback) {
                ((WebShareCallback) getHost().getHostObject()).onSetLoading(isShowProgressView);
            } else {
                pageWebView().showTitleLoading(isShowProgressView);
            }
        } catch (Exception e) {
            traceException(e, "HybridMethod:showProgressView");
        }
    }


    @HybridMethod
    public void goBack() {
        try {
            if (getHost().getHostObject() instanceof WebShareCallback) {
                ((WebShareCallback) getHost().getHostObject()).onClose();
            } else {
                getWebView().goBack();
            }
        } catch (Exception e) {
            traceException(e, "HybridMethod:GoBack");
        }
    }

    @HybridMethod
    public void setPageTitle(JsCallProto c) {
        try {
            JSONObject jsonObject = new JSONObject(c.getModel());
            // "title" is required; without it nothing is set.
            String pageTitle = jsonObject.getString("title");
            if (getHost().getHostObject() instanceof WebShareCallback) {
                ((WebShareCallback) getHost().getHostObject()).onTitleChanged(pageTitle);
            } else {
                pageWebView().setTitle(pageTitle);
            }
        } catch (Exception e) {
            traceException(e, "HybridMethod:setPageTitle");
        }

    }

    /**
     * 设置状态栏
     */
    @HybridMethod
    public void setStatusBar(JsCallProto c) {
        // An alias that applies the same parsing and defaults as setStatusBarColor.
        setStatusBarColor(c);
    }

    @HybridMethod
    public void setStatusBarColor(JsCallProto c) {
        try {
            JSONObject jsonObject = new JSONObject(c.getModel());
            // Defaults are white, shown and dark font, so an empty model {} gives a visible white
            // bar with dark icons.
            String colorCode = jsonObject.optString("colorCode", "#ffffff");
            boolean isShowStatusBar = jsonObject.optBoolean("isShowStatusBar", true);
            boolean isDarkFont = jsonObject.optBoolean("isDarkFont", true);
            // A web view reporting isAPWebView applies the status bar itself; otherwise
            // ImmersionBar configures it on the activity.
            if (isAPWebView()) {
                pageWebView().setStatusBar(colorCode, isShowStatusBar, isDarkFont);
            } else {
                ImmersionBar barlibrary = ImmersionBar.with(getActivity());
                if (isShowStatusBar) {
                    // When shown, content fits the system windows and the bar is painted
                    // colorCode. When hidden, the bar turns transparent and content draws beneath
                    // it.
                    barlibrary.fitsSystemWindows(true).statusBarColor(colorCode);
                } else {
                    barlibrary.transparentStatusBar().fitsSystemWindows(false);
                }

                // init() applies everything queued on the builder, so it must stay last in the
                // chain.
                barlibrary.statusBarDarkFont(isDarkFont).keyboardEnable(true).init();
            }
        } catch (Exception e) {
            traceException(e, "HybridMethod:setStatusBarColor");
        }
    }

    // The page's web view as the bridges call it; a plain WebView fails here into the caller's catch.
    private IWebView pageWebView() {
        return (IWebView) getWebView();
    }

    private boolean isAPWebView() {
        // The instanceof test runs first, so a plain web view yields false instead of failing the
        // cast in pageWebView.
        return getWebView() instanceof IWebView && pageWebView().isAPWebView();
    }
}
