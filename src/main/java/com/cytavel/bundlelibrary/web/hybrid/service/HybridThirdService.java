/*
 * Exposes native features to web pages under the bridge name "Third". Each annotated method reads
 * a JsCallProto whose model is a JSON string, does native work and answers through
 * getJsCallbackHandler() using the proto's callback id. Results that come later, such as location
 * fixes, permission decisions, payment and auth outcomes, are sent from anonymous callbacks that
 * capture the proto or its callback id. The activity field is filled in onCreate and used by
 * several methods, while others fetch getActivity() again. Title, navigation-bar and close
 * requests go to the host object when it implements WebShareCallback, and otherwise to the web
 * view cast by pageWebView().
 */
package com.cytavel.bundlelibrary.web.hybrid.service;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.amap.api.location.AMapLocation;
import com.blankj.utilcode.util.Utils;
import com.dalbelio.hybrid.BaseHybridService;
import com.dalbelio.hybrid.IWebView;
import com.dalbelio.hybrid.JsCallProto;
import com.dalbelio.hybrid.host.HybridHost;
import com.carykey.hybrid.annotation.HybridMethod;
import com.carykey.hybrid.annotation.HybridService;
import com.cytavel.allpay.AllPayHelper;
import com.cytavel.allpay.hybirdPay.HybirdPayLauncher;
import com.cytavel.allpay.paycomponent.callback.PaymentCallback;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.view.CustomToast;
import com.cytavel.bundlelibrary.permission.PermissionDialog;
import com.cytavel.bundlelibrary.permission.PermissionSettingsDialog;
import com.cytavel.bundlelibrary.util.AppInfo;
import com.cytavel.bundlelibrary.util.WebRequestBuilder;
import com.cytavel.bundlelibrary.web.WebThirdHttpActivity;
import com.cytavel.bundlelibrary.web.callback.WebShareCallback;
import com.cytavel.bundlelibrary.web.image.BitmapCodec;
import com.cytavel.dbbundle.repository.RepositoryHolder;
import com.cytavel.mapbundle.LocationCallback;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.publicbundle.preference.PreferenceHelper;
import com.cytavel.publicbundle.util.DeviceUtils;
import com.cytavel.router.Router;
import com.cytavel.user.service.services.account.AccountService;
import com.cytavel.user.service.services.account.userinfo.callback.AuthCodeCallback;
import com.cytavel.user.service.services.account.userinfo.model.entity.UserAuthCodeInfo;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@HybridService(name = "Third")
public class HybridThirdService extends BaseHybridService {

    /**
     * Request code passed to startActivityForResult when openThirdWeb launches
     * WebThirdHttpActivity.
     */
    private static final int REQUEST_OPEN_THIRD_WEB = 41001;
    /**
     * Values of the model's type field in checkPermission, matched in applyPermissions.
     */
    private static final int IMAGE_PICK = 1;
    private static final int IMAGE_CAMERA = 2;
    private static final int VIDEO_CAMERA = 3;

    /**
     * Set once in onCreate from getActivity(). getCityInfo, getWXPayAppId and arouseThirdPayModule
     * use it directly, so they depend on onCreate having run. isOpenNotification checks it for
     * null and falls back to the application.
     */
    private Activity activity;

    @Override
    protected void onCreate(HybridHost host) {
        super.onCreate(host);
        activity = getActivity();
    }

    /**
     * Returns the stored session fields to the page. With no stored user info, the page gets
     * token, mobile, userGuid, key and ticket all empty, after the login screen is opened if
     * needLogin is true. With user info, the stored JSON is returned with those five keys set.
     * userGuid is copied from the stored guid field.
     */
    @HybridMethod
    public void getTokenAndKey(JsCallProto proto) {
        String model = proto.getModel();
        String userImplStr = RepositoryHolder.getInstance().getUserRepository().getUserInfo();
        try {
            if (TextUtils.isEmpty(userImplStr)) {
                // The model is parsed only on the logged-out path. getBoolean throws when
                // needLogin is missing or not a boolean, which skips the empty-field reply and
                // lands in the catch's empty-object reply.
                JSONObject jsonObject = new JSONObject(model);
                if (jsonObject.getBoolean("needLogin")) {
                    Intent intent = new Intent();
                    intent.putExtra("isFromTokenInValid", true);
                    // The login screen is named by a class-name string, so this module needs no
                    // compile-time reference to it. isFromTokenInValid is passed as an extra for
                    // that screen to read.
                    intent.setClassName(getActivity(), "com.cytavel.userbundle.business.login.LoginActivity");
                    getActivity().startActivity(intent);
                }
                // The reply is sent whether or not login was started, so the page does not wait on
                // the login flow.
                JSONObject jsonObjectTmp = new JSONObject();
                jsonObjectTmp.put("token", "");
                jsonObjectTmp.put("mobile", "");
                jsonObjectTmp.put("userGuid", "");
                jsonObjectTmp.put("key", "");
                jsonObjectTmp.put("ticket", "");
                getJsCallbackHandler().callbackOk(jsonObjectTmp, proto.getCallbackId());
            } else {
                String mobile = RepositoryHolder.getInstance().getUserRepository().getMobile();
                // The stored user info string is itself JSON. All its other fields go back to the
                // page unchanged, next to the five keys. optString gives an empty value for any
                // absent field, so each key is always present.
                JSONObject jsonObject = new JSONObject(userImplStr);
                jsonObject.put("userGuid", jsonObject.optString("guid"));
                jsonObject.put("key", jsonObject.optString("key"));
                jsonObject.put("token", jsonObject.optString("token"));
                jsonObject.put("ticket", jsonObject.optString("ticket"));
                // The repository's mobile takes precedence. The mobile field inside the stored
                // JSON is used only when that lookup returns null.
                jsonObject.put("mobile", mobile==null?jsonObject.optString("mobile") : mobile);
                getJsCallbackHandler().callbackOk(jsonObject, proto.getCallbackId());
            }
        } catch (JSONException e) {
            // Answering ok with an empty object still closes the page's callback when the model or
            // the stored data is not valid JSON.
            getJsCallbackHandler().callbackOk(new JSONObject(), proto.getCallbackId());
            traceException(e, "HybridMethod:getTokenAndKey");
        }
    }

    /**
     * Never answers the page's callback. A missing title makes getString throw, and that exception
     * is only traced.
     */
    @HybridMethod
    public void setPageTitle(JsCallProto proto) {
        JSONObject json = null;
        try {
            json = new JSONObject(proto.getModel());
            String title = json.getString("title");
            // The host object takes precedence when it implements WebShareCallback. Any other host
            // leaves the title to the web view.
            if (getHost().getHostObject() instanceof WebShareCallback) {
                ((WebShareCallback) getHost().getHostObject()).onTitleChanged(title);
            } else {
                pageWebView().setTitle(title);
            }
        } catch (Exception e) {
            traceException(e, "HybridMethod:setPageTitle");
        }
    }

    /**
     * Takes no proto, so no reply is possible. It calls onClose on the host or on the web view,
     * chosen the same way as in setPageTitle.
     */
    @HybridMethod
    public void goBack() {
        try {
            if (getHost().getHostObject() instanceof WebShareCallback) {
                ((WebShareCallback) getHost().getHostObject()).onClose();
            } else {
                pageWebView().onClose();
            }
        } catch (Exception e) {
            traceException(e, "HybridMethod:GoBack");
        }
    }

    /**
     * Returns a per-install identifier. On the first call it is a random UUID with its hyphens
     * removed, giving 32 hex characters, and it is stored in preferences under sp_app_ssid. Later
     * calls and later sessions return that same value for as long as the preference stays set.
     */
    @HybridMethod
    public void getDeviceInfo(JsCallProto proto) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            Activity activity = getActivity();
            String ssidReference = PreferenceHelper.getInstance(activity).getString("sp_app_ssid");
            if (TextUtils.isEmpty(ssidReference)) {
                ssidReference = UUID.randomUUID().toString().replace("-", "");
                PreferenceHelper.getInstance(activity).putString("sp_app_ssid", ssidReference);
            }
            jsonObject.put("identifier", ssidReference);
            getJsCallbackHandler().callbackOk(jsonObject, proto.getCallbackId());
        } catch (Exception e) {
            // Any exception answers with callbackFail, so the callback is still closed.
            getJsCallbackHandler().callbackFail(proto.getCallbackId());
        }
    }

    /**
     * Decodes base64Data into a bitmap, writes it as a JPEG at quality 100 into DCIM/Camera, asks
     * the media scanner to index it and shows a success toast. The page never gets a reply. When
     * decoding yields null, no file is written and no toast is shown.
     */
    @HybridMethod
    public void savePicture(JsCallProto proto) {
        FileOutputStream fos = null;
        try {
            JSONObject json = new JSONObject(proto.getModel());
            String base64Data = json.getString("base64Data");
            Bitmap bitmap = BitmapCodec.decodeFromBase64(base64Data);
            if (bitmap != null) {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                // mkdir creates only the Camera folder itself, not any missing parent.
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The file name is the current time in milliseconds followed by .jpg.
                String fileName = System.currentTimeMillis() + ".jpg";
                File file = new File(dir, fileName);
                fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // Flushed before the scan request so the bytes are written when the file is
                // indexed. The stream is closed in finally.
                fos.flush();
                Activity activity = getActivity();
                // The scan broadcast makes the new file visible to gallery apps.
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                CustomToast.createTextToast(activity, activity.getResources().getString(R.string.bl_string_save_success), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {

        } finally {
            // Closing in finally frees the file handle on every path, including when compress, the
            // broadcast or the toast throws.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * Answers with the city data held by LocationManager. If a last location is cached, it replies
     * at once. Otherwise it requests one fix and replies from both the success and the failure
     * callback, using whatever getCityJson reads at that moment. So on that path the page always
     * gets an ok reply.
     */
    @HybridMethod
    public void getCityInfo(JsCallProto proto) {

        try {
            if (LocationManager.getInstance().getLastLocation() != null) {
                getJsCallbackHandler().callbackOk(getCityJson(), proto.getCallbackId());
            } else {
                LocationManager.getInstance().getOnceLocation(activity, new LocationCallback() {
                    @Override
                    public void onLocationSuccess(AMapLocation aMapLocation) {
                        getJsCallbackHandler().callbackOk(getCityJson(), proto.getCallbackId());
                    }

                    @Override
                    public void onLocationFail(int i, String s) {
                        // A failed fix still answers ok, carrying the values LocationManager holds
                        // at that time.
                        getJsCallbackHandler().callbackOk(getCityJson(), proto.getCallbackId());
                    }
                });

            }

        } catch (Exception e) {
            getJsCallbackHandler().callbackFail(proto.getCallbackId());
        }
    }

    /**
     * Collects the last city code, city name, ad code, latitude, longitude, district, street and
     * street number from LocationManager. Any exception makes it return null, for instance a null
     * result from getLatLng(). That null is then passed to callbackOk as the reply data.
     */
    private JSONObject getCityJson() {
        JSONObject cityInfo = null;
        try {
            cityInfo = new JSONObject();
            cityInfo.put("cityCode", LocationManager.getInstance().getLastCityCode());
            cityInfo.put("cityName", LocationManager.getInstance().getLastCity());
            cityInfo.put("adCode", LocationManager.getInstance().getLastAdCode());
            cityInfo.put("lat", LocationManager.getInstance().getLatLng().latitude);
            cityInfo.put("lng", LocationManager.getInstance().getLatLng().longitude);
            cityInfo.put("district", LocationManager.getInstance().getLastDistrict());
            cityInfo.put("street", LocationManager.getInstance().getLastStreet());
            cityInfo.put("streetNumber", LocationManager.getInstance().getLastStreetNumber());
            return cityInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hands the model's tel string to DeviceUtils.dialPhone and sends no reply. If tel is missing,
     * getString throws before any dialing.
     */
    @HybridMethod
    public void call(JsCallProto proto) {
        JSONObject json = null;
        try {
            json = new JSONObject(proto.getModel());
            String phone = json.getString("tel");
            DeviceUtils.dialPhone(getActivity(), phone);
        } catch (Exception e) {

        }
    }

    /**
     * Opens WebThirdHttpActivity with the top bar shown and with the model's url, which is empty
     * when absent. It starts the activity for a result using REQUEST_OPEN_THIRD_WEB. The page gets
     * no reply.
     */
    @HybridMethod
    public void openThirdWeb(JsCallProto proto) {
        JSONObject json;
        try {
            json = new JSONObject(proto.getModel());
            String url = json.optString("url", "");
            Intent intent = new Intent(getActivity(), WebThirdHttpActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("showTopbar", true);
            startActivityForResult(intent, REQUEST_OPEN_THIRD_WEB);
        } catch (Exception e) {

        }
    }

    /**
     * Finishes the whole hosting activity. goBack, by contrast, lets the host object or the web
     * view handle closing.
     */
    @HybridMethod
    public void closeWebView() {
        try {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Replies with a boolean status for the permission set chosen by the model's type. If every
     * permission is already granted, it answers true at once. Otherwise an explanation dialog
     * comes first: cancel answers false, and confirm starts the runtime request. A grant answers
     * true. A denial answers false, unless a permission is permanently denied, in which case a
     * settings dialog is shown and the permissions are checked again after it.
     */
    @HybridMethod
    public void checkPermission(final JsCallProto proto) {
        JSONObject json = null;
        try {
            json = new JSONObject(proto.getModel());
            int type = json.optInt("type", 0);

            final String[] permissions = applyPermissions(type);
            // Unknown types, including 0 from a missing field, return here without any reply.
            if (permissions == null) {
                return;
            }
            if (!AndPermission.hasPermissions(getActivity(), permissions)) {
                PermissionDialog.showPermissionDialog(getActivity(), getActivity().getString(R.string.premission_camrea_title), getActivity().getString(R.string.premission_camrea_msg), new PermissionDialog.DialogListener() {
                    @Override
                    public void onCancel() {
                        callbackPermissionStatus(proto, false);
                    }

                    @Override
                    public void onConfirm() {
                        AndPermission.with(getActivity()).runtime().permission(permissions).onGranted(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> files) {
                                callbackPermissionStatus(proto, true);
                            }
                        }).onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> files) {
                                // A permanent denial can only be reversed in system settings, so
                                // only that case offers the settings dialog. An ordinary denial
                                // answers false directly.
                                if (AndPermission.hasAlwaysDeniedPermission(getActivity(), permissions)) {
                                    PermissionSettingsDialog.showPermissionSettingsDialog(getActivity(), files, new Setting.Action() {
                                        @Override
                                        public void onAction() {
                                            // Runs when the user comes back from settings. The
                                            // permissions are checked again rather than assumed,
                                            // so the reply reflects what the user actually
                                            // changed.
                                            callbackPermissionStatus(proto, AndPermission.hasPermissions(getActivity(), permissions));
                                        }
                                    });
                                } else {
                                    callbackPermissionStatus(proto, false);
                                }
                            }
                        }).start();
                    }
                });
            } else {
                callbackPermissionStatus(proto, true);
            }


        } catch (Exception e) {

        }
    }


    /**
     * 回调授权状态
     *
     * @param proto
     * @param status
     */
    private void callbackPermissionStatus(JsCallProto proto, boolean status) {
        // Every branch of checkPermission replies through here, so the page always sees an object
        // with one boolean key, status.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            getJsCallbackHandler().callbackOk(jsonObject, proto.getCallbackId());
        } catch (JSONException e) {

        }
    }


    /**
     * 根据类型返回需要申请的权限
     *
     * @param type
     */
    private String[] applyPermissions(int type) {
        // Type 1 maps to storage read and write. Types 2 and 3 share a case that adds CAMERA in
        // front of the same two. Any other type returns null, which checkPermission treats as
        // nothing to request.
        String[] permissions;
        switch (type) {
            case IMAGE_PICK:
                permissions = new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                break;
            case IMAGE_CAMERA:
            case VIDEO_CAMERA:
                permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                break;
            default:
                return null;
        }
        return permissions;
    }


    /**
     * 显示隐藏导航
     *
     * @param proto
     */
    @HybridMethod
    public void showNaviBar(final JsCallProto proto) {
        // isShow is required. getBoolean throws without it, the exception is only traced, and
        // neither the host nor the web view is changed. No reply is sent.
        try {
            JSONObject json = new JSONObject(proto.getModel());
            boolean status = json.getBoolean("isShow");
            if (getHost().getHostObject() instanceof WebShareCallback) {
                ((WebShareCallback) getHost().getHostObject()).showNavigationBar(status);
            } else {
                pageWebView().showTitleView(status);
            }
        } catch (Exception e) {
            traceException(e, "HybridMethod:showNaviBar");
        }
    }

    /**
     * 设置状态栏颜色同setStatusBarColor
     *
     * @param proto
     */
    @HybridMethod
    public void setStatusBar(JsCallProto proto) {
        // Alias that passes the same proto to setStatusBarColor.
        setStatusBarColor(proto);
    }

    /**
     * 设置状态栏颜色
     *
     * @param proto
     */
    @HybridMethod
    public void setStatusBarColor(JsCallProto proto) {
        try {


            // colorCode is required, since getString throws without it and the method then does
            // nothing. An empty value falls back to #ffffff.
            JSONObject json = new JSONObject(proto.getModel());
            String colorCode = json.getString("colorCode");
            if (TextUtils.isEmpty(colorCode)) {
                colorCode = "#ffffff";
            }
            // Both flags default to true. For example, a model holding only colorCode #000000
            // gives a visible black status bar with dark text.
            boolean isShowStatusBar = json.optBoolean("isShowStatusBar", true);
            boolean isDarkStatusBarFont = json.optBoolean("isDarkFont", true);
            // ImmersionBar collects settings and applies them only at init(), so every option has
            // to be set before that call.
            com.gyf.barlibrary.ImmersionBar immersionBar = com.gyf.barlibrary.ImmersionBar.with(getActivity());


            //设置状态栏背景色
            if (isShowStatusBar) {
                // Visible bar: content is laid out below the status bar, which is painted in
                // colorCode.
                immersionBar.fitsSystemWindows(true).statusBarColor(colorCode);
            }else {
                // Hidden bar: the status bar becomes transparent and content is drawn underneath
                // it.
                immersionBar.transparentStatusBar().fitsSystemWindows(false);
            }
            //设置沉浸式
            immersionBar.statusBarDarkFont(isDarkStatusBarFont)//状态栏字体是否深色
                    .keyboardEnable(true)
                    .init();
        } catch (Exception e) {

        }
    }

    /**
     * Replies with appVersion, the version name that AppInfo reads for the current activity.
     */
    @HybridMethod
    public void getAppVersion(JsCallProto proto) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appVersion", AppInfo.getVersionName(getActivity()));
            getJsCallbackHandler().callbackOk(jsonObject, proto.getCallbackId());
        } catch (JSONException e) {
        }
    }

    /**
     * initAllPay is called on every request before getConfigValue is read. The value goes back
     * under payWXAppId.
     */
    @HybridMethod
    public void getWXPayAppId(JsCallProto proto) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            HybridThirdPayServie.initAllPay(activity);
            jsonObject.put("payWXAppId", AllPayHelper.getConfigValue());
            getJsCallbackHandler().callbackOk(jsonObject, proto.getCallbackId());
        } catch (JSONException e) {
        }
    }

    /**
     * Starts a payment for the order JSON that the page sends as its model. Without a stored
     * token, the user is routed to login and the page gets no reply. Otherwise the payment helper
     * is initialised, and HybirdPayLauncher gets the order and a callback. Success answers ok with
     * payResult 0 and a fixed message. Failure answers callbackFail with payResult -1 and the
     * failure text.
     */
    @HybridMethod
    public void arouseThirdPayModule(JsCallProto proto) {
        try {
            // Login is judged here by a non-empty token, while getTokenAndKey checks the whole
            // stored user info string.
            boolean isLogin = !TextUtils.isEmpty(RepositoryHolder.getInstance().getUserRepository().getToken());
            if (!isLogin) {
                Router.open(activity, "cytavel://cytavel.com/user/login");
                return;
            }
            String orderJson = proto.getModel();
            // The callback id is read now because the payment result arrives later, in the
            // anonymous callback.
            String callbackId = proto.getCallbackId();
            HybridThirdPayServie.initAllPay(activity);
            HybirdPayLauncher hybirdPayLauncher = new HybirdPayLauncher(activity);
            hybirdPayLauncher.setOrderJson(orderJson);
            hybirdPayLauncher.setCallback(new PaymentCallback() {
                @Override
                public void onSuccess() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("payResult", 0);
                        jsonObject.put("msg", "支付成功");
                        getJsCallbackHandler().callbackOk(jsonObject, callbackId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int i, String s) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("payResult", -1);
                        jsonObject.put("msg", s);
                        getJsCallbackHandler().callbackFail(jsonObject, s, callbackId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            // Runs last, after the order and the callback are set on the launcher.
            hybirdPayLauncher.queryPaymentInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 授权获取accessToken
     *
     * @param proto
     */
    @HybridMethod
    public void getAuthCode(JsCallProto proto) {
        // Only type 0 is handled. The model's secretId and the type go to
        // AccountService.startUrlForResult, and the page is answered ok either way. Success sends
        // result 0 with accessToken. Failure sends result 1001 when the error code is 1001 and
        // 1002 for any other code, plus msg; for example, error code 5 reports 1002. Other types,
        // or no registered AccountService, send no reply.
        JSONObject json;
        try {
            json = new JSONObject(proto.getModel());
            final int type = json.optInt("type");
            if (type == 0) {
                String secretId = json.optString("secretId");
                AccountService accountService = Router.getService(AccountService.class);
                if (accountService != null) {
                    accountService.startUrlForResult(getActivity(), secretId, type, new AuthCodeCallback() {
                        @Override
                        public void onSuccess(UserAuthCodeInfo uc) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("result", 0);
                                jsonObject.put("accessToken", uc.getAccessToken());
                                getJsCallbackHandler().callbackOk(jsonObject, proto.getCallbackId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("result", errorCode == 1001 ? 1001 : 1002);
                                jsonObject.put("msg", errorMsg);
                                getJsCallbackHandler().callbackOk(jsonObject, proto.getCallbackId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs the same account flow with an empty secret id and type 1, but replies with resultCode
     * and openId. On success, openId holds the value from getAccessToken(). On failure, openId is
     * empty and resultCode passes the failure code through unchanged. No reply is sent when
     * AccountService is not registered.
     */
    @HybridMethod
    public void fz_getAuthCode(final JsCallProto proto) {
        try {
            // Created once and filled inside the callback. Each path writes both keys before
            // replying.
            final JSONObject result = new JSONObject();
            AccountService accountService = Router.getService(AccountService.class);
            if (accountService != null) {
                accountService.startUrlForResult(getActivity(), "", 1, new AuthCodeCallback() {
                    @Override
                    public void onSuccess(UserAuthCodeInfo uc) {
                        try {
                            result.put("resultCode", 0);
                            result.put("openId", uc.getAccessToken());
                            getJsCallbackHandler().callbackOk(result, proto.getCallbackId());
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        try {
                            result.put("resultCode", i);
                            result.put("openId", "");
                            getJsCallbackHandler().callbackOk(result, proto.getCallbackId());
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens a non-empty url from the model through WebRequestBuilder. An empty or missing url is
     * ignored, and no reply is sent either way.
     */
    @HybridMethod
    public void fz_openUrl(JsCallProto proto) {
        JSONObject json = null;
        try {
            json = new JSONObject(proto.getModel());
            String url = json.optString("url");
            if (!TextUtils.isEmpty(url)) {
                WebRequestBuilder.create(getActivity()).setUrl(url).open();
            }
        } catch (Exception e) { }
    }

    /**
     * Reports isLogin from AccountService.isCertified(). When the service is not registered, no
     * reply is sent.
     */
    @HybridMethod
    public void fz_isLogin(JsCallProto proto) {
        JSONObject json = null;
        try {
            AccountService accountService = Router.getService(AccountService.class);
            if (accountService != null) {
                json = new JSONObject();
                json.put("isLogin",accountService.isCertified());
                getJsCallbackHandler().callbackOk( json, proto.getCallbackId());
            }
        } catch (Exception e) { }
    }

    /**
     * Replies with open set to true only when a context is available and notifications are enabled
     * for the app.
     */
    @HybridMethod
    public void isOpenNotification(JsCallProto proto){
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Activity and Application both extend ContextWrapper, so either one fits this
            // variable.
            ContextWrapper context = activity!=null?activity:Utils.getApp();
            json.put("open",context!=null&&NotificationManagerCompat.from(context).areNotificationsEnabled());
            getJsCallbackHandler().callbackOk( json, proto.getCallbackId());
        } catch (Exception e) { }
    }

    // The page's web view as the bridges call it; a plain WebView fails here into the caller's catch.
    private IWebView pageWebView() {
        return (IWebView) getWebView();
    }
}
