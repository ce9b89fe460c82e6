/*
 * Collects options for opening a web page through chained setters and turns them into a Bundle
 * used as fragment arguments or activity extras. open and openWithCallback skip empty URLs,
 * optionally run a login step chosen by remote config, then try the Bifrost service, then Router,
 * and only when routing fails start WebActivity if the scheme is supported. openHttp is a separate
 * path to WebHttpActivity with no login step or Bifrost check. Builder fields belong to one
 * instance, but sharedObject and the callback stored on WebFragment are static and outlive the
 * builder.
 */
package com.cytavel.bundlelibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.cytavel.bifrost.services.ActivityResultCallback;
import com.cytavel.bifrost.services.BiFrostServiceManager;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.web.BaseWebFragment;
import com.cytavel.bundlelibrary.web.InterceptCallback;
import com.cytavel.bundlelibrary.web.WebActivity;
import com.cytavel.bundlelibrary.web.WebFragment;
import com.cytavel.bundlelibrary.web.WebHttpActivity;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.router.RouteRequest;
import com.cytavel.router.Router;
import com.cytavel.router.SchemeRouter;
import com.cytavel.router.callback.RouteCallback;
import com.cytavel.vehicle.ui.loading.HMLoadingLayout;

import java.util.HashMap;

public class WebRequestBuilder {

    /**
     * Values passed to setStyle and written under the "style" key; the constructor applies only
     * STYLE_DEFAULT.
     */
    public static int STYLE_DEFAULT = 0;
    public static int STYLE_PRIMARY = 1;
    public static int STYLE_SECONDARY = 2;
    public static int STYLE_THIRD = 3;
    public static int STYLE_FOURTH = 4;
    /**
     * The flags used when nothing else is set; openHttp compares against this value to decide
     * whether to set flags on its intent at all.
     */
    private static final int DEFAULT_LAUNCH_FLAGS = 603979776;
    private int style;
    private String title;
    private String url;
    private String eventShare;
    private String channel;
    private Context context;
    private int launchFlags;
    /**
     * Static, so an object set through withSharedObject is visible to every builder and stays
     * until replaced.
     */
    public static Object sharedObject;
    /**
     * Becomes true only through withSharedObject with a non-null object, and is written under
     * KEY_HYBRID_BEHAVIOR.
     */
    private boolean useHybridBehavior;
    private boolean showProgressView;
    private boolean showTopbar;
    private String loadingUrl;
    private int loadingResource;
    /**
     * Shared by setLoadingUrl and setLoadingResource, so whichever runs later decides the type;
     * null until one of them runs.
     */
    private HMLoadingLayout.Type loadingType;
    private int statusBarColor;
    private boolean statusBarDarkFont;
    private String interceptorText;
    private String interceptorContentText;
    private String interceptorCancelText;
    private String interceptorContinueText;
    /**
     * Serialized under "header" only when it holds at least one entry.
     */
    private HashMap<String, String> headers;
    /**
     * Keys under which buildArguments stores the options in the Bundle.
     */
    public static final String KEY_HYBRID_BEHAVIOR = "hybridBehavior";
    public static final String KEY_STATUS_BAR_COLOR = "statusBarColor";
    public static final String KEY_STATUS_BAR_DARK_FONT = "statusBarDarkFont";
    public static final String KEY_SHOW_TOPBAR = "showTopbar";
    public static final String KEY_INTERCEPTOR_TEXT = "key_interceptor_text";
    public static final String KEY_INTERCEPTOR_CONTENT_TEXT = "key_interceptor_content_text";
    public static final String KEY_INTERCEPTOR_CANCEL_MENU_TEXT = "key_interceptor_cancel_menu_text";
    public static final String KEY_INTERCEPTOR_CONTINUE_MENU_TEXT = "key_interceptor_continue_menu_text";
    public static final String KEY_NEED_LOADING_URL = "KEY_NEED_LOADING_URL";
    public static final String KEY_NEED_LOADING_RESOURCE = "KEY_NEED_LOADING_RESOURCE";
    public static final String KEY_NEED_LOADING_TYPE = "KEY_NEED_LOADING_TYPE";
    public static final String KEY_LAUNCH_FLAGS="KEY_LAUNCH_FLAGS";

    /**
     * Defaults: top bar and progress view shown, empty loading and interceptor strings, loading
     * resource 0, the gray status bar color resource with a non-dark font, DEFAULT_LAUNCH_FLAGS
     * and STYLE_DEFAULT.
     */
    private WebRequestBuilder(Context context) {
        this.launchFlags = 603979776;
        this.showProgressView = true;
        this.showTopbar = true;
        this.loadingUrl = "";
        this.loadingResource = 0;
        this.loadingType = null;
        this.statusBarColor = R.color.default_gray_status_bar_color;
        this.statusBarDarkFont = false;
        this.interceptorText = "";
        this.interceptorContentText = "";
        this.interceptorCancelText = "";
        this.interceptorContinueText = "";
        this.headers = new HashMap();
        this.style = STYLE_DEFAULT;
        this.context = context;
    }

    public static WebRequestBuilder create(Context context) {
        return new WebRequestBuilder(context);
    }

    /**
     * A null object is ignored, leaving both the static object and useHybridBehavior as they were.
     */
    @Deprecated
    public WebRequestBuilder withSharedObject(Object object) {
        if (object != null) {
            WebRequestBuilder.sharedObject = object;
            this.useHybridBehavior = true;
        }

        return this;
    }

    public WebRequestBuilder setUrl(String url) {
        // Null and "" are stored unchanged; anything else is trimmed, so " abc " becomes "abc",
        // and a URL of only spaces becomes "", which later makes open return without doing
        // anything.
        this.url = TextUtils.isEmpty(url) ? url : url.trim();
        return this;
    }

    /**
     * @deprecated 不推荐使用
     */
    @Deprecated
    public WebRequestBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    public WebRequestBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * @deprecated 不该使用
     */
    @Deprecated
    public WebRequestBuilder setSingleTop() {
        // Replaces any flags set earlier, including those from setLaunchFlags; whichever of the
        // two is called last wins.
        this.launchFlags = 805306368;
        return this;
    }

    /**
     * @deprecated 不该使用
     */
    @Deprecated
    public WebRequestBuilder setLaunchFlags(int launchFlags) {
        // Passing -1 makes toIntent leave the intent's flags unset.
        this.launchFlags = launchFlags;
        return this;
    }

    /**
     * @deprecated 新标准已经没有这个设计
     */
    @Deprecated
    public WebRequestBuilder setEventShare(String eventShare) {
        this.eventShare = eventShare;
        return this;
    }

    /**
     * @deprecated 新标准已经没有这个设计
     */
    @Deprecated
    public WebRequestBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public WebRequestBuilder setShowTopbar(boolean showTopbar) {
        this.showTopbar = showTopbar;
        return this;
    }

    public WebRequestBuilder setShowProgressView(boolean showProgressView) {
        this.showProgressView = showProgressView;
        return this;
    }

    /**
     * Both values go into the Bundle as given; the constructor default for the color is a color
     * resource id.
     */
    public WebRequestBuilder setStatusBarColor(int statusBarColor,boolean statusBarDarkFont){
        this.statusBarColor=statusBarColor;
        this.statusBarDarkFont=statusBarDarkFont;
        return this;
    }

    /**
     * All four texts default to empty strings and are stored as given, null included.
     */
    @Deprecated
    public WebRequestBuilder setInterceptor(String interceptorText, String interceptorContentText, String cancelMenuText, String continueMenuText) {
        this.interceptorCancelText = cancelMenuText;
        this.interceptorContentText = interceptorContentText;
        this.interceptorContinueText = continueMenuText;
        this.interceptorText = interceptorText;
        return this;
    }

    /**
     * The callback is held statically by WebFragment, not by this builder, so it stays after this
     * builder is gone.
     */
    @Deprecated
    public WebRequestBuilder setWebEventCallback(InterceptCallback interceptCallback) {
        WebFragment.interceptCallback = interceptCallback;
        return this;
    }


    /**
     * A later put with the same key overwrites the earlier value; all calls feed one map.
     */
    public WebRequestBuilder putHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * A null map throws NullPointerException from HashMap.putAll; duplicate keys take the passed
     * values.
     */
    public WebRequestBuilder putHeaders(HashMap<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    /**
     * The passed type overwrites any type set by setLoadingResource.
     */
    public WebRequestBuilder setLoadingUrl(String url, HMLoadingLayout.Type type) {
        this.loadingUrl = url;
        this.loadingType = type;
        return this;
    }

    public WebRequestBuilder setLoadingResource(int resource, HMLoadingLayout.Type type) {
        this.loadingResource = resource;
        this.loadingType = type;
        return this;
    }

    @Deprecated
    public WebFragment toWebFragment() {
        WebFragment webFragment = new WebFragment();
        webFragment.setArguments(buildArguments());
        return webFragment;
    }

    /**
     * Loads the fragment class by name through reflection; if the class is absent, has no public
     * no-arg constructor or isn't a WebFragment, the exception is printed and null is returned, so
     * callers must check for null.
     */
    @Deprecated
    public WebFragment toOfflineWebFragment() {
        WebFragment webFragment = null;

        try {
            webFragment = (WebFragment)Class.forName("com.cytavel.h5offline.OfflineWebFragment").getConstructor().newInstance();
            webFragment.setArguments(buildArguments());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return webFragment;
    }

    @Deprecated
    public Fragment toBaseWebFragment() {
        BaseWebFragment webFragment = new BaseWebFragment();
        webFragment.setArguments(buildArguments());
        return webFragment;
    }

    /**
     * Builds a fresh Bundle on every call, so repeated calls give independent copies reflecting
     * the builder's state at that moment.
     */
    private Bundle buildArguments() {
        Bundle bundle = new Bundle();
        // The URL is passed through SchemeRouter.forceHttps before being stored.
        bundle.putString("url", SchemeRouter.INSTANCE.forceHttps(url));
        bundle.putBoolean(KEY_HYBRID_BEHAVIOR, this.useHybridBehavior);
        bundle.putBoolean("showProgressView", this.showProgressView);
        bundle.putBoolean(KEY_SHOW_TOPBAR, this.showTopbar);
        bundle.putInt(KEY_STATUS_BAR_COLOR, this.statusBarColor);
        bundle.putBoolean(KEY_STATUS_BAR_DARK_FONT, this.statusBarDarkFont);
        bundle.putString(KEY_INTERCEPTOR_TEXT, this.interceptorText);
        bundle.putString(KEY_INTERCEPTOR_CANCEL_MENU_TEXT, this.interceptorCancelText);
        bundle.putString(KEY_INTERCEPTOR_CONTENT_TEXT, this.interceptorContentText);
        bundle.putString(KEY_INTERCEPTOR_CONTINUE_MENU_TEXT, this.interceptorContinueText);
        bundle.putString(KEY_NEED_LOADING_URL, this.loadingUrl);
        bundle.putInt(KEY_NEED_LOADING_RESOURCE, this.loadingResource);
        bundle.putSerializable(KEY_NEED_LOADING_TYPE, this.loadingType);
        bundle.putInt(KEY_LAUNCH_FLAGS, this.launchFlags);
        // title and eventShare are added only when non-empty, so an empty title leaves the key
        // absent rather than storing "".
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }

        if (!TextUtils.isEmpty(eventShare)) {
            bundle.putString("eventSharePro", eventShare);
        }

        if (headers != null && !headers.isEmpty()) {
            bundle.putSerializable("header", headers);
        }

        bundle.putInt("style", style);
        // channel is always written, as null when setChannel was never called.
        bundle.putString("channel", channel);
        return bundle;
    }

    /**
     * Same as openWithCallback with request code 0 and no callback, so the WebActivity fallback
     * always uses plain startActivity.
     */
    public void open() {
        openWithCallback(0, null, null);
    }

    public void openWithCallback(final int requestCode, final ActivityResultCallback callback, Bundle bundle) {
        // A null or empty URL returns silently before config lookup, tracking or routing.
        if (TextUtils.isEmpty(this.url)) {
            return;
        }
        // 按配置决定是否先经过登录处理再打开
        boolean loginAb = Boolean.TRUE.equals(ConfigCenterManager.requireInstance().getModuleConfig("Platform")
                .getBoolean("url_login_ab", true));
        // The click is tracked on both branches, together with whether the login step will run.
        PlatformLoginHelper.trackUrlClick(this.url, loginAb);
        if (loginAb) {
            // The callback calls openRouted without looking at its argument, so once runWithLogin
            // invokes it the page opens whatever the login outcome.
            PlatformLoginHelper.runWithLogin(this.url, this.context, (logged) -> {
                openRouted(requestCode, callback, bundle);
                return null;
            });
        } else {
            openRouted(requestCode, callback, bundle);
        }
    }


    /**
     * Bifrost 优先，其次 Uri 路由，路由失败时按支持的 scheme 回退到 WebActivity 打开
     */
    private void openRouted(int requestCode, ActivityResultCallback callback, Bundle bundle) {
        // The caller's bundle is merged after the built arguments, so a caller key such as "title"
        // overrides the builder's value.
        Bundle arguments = buildArguments();
        if (bundle != null) {
            arguments.putAll(bundle);
        }
        // A true result means Bifrost handled the URL and nothing else runs.
        if (BiFrostServiceManager.getBiFrostService().isBifrostUrl(this.context, this.url, requestCode, callback, arguments)) {
            return;
        }

        // A successful route needs no further work; only failure triggers the WebActivity
        // fallback.
        Router.uriRequest(this.context, this.url)
                .setCallback(new RouteCallback() {
                    @Override
                    public void onSuccess(RouteRequest request) {
                    }

                    @Override
                    public void onFailure(RouteRequest request, int code) {
                        // Any exception in the fallback, such as from starting the activity, is
                        // printed and swallowed.
                        try {
                            Uri uri = Uri.parse(url);
                            if (SchemeRouter.INSTANCE.isSupportedScheme(uri.getScheme())) {
                                // toIntent builds its own arguments, so the fallback intent lacks
                                // the extra bundle merged above.
                                Intent intent = toIntent();
                                // Result delivery needs all three: a non-zero request code, a
                                // callback and an Activity context; otherwise plain startActivity
                                // is used, as with open().
                                if (requestCode != 0 && callback != null && context instanceof Activity) {
                                    ((Activity) context).startActivityForResult(intent, requestCode);
                                } else {
                                    context.startActivity(intent);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
    }

    @Deprecated
    public Intent toIntent() {
        Intent intent = new Intent();
        intent.setClass(this.context, WebActivity.class);
        // -1 leaves the intent's flags untouched; any other value, the default included, is set.
        if (this.launchFlags != -1) {
            intent.setFlags(this.launchFlags);
        }

        intent.putExtras(buildArguments());
        return intent;
    }

    /**
     * Skips the login step and Bifrost check that open uses; on route failure it starts
     * WebHttpActivity, setting flags only when they differ from DEFAULT_LAUNCH_FLAGS.
     */
    @Deprecated
    public void openHttp() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this.context, WebHttpActivity.class);
        if (this.launchFlags != DEFAULT_LAUNCH_FLAGS) {
            intent.setFlags(this.launchFlags);
        }

        Router.uriRequest(context, url)
                .setCallback(new RouteCallback() {
                    @Override
                    public void onSuccess(RouteRequest request) {
                    }

                    @Override
                    public void onFailure(RouteRequest request, int code) {
                        try {
                            Uri uri = Uri.parse(url);
                            if (SchemeRouter.INSTANCE.isSupportedScheme(uri.getScheme())) {
                                Intent intent = new Intent();
                                intent.setClass(context, WebHttpActivity.class);
                                if (launchFlags != DEFAULT_LAUNCH_FLAGS) {
                                    intent.setFlags(launchFlags);
                                }

                                // Arguments are built inside the callback, so they reflect the
                                // builder's state at the time routing fails.
                                intent.putExtras(buildArguments());
                                context.startActivity(intent);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
    }
}
