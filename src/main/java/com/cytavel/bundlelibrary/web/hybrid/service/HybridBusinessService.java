/*
 * Exposes native actions to web pages under the bridge service name "Business". Each annotated
 * method gets a JsCallProto whose model is a JSON string, and any reply goes through the callback
 * handler with that call's callback id. Photo capture takes two steps: hitchTakePhotos starts a
 * capture activity for a result, and onActivityResult base64-encodes the returned file with
 * BitmapCodec and answers the callback id read back from the result intent. Both loading methods
 * send work to PhWebFragment when it hosts the page and to the page's web view otherwise. Except
 * getCurCityBikeType, the bridge methods catch any Exception and pass it to traceException.
 */
package com.cytavel.bundlelibrary.web.hybrid.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalbelio.hybrid.BaseHybridService;
import com.dalbelio.hybrid.IWebView;
import com.dalbelio.hybrid.JsCallProto;
import com.carykey.hybrid.annotation.HybridMethod;
import com.carykey.hybrid.annotation.HybridService;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.resource.ResourceTracker;
import com.cytavel.bundlelibrary.phWeb.PhWebFragment;
import com.cytavel.bundlelibrary.web.hybrid.model.EventLogModel;
import com.cytavel.bundlelibrary.web.hybrid.model.SuccessModel;
import com.cytavel.bundlelibrary.web.image.BitmapCodec;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.preference.PreferenceHelper;
import com.talrelia.cknetworking.util.JsonUtils;
import com.cytavel.transactorlibrary.modulebridge.ModuleBridge;
import com.cytavel.transactorlibrary.modulebridge.transactor.Transactor;
import com.cytavel.transactorlibrary.modulebridge.views.RemoteProxy;
import com.cytavel.vehicle.ui.loading.HMLoadingLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@HybridService(name = "Business")
public class HybridBusinessService extends BaseHybridService {

    /**
     * Value of the "jump" field that goAppPage accepts without logging an error; its case takes no
     * further action.
     */
    public static final String PAGE_INVITE_FRIENDS_LIST = "friendListPage";
    /**
     * Request code that matches the capture activity started by hitchTakePhotos to its result in
     * onActivityResult.
     */
    public static final int CODE_REAQUEST_HITCH_PHOTOS = 2001;

    private String IS_FIRST_REQUIRE_LOAD_CONTACTS_PERMISSION = "is_first_load_contacts_permission";

    private static final String TAG = "EasyBikeBusinessUtils";

    /**
     * 获取当前城市的车辆类型信息
     */
    @HybridMethod
    public void getCurCityBikeType(JsCallProto data){
        // The tab items last saved under "last_tab_items" are passed on as stored, so a page that
        // asks before anything was saved receives null; there is no catch here, so a failure
        // reaches the bridge.
        String currentBikeTypes = PreferenceHelper.getInstance(getActivity(),"sp_last_tab").
                getString("last_tab_items", null);
        // 获取之后的数据返回给浏览器
        getJsCallbackHandler().callbackOk(currentBikeTypes, data.getCallbackId());
    }
    /**
     * 跳转App页面
     */
    @HybridMethod
    public void goAppPage(JsCallProto data) {
        try {
            String model = data.getModel();
            // getString throws when the model lacks "jump", and that, like malformed JSON, lands
            // in the catch below rather than reaching the page.
            String jump = new JSONObject(model).getString("jump");
            getActivity();
            // Only PAGE_INVITE_FRIENDS_LIST is recognised and it does nothing further; any other
            // value is logged as an error, and the page gets no reply either way.
            switch (jump) {
                case PAGE_INVITE_FRIENDS_LIST:
                    break;
                default:
                    AppLogger.e(TAG, "error!, jump param is Null");
            }
        } catch (Exception e) {
            AppLogger.logException(TAG, "h5 call goAppPage error", e);
            traceException(e,"h5 call goAppPage error");
        }
    }

    /**
     * 展示成功页
     */
    @HybridMethod
    public void showAppSuccessPage(JsCallProto data) {
        try {
            String model = data.getModel();
            final Activity activity = getActivity();
            // A model that parses to null ends the call quietly, with no page opened and no reply.
            final SuccessModel successModel = JsonUtils.fromJson(model, SuccessModel.class);
            if (successModel == null) {
                return;
            }
            // This object becomes the success page's "successInfo" extra; it is final because the
            // bridge callback below may still add "helloBiInfo" to it before opening the page.
            final JSONObject json = new JSONObject();
            json.put("title", successModel.getTitle());
            json.put("message", successModel.getMessage());
            if (!TextUtils.isEmpty(successModel.getMessageColor())) {
                // Color.parseColor turns a string such as "#FF3300" into an int and throws
                // IllegalArgumentException on an unknown format, which sends the whole call into
                // the outer catch so no page opens.
                json.put("messageColor", Color.parseColor(successModel.getMessageColor()));
            }
            json.put("btnText", successModel.getButtonText());
            json.put("type", successModel.getType());
            json.put("rideCardInfo", successModel.getRideCardInfo());
            json.put("showZmLogo", successModel.isShowZmmyLogo());
            json.put("elemeShowDraw", successModel.isElemeShowDraw());
            // A null or empty rights list leaves the "jointCardRights" key out entirely instead of
            // writing an empty array.
            if (successModel.getRideCardRights() != null && successModel.getRideCardRights().size() > 0) {
                JSONArray rightArray = new JSONArray();
                for (SuccessModel.RideCardRightsBean bean : successModel.getRideCardRights()) {
                    JSONObject right = new JSONObject();
                    right.put("rightIcon", bean.getRightIcon());
                    right.put("rightText", bean.getRightText());
                    rightArray.put(right);
                }

                json.put("jointCardRights",rightArray);
            }

            final SuccessModel.HelloBBean helloB = successModel.getHelloB();
            // Without helloB data days is 0, so the plain success page is chosen whatever the
            // price default of 30.
            final int days = helloB != null ? helloB.getDays() : 0;
            final double price = helloB != null ? helloB.getPrice() : 30;
            // The plain page opens unless both values are positive: days 7 with price 0 stays
            // here, while days 7 with price 30 goes through the module bridge below.
            if(!(days > 0 && price > 0)){
                Intent intent = new Intent();
                intent.putExtra("successInfo", json.toString());
                intent.setClassName(activity, "com.cytavel.userbundle.scsshow.SuccessActivity");
                activity.startActivity(intent);
                return;
            }


            Intent intent = new Intent("atlas.transaction.intent.action.user.helloB");
            // On this path the success page is opened only from onSuccess; onFailed is empty, so a
            // failed connection shows nothing and the page call gets no reply.
            ModuleBridge.connect(RemoteProxy.class, getActivity(), intent, new ModuleBridge.BridgeCallback<RemoteProxy>() {
                @Override
                public void onSuccess(RemoteProxy view) {
                    try {
                        Bundle extras = new Bundle();
                        extras.putString("target", "user.helloB");
                        Transactor service = view.createProxy(Transactor.class, extras);
                        if (service != null) {
                            Bundle serviceBundle = new Bundle();
                            serviceBundle.putInt("days", days);
                            serviceBundle.putDouble("price", price);
                            // A null proxy or a helloBiCount of 0 shows no page at all; a null
                            // result throws, and anything thrown in this callback is only printed
                            // by its own catch.
                            Bundle result = service.sendRequest("user.helloB", serviceBundle, null);
                            int helloBiCount = result.getInt("helloBiCount");
                            if (helloBiCount > 0 ) {
                                JSONObject helloBObj = new JSONObject();
                                // The count fills the title string's format argument, so a count
                                // of 3 is written into the title text.
                                helloBObj.put("helloBTitle",activity.getString(R.string.bl_str_free_deposit_ride_card_success,helloBiCount));
                                helloBObj.put("helloBMsg",activity.getString(R.string.bl_str_hlb_des));
                                json.put("helloBiInfo",helloBObj);
                                Intent intent = new Intent();
                                intent.putExtra("successInfo", json.toString());
                                intent.setClassName(activity, "com.cytavel.userbundle.scsshow.SuccessActivity");
                                activity.startActivity(intent);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String s) {
                }
            });

        } catch (Exception e) {
            AppLogger.logException(TAG, "h5 call goAppPage error", e);
            traceException(e,"showAppSuccessPage");
        }
    }

    /**
     * 顺风车拍照
     */
    @HybridMethod
    public void hitchTakePhotos(JsCallProto data){
        try {
            Intent intent = new Intent();
            intent.setClassName(getActivity(), "com.cytavel.hitch.business.driverauth.CaptureActivity");
            // The raw model goes along as "params", and the callback id travels with the request
            // so onActivityResult can answer the same JavaScript call.
            intent.putExtra("params",data.getModel());
            intent.putExtra("callbackId",data.getCallbackId());
            startActivityForResult(intent, CODE_REAQUEST_HITCH_PHOTOS);
        } catch (Exception e) {
            traceException(e,"hitchTakePhotos");
        }
    }

    /**
     * Decodes the file at full size, encodes it as base64 JPEG and replies with it plus the width,
     * height, path and album flag exactly as received. When the file can't be decoded, decodeFile
     * gives null, encodeToBase64 returns null, and no reply is sent.
     */
    private void uploadImageToWeb(String photoStr,String width,String height,String callbackId,int isAlbum) {
        try {
            getActivity();
            // 根据图片的路径将图片压缩后转换成String返回给浏览器
            Bitmap bitmap = BitmapFactory.decodeFile(photoStr);
            String url = BitmapCodec.encodeToBase64(bitmap);
            if (!TextUtils.isEmpty(url)) {
                JSONObject json = new JSONObject();
                json.put("photoStr", url);
                json.put("width", width);
                json.put("height", height);
                json.put("photoPath", photoStr);
                json.put("isAlbum", isAlbum);
                getJsCallbackHandler().callbackOk(json, callbackId);
            }
        } catch (Exception e) {
            traceException(e,"uploadImageToWeb");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the page's pending call gets no reply.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case CODE_REAQUEST_HITCH_PHOTOS:
                    if (data == null) {
                        return;
                    }
                    // The capture activity has to put "path" and "callbackId" on its result
                    // intent; a missing isAlbum defaults to 0.
                    String path = data.getStringExtra("path");
                    String callbackId = data.getStringExtra("callbackId");
                    String width = data.getStringExtra("width");
                    String height = data.getStringExtra("height");
                    int isAlbum = data.getIntExtra("isAlbum", 0);
                    // Only path and callbackId are required; width and height may be null and are
                    // passed on as they are.
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(callbackId)) {
                        uploadImageToWeb(path, width, height, callbackId, isAlbum);
                    }
                    break;
            }

        }
    }

    /**
     * 保存资源信息
     */
    @HybridMethod
    public void saveResourceInfo(JsCallProto data) {
        try {
            JSONObject jsonObject = new JSONObject(data.getModel());
            // optString gives an empty string for a missing key, so absent fields are saved as
            // empty values rather than failing the call; no reply is sent to the page.
            ResourceTracker.saveResourceInfo(jsonObject.optString("resourceId"),
                    jsonObject.optString("resourceType"),
                    jsonObject.optString("contentId"));
        } catch (Exception e) {
            traceException(e,"saveResourceInfo");
        }
    }

    /**
     * 获取资源追踪值
     */
    @HybridMethod
    public void getResourceTrackValue(JsCallProto data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("trackValue", ResourceTracker.getTrackValue());
            // Unlike saveResourceInfo, this method answers the page, with a single "trackValue"
            // key.
            getJsCallbackHandler().callbackOk(jsonObject, data.getCallbackId());
        } catch (Exception e) {
            traceException(e,"getResourceTrackValue");
        }
    }

    /**
     * 通用新增日志方法
     */
    @HybridMethod
    public void sendEventLog(JsCallProto jsCallProto){
        try {
            String eventLogString = jsCallProto.getModel();
            // If the model parses to null, reading eventId throws and the catch absorbs it, so no
            // event is recorded.
            EventLogModel eventLogModel = JsonUtils.fromJson(eventLogString, EventLogModel.class);
            String eventId = eventLogModel.eventId;
            HashMap<String,String> eventHashMap = eventLogModel.eventParams;
            // Without eventParams only the event id is recorded; with them the map is sent along
            // with it, and the page gets no reply in either case.
            if (eventHashMap == null){
                MobclickAgent.onEvent(getActivity(),eventId);
            }else {
                MobclickAgent.onEvent(getActivity(),eventId,eventHashMap);
            }

        }catch (Exception e){
            traceException(e,"sendEventLog");
        }
    }

    public void getRideHistory(JsCallProto data){
    }

    @HybridMethod
    public void showNativeLoading(JsCallProto data){
        try {
            String model = data.getModel();
            // A call without a model shows the default loading view; with a model, the file
            // extension of "loadingUrl" picks the animation type.
            if (model == null){
                if (getHost().getHostObject() instanceof PhWebFragment){
                    ((PhWebFragment) getHost().getHostObject()).showLoading("",(HMLoadingLayout.Type) null);
                }else {
                    pageWebView().showLoadingView(true,"");
                }
            }else {
                JSONObject jsonObject = new JSONObject(model);
                String loadingUrl = jsonObject.optString("loadingUrl");
                HMLoadingLayout.Type loadingType = null;

                // 按文件后缀决定加载动画类型
                String[] split = loadingUrl.split("\\.");
                // The suffix is the text after the last dot, so "loading.json" gives Lottie and
                // "a.webp" gives an image; matching is case-sensitive, so "PNG", an unlisted
                // suffix or a missing loadingUrl leaves loadingType null.
                String suffix = split[split.length - 1];
                switch (suffix){
                    case "json":
                        loadingType = HMLoadingLayout.Type.TYPE_LOTTIE;
                        break;
                    case "png":
                    case "jpg":
                    case "webp":
                        loadingType = HMLoadingLayout.Type.TYPE_IMAGE;
                        break;
                    case "gif":
                        loadingType = HMLoadingLayout.Type.TYPE_GIF;
                        break;

                }
                // Only PhWebFragment uses the URL and type; any other host gets the same plain
                // loading view as a call without a model.
                if (getHost().getHostObject() instanceof PhWebFragment){
                    ((PhWebFragment) getHost().getHostObject()).showLoading(loadingUrl,loadingType);
                }else {
                    pageWebView().showLoadingView(true,"");
                }
            }


        }catch (Exception e){
            traceException(e,"showNativeLoading");
        }
    }

    @HybridMethod
    public void dismissNativeLoading(JsCallProto data){
        try {
            // Uses the same host check as showNativeLoading, so the view that was shown is the one
            // hidden.
            if (getHost().getHostObject() instanceof PhWebFragment){
                ((PhWebFragment) getHost().getHostObject()).hideLoading();
            }else {
                pageWebView().showLoadingView(false,"");
            }
        }catch (Exception e){
            AppLogger.e("loading dismiss error");
            traceException(e,"dismissNativeLoading");
        }
    }

    // The page's web view as the bridges call it; a plain WebView fails here into the caller's catch.
    private IWebView pageWebView() {
        return (IWebView) getWebView();
    }
}
