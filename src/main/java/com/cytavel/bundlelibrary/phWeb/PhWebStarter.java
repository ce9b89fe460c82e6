/*
 * Collects options for opening a URL in the H5 container page, then opens it. Chained setters fill
 * instance fields. launch checks a config-center flag and either calls startWithOffline straight
 * away or calls it after PlatformLoginHelper's login step. startWithOffline first offers the URL
 * to BiFrost, then copies the switches of a matching per-page entry, stored as JSON in
 * SharedPreferences, into the fields, and then asks Router to handle the URL. Only when the router
 * reports failure does buildIntent turn the fields into extras for PhAgencyActivity, so every
 * setter must run before start or launch.
 */
package com.cytavel.bundlelibrary.phWeb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.ColorRes;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.cytavel.bifrost.services.ActivityResultCallback;
import com.cytavel.bifrost.services.BiFrostServiceManager;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.phWeb.model.PageConfig;
import com.cytavel.bundlelibrary.util.PlatformLoginHelper;
import com.cytavel.bundlelibrary.web.InterceptCallback;
import com.cytavel.bundlelibrary.web.WebFragment;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.router.RouteRequest;
import com.cytavel.router.Router;
import com.cytavel.router.SchemeRouter;
import com.cytavel.router.callback.RouteCallback;
import com.cytavel.vehicle.ui.loading.HMLoadingLayout;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 打开 H5 容器页的构建器
 */
public class PhWebStarter {
    public static final String DEFAULT_URL ="";
    public static final String DEFAULT_HEADER = "";
    public static final String DEFAULT_PARAM = "";

    private static final String KEY_PAGE_CONFIGS="list_page_configs";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SHOW_TOPBAR = "showTopbar";
    public static final String KEY_SHOW_PROGRESS_VIEW = "showProgressView";
    public static final String KEY_NEED_LOADING_URL ="KEY_NEED_LOADING_URL";// 开始加载时显示的图片
    public static final String KEY_NEED_LOADING_RESOURCE ="KEY_NEED_LOADING_RESOURCE";
    public static final String KEY_NEED_LOADING_TYPE="KEY_NEED_LOADING_TYPE";
    public static final String KEY_USE_OFF_LINE = "KEY_USE_OFF_LINE";// 使用离线包开关
    public static final String KEY_CONTAINER_REUSE_OPEN = "KEY_CONTAINER_REUSE_OPEN";// 容器复用开关
    public static final String KEY_RESOURCE_OPTIMIZE_OPEN = "KEY_RESOURCE_OPTIMIZE_OPEN";// 初始化优化开关
    public static final String KEY_PRE_REQUEST_CONFIG = "KEY_PRE_REQUEST_CONFIG";// 预请求配置
    private static final String LOG_TAG = "PhWebStarter";
    private static final String EMPTY_PREFIX = "";
    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing PhAgencyActivity to the top of its task instead
     * of stacking a new one. setNewTask replaces this value rather than adding to it, so CLEAR_TOP
     * is dropped there.
     */
    private static final int DEFAULT_FLAGS = (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    private Context context;
    private final String url;
    private String title;
    /**
     * A value of -1 makes buildIntent leave the Intent's flags unset.
     */
    private int flags = DEFAULT_FLAGS;
    private boolean showTopbar = true;
    private boolean showProgressView = true;
    private String loadingUrl = "";
    private int loadingResource = 0;
    /**
     * Stays null unless a loading setter that takes a type is called; buildBundle then stores a
     * null serializable under KEY_NEED_LOADING_TYPE.
     */
    private HMLoadingLayout.Type loadingType=null;
    private int statusBarColor = R.color.default_gray_status_bar_color;
    private boolean statusBarDarkFont = false;
    /**
     * When a stored page entry matches the URL, employConfig overwrites this field and the next
     * three, so a value from setUseOfflinePkg can be replaced.
     */
    private boolean useOfflinePkg=false;
    private boolean resourceOptimize=false;
    private boolean containerReuse=false;
    private String preRequestConfig="";
    private HashMap<String,String> headers = new HashMap<>();
    /**
     * Loaded from SharedPreferences on the first startWithOffline of this instance and reused
     * after that; if parsing yields null, the next call reads it again.
     */
    private List<PageConfig> pageConfigs=null;
    private PhWebStarter(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public static PhWebStarter create(Context context, String url) {
        return new PhWebStarter(context, url);
    }

    public PhWebStarter setTitle(String title) {
        this.title = title;
        return this;
    }

    public PhWebStarter setNewTask() {
        this.flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        return this;
    }

    public PhWebStarter setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public PhWebStarter setShowTopbar(boolean showTopbar) {
        this.showTopbar = showTopbar;
        return this;
    }

    public PhWebStarter setShowProgressView(boolean showProgressView) {
        this.showProgressView = showProgressView;
        return this;
    }

    public PhWebStarter setStatusBar(@ColorRes int statusBarColorId, boolean statusBarDarkFont) {
        this.statusBarColor = statusBarColorId;
        this.statusBarDarkFont = statusBarDarkFont;
        return this;
    }

    /**
     * Writes a static field on WebFragment, so the callback is shared by every starter and
     * fragment rather than held by this builder.
     */
    public PhWebStarter setWebCallback(InterceptCallback callback) {
        WebFragment.interceptCallback = callback;
        return this;
    }

    public PhWebStarter addHeader(String key, String value) {

        // A key already present gets its value replaced.
        headers.put(key, value);
        return this;
    }


    public PhWebStarter addHeaders(HashMap<String, String> headers) {

        // Copies the entries into this builder's map; when keys repeat, the values passed here
        // win.
        this.headers.putAll(headers);
        return this;
    }

    public PhWebStarter setLoadingUrl(String loadingUrl) {
        this.loadingUrl = loadingUrl;
        return this;
    }
    public PhWebStarter setLoadingUrlAndType(String loadingUrl, HMLoadingLayout.Type type) {
        this.loadingUrl = loadingUrl;
        this.loadingType = type;
        return this;
    }
    public PhWebStarter setLoadingResourceAndType(int loadingResource, HMLoadingLayout.Type type) {
        this.loadingResource = loadingResource;
        this.loadingType = type;
        return this;
    }
    public PhWebStarter setUseOfflinePkg(boolean useOfflinePkg) {
        this.useOfflinePkg = useOfflinePkg;
        return this;
    }

    /**
     * Turns the current field values into the container's extras. The URL goes through forceHttps
     * first. Title and header are left out when empty, so those keys are absent rather than
     * holding empty values.
     */
    private Bundle buildBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("url", (SchemeRouter.INSTANCE.forceHttps(this.url)));
        bundle.putBoolean(KEY_SHOW_PROGRESS_VIEW, this.showProgressView);
        bundle.putBoolean(KEY_SHOW_TOPBAR, this.showTopbar);
        bundle.putInt("statusBarColor", this.statusBarColor);
        bundle.putBoolean("statusBarDarkFont", this.statusBarDarkFont);
        bundle.putString(KEY_NEED_LOADING_URL,loadingUrl);
        bundle.putInt(KEY_NEED_LOADING_RESOURCE,loadingResource);
        bundle.putSerializable(KEY_NEED_LOADING_TYPE,loadingType);
        bundle.putBoolean(KEY_USE_OFF_LINE,useOfflinePkg);
        bundle.putBoolean(KEY_CONTAINER_REUSE_OPEN,containerReuse);
        bundle.putBoolean(KEY_RESOURCE_OPTIMIZE_OPEN,resourceOptimize);
        bundle.putString(KEY_PRE_REQUEST_CONFIG,preRequestConfig);
        if (!TextUtils.isEmpty(title)) {
            bundle.putString(KEY_TITLE, title);
        }

        if (headers != null && !headers.isEmpty()) {
            bundle.putSerializable("header", headers);
        }
        return bundle;
    }


    /**
     * Same as launch with request code 0 and no callback, so the page is opened with startActivity
     * and no result comes back.
     */
    public void start() {
        launch(0, null, null);
    }


    public void launch(final int requestCode, final ActivityResultCallback callback, Bundle bundle) {
        // A null or empty URL ends the call without tracking, login or navigation.
        if (TextUtils.isEmpty(url)) return;
        // Boolean.TRUE.equals counts a null result as false instead of failing on unboxing; TRUE
        // is the fallback passed to getBoolean.
        boolean loginEnabled = Boolean.TRUE.equals(ConfigCenterManager.requireInstance().getModuleConfig("Platform").getBoolean("url_login_ab", Boolean.TRUE));
        Boolean abBoolean = Boolean.valueOf(loginEnabled);
        // The click is tracked with the flag value before branching, so it is recorded on both
        // paths.
        PlatformLoginHelper.trackUrlClick(url, abBoolean);
        if (!loginEnabled) {
            startWithOffline(requestCode, callback,bundle);
            return;
        }

        // After the login step the callback runs startWithOffline with the same request code,
        // callback and bundle; the String it receives is not used.
        PlatformLoginHelper.runWithLogin(url, context, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String it) {
                startWithOffline(requestCode, callback, bundle);
                return null;
            }
        });
    }
    private void startWithOffline(final int requestCode, final ActivityResultCallback callback, Bundle bundle){
        final Bundle combined = this.buildBundle();
        // Entries in the caller's bundle overwrite keys of the same name from buildBundle.
        if (bundle != null) combined.putAll(bundle);
        // When BiFrost claims the URL, it opens the page itself with the combined bundle and
        // nothing below runs.
        if (BiFrostServiceManager.getBiFrostService().isBifrostUrl(this.context, url, requestCode, callback, combined)) {
            return;
        }
        AppLogger.info("H5Offline", "PhWebStart.start() url=" + url);

        try {
            if (context != null) {
                if(pageConfigs==null){
                    // Mode 0 is Context.MODE_PRIVATE; the file name comes from EMPTY_PREFIX.
                    SharedPreferences sPreferences = context.getSharedPreferences(EMPTY_PREFIX, 0);
                    String strData = sPreferences.getString(KEY_PAGE_CONFIGS, EMPTY_PREFIX);
                    pageConfigs=(List<PageConfig>) GsonUtils.fromJson(strData, new TypeToken<List<PageConfig>>(){}.getType());
                }
                if(pageConfigs!=null){
                    for (PageConfig pageConfig:pageConfigs){
                        if(url.contains(pageConfig.getPageUrl())&& url.split("\\?")[0].equals(pageConfig.getPageUrl().split("\\?")[0])){
                            this.employConfig(pageConfig);
                            break;
                        }
                    }
                }else {
                    AppLogger.error("H5Offline", "pageConfigs is null");
                }

            }
        } catch (Exception ex) {
            // A failure while reading, parsing or matching is only logged, and routing goes ahead
            // with the fields as they were.
            AppLogger.warn("H5Offline", EMPTY_PREFIX, ex);
        }

        // Router gets the URL first. onSuccess does nothing more, so a handled route opens no
        // container page.
        Router.uriRequest(context, url).setCallback(new RouteCallback() {
            @Override
            public void onSuccess(RouteRequest request) {


            }

            // 路由未处理时，使用容器页打开
            @Override
            public void onFailure(RouteRequest request, int code) {
                try {
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme();
                    // Schemes that SchemeRouter does not support end here silently, with no page
                    // opened.
                    if (SchemeRouter.INSTANCE.isSupportedScheme(scheme)) {
                        Intent intent = buildIntent();
                        // A result is requested only when the code is non-zero, a callback is
                        // given and the context is an Activity. The callback object itself is not
                        // passed on here, so the result arrives through the Activity's
                        // onActivityResult.
                        if (requestCode != 0 && callback != null && context instanceof Activity)
                            ((Activity) context).startActivityForResult(intent, requestCode);
                        else
                            context.startActivity(intent);
                    }
                } catch (Exception e) {
                    // Failures to parse or start are printed and not passed to the caller.
                    e.printStackTrace();
                }
            }
        }).start();
    }
    // 根据配置表设置配置
    private void employConfig(PageConfig pageConfig){
        // Sets every field unconditionally, so an entry without a loading resource replaces
        // loadingUrl with null. The request list is turned back into a JSON string, which
        // buildBundle sends under KEY_PRE_REQUEST_CONFIG.
        AppLogger.info(EMPTY_PREFIX, "employConfig"+GsonUtils.toJson(pageConfig));
        this.useOfflinePkg=pageConfig.isOfflinePkgOpen();
        this.resourceOptimize=pageConfig.isResourceOptimizeOpen();
        this.containerReuse=pageConfig.isContainerReuseOpen();
        this.loadingUrl=pageConfig.getPageLoadingResource();
        this.preRequestConfig=GsonUtils.toJson(pageConfig.getPageRequestList());
    }

    /**
     * Public and usable without launch, but a caller doing that skips the login, BiFrost,
     * page-config and router steps.
     */
    public Intent buildIntent() {
        Intent intent = new Intent();
        intent.setClass(context, PhAgencyActivity.class);
        if (flags != -1) {
            intent.setFlags(flags);
        }
        intent.putExtras(buildBundle());
        return intent;
    }
}
