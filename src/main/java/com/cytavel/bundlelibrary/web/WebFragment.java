/*
 * Shows a web page in a fragment whose arguments carry the URL, a style, a title, texts for a
 * back-navigation dialog and a hybrid flag. Before anything else is set up, shouldOverrideUrl
 * hands app, dialer and other non-web schemes to other activities; if the launch URL is handed
 * off, setup stops and the host activity finishes. Otherwise a local login broadcast is registered
 * to reload the page, and a HybridManager is given this fragment under the name "AppFunctions".
 * Each finished page resets the top bar's right side and runs sharing setup again. Back navigation
 * walks web history first, then shows the dialog or finishes the activity.
 */
package com.cytavel.bundlelibrary.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.ButterKnife;

import com.dalbelio.hybrid.HybridManager;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.receiver.LoginOrOutReceiver;
import com.cytavel.bundlelibrary.business.view.TopBar;
import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro;
import com.cytavel.bundlelibrary.util.BundleUtils;
import com.cytavel.bundlelibrary.util.WebRequestBuilder;
import com.cytavel.bundlelibrary.web.callback.WebHostCallback;
import com.cytavel.bundlelibrary.web.share.ShareHelper;
import com.cytavel.publicbundle.logger.AppLogger;
import com.talrelia.cknetworking.util.JsonUtils;
import com.cytavel.router.Router;
import com.cytavel.ui.app.dialog.HMUIAlertDialogs;
import com.cytavel.ui.app.dialog.IDialogContentProvider;
import com.cytavel.user.service.services.account.AccountService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the login listener, the web host callback and the share callback at once; most share and
 * camera callbacks forward to shareHelper, which exists only after initViews has got past the
 * scheme check.
 */
public class WebFragment extends BaseWebFragment implements LoginOrOutReceiver.LoginStateListener, WebHostCallback, com.cytavel.bundlelibrary.web.share.ShareHelper.ShareCallback {
    private static final String TAG2 = "WebFragment";
    private static final String MIME_TYPE = "text/html";
    private static final String ENCODING = "utf-8";

    /**
     * STYLE_DEFAULT has no initializer, so it is 0; the styles are 0 default, 1 wallet, 2 plain, 3
     * close and 4 other, compared by value.
     */
    private int style = STYLE_DEFAULT;
    public static int STYLE_DEFAULT;
    public static int STYLE_WALLET = 1;
    public static int STYLE_PLAIN = 2;
    public static int STYLE_CLOSE = 3;
    public static int STYLE_OTHER = 4;
    /**
     * Request code for the record screen opened from the wallet right action; a RESULT_OK reply
     * reloads the page.
     */
    public static final int REQUEST_CODE_RECORD = 1841;
    private com.cytavel.bundlelibrary.web.share.ShareHelper shareHelper;
    /**
     * Static, so every instance shares one callback, and onDestroy of any instance clears it.
     */
    public static com.cytavel.bundlelibrary.web.InterceptCallback interceptCallback;
    /**
     * The four intercept texts come from arguments; the dialog is shown only when both
     * interceptTitle and interceptContent are non-empty.
     */
    private String interceptTitle = "";
    private String interceptContent = "";
    private String interceptCancelText = "";
    private String interceptContinueText = "";
    private HybridManager hybridManager;
    /**
     * True once the URL was handed to another app and the activity was asked to finish; onDestroy
     * reads it to decide on unregistering.
     */
    private boolean schemeHandled;
    /**
     * When true, checkWhiteScreenConfig also registers WebRequestBuilder.sharedObject with the
     * hybrid manager.
     */
    private boolean hybridBehavior;
    private LoginOrOutReceiver loginReceiver;
    /**
     * Schemes this instance has already launched through openExternalScheme; a repeat of the same
     * scheme is swallowed without starting anything.
     */
    private List<String> launchedSchemes = new ArrayList<>();

    public static WebFragment newInstance(Bundle data) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bl_activity_webview;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);
        initViews(rootView);
    }

    /**
     * The order matters: views are bound and arguments read before the scheme check, and the early
     * return skips hybrid, share and login setup, so those fields stay null for a handed-off URL.
     */
    protected void initViews(View rootView) {
        setUnbinder(ButterKnife.bind(rootView));
        topBar.setOnLeftClickListener(new TopBar.OnLeftClickListener() {
            @Override
            public void onAction() {
                navigateBack();
            }
        });
        String url = null;
        String title = null;
        Bundle data = getArguments();
        if (data != null) {
            url = data.getString("url");
            // A missing "style" key gives STYLE_DEFAULT.
            style = data.getInt("style", STYLE_DEFAULT);
            title = data.getString("title");
            interceptTitle = data.getString("key_interceptor_text");
            interceptContent = data.getString("key_interceptor_content_text");
            interceptCancelText = data.getString("key_interceptor_cancel_menu_text");
            interceptContinueText = data.getString("key_interceptor_continue_menu_text");
            hybridBehavior = data.getBoolean("hybridBehavior");
        }
        // Covers URLs that never reach the web view, such as a "tel:" link, which opens the dialer
        // and finishes the host.
        if (shouldOverrideUrl(url)) {
            schemeHandled = true;
            finishIfAttached();
            return;
        }
        // A non-empty title is applied only for default and plain styles; close style hides the
        // whole top bar instead, and wallet style clears the title later in setupTopBarActions.
        if (style == STYLE_DEFAULT || style == STYLE_PLAIN) {
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        } else if (style == STYLE_CLOSE) {
            setTopBarVisible(false);
        }
        checkWhiteScreenConfig();
        // The same helper is both the share worker and the page client listener, so page events
        // reach it directly.
        shareHelper = new com.cytavel.bundlelibrary.web.share.ShareHelperImpl(getContext(), this);
        setClientListener(shareHelper);
        updateLoadingState();
        // Account-style pages are opened through the account service instead of being loaded here.
        if (style == BundleUtils.STYLE_ACCOUNT) {
            reportEnter(url);
        }
    }

    /**
     * Creates the receiver once and reuses it; it must be paired with updateLabelPoint, which
     * onDestroy calls to unregister.
     */
    private void updateLoadingState() {
        if (loginReceiver == null) {
            loginReceiver = new LoginOrOutReceiver();
        }
        loginReceiver.setListener(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(loginReceiver, new IntentFilter("com.cytavel.login.action"));
    }

    @Override
    public void onLogin() {
        if (webView == null) {
            return;
        }
        // Web settings are applied again before the reload, unlike onLogout, which only reloads.
        configureWebSettings();
        webView.reload();
    }

    @Override
    public void onLogout() {
        // As in onLogin, a logout heard after the view was destroyed has no page to reload.
        if (webView == null) {
            return;
        }
        webView.reload();
    }

    /**
     * Unregisters and nulls the receiver, so a second call does nothing.
     */
    private void updateLabelPoint() {
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
    }

    public void reloadWithArguments(Bundle data) {
        if (data == null || getArguments() == null) {
            return;
        }
        getArguments().putAll(data);
        String url = getArgument("url");
        if (shouldOverrideUrl(url)) {
            schemeHandled = true;
            finishIfAttached();
            return;
        }
        // getInt without a default yields 0, i.e. STYLE_DEFAULT, when the merged arguments lack
        // "style".
        style = getArguments().getInt("style");
        if (style == BundleUtils.STYLE_ACCOUNT) {
            reportEnter(url);
        } else {
            if (data.containsKey("header")) {
                HashMap header = (HashMap) data.getSerializable("header");
                if (header != null && webView != null) {
                    webView.loadUrl(url, header);
                }
            } else {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Hands the URL, the web view and both clients to AccountService from the router; an empty URL
     * or no registered service makes this a no-op.
     */
    private void reportEnter(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AccountService service = Router.getService(AccountService.class);
        if (service != null) {
            service.openWebPage(getActivity(), url, launchImageVideoPick(), getWebViewClient(), getWebChromeClient(), null);
        }
    }

    @Override
    protected boolean shouldOverrideUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("cytavel://")) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                    // After leaving for the in-app scheme, the web view steps back one history
                    // entry if it has one.
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                    return true;
                } catch (Exception e) {
                    AppLogger.error(TAG2, "open scheme error!", e);
                    return false;
                }
            } else if (url.startsWith("tel:")) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
                return true;
            } else {
                if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("androidamap://")) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        AppLogger.error(TAG2, "open scheme error!", e);
                        // A failure to start still counts as handled, so the URL is not passed on
                        // to the web view.
                        return true;
                    }
                }
                return openExternalScheme(webView, url);
            }
        }
        return false;
    }

    /**
     * http and https give false. Any other scheme, or none, gives true even when nothing is
     * launched. Example: "page.html" parses with a null scheme, is not supported, and returns
     * true. For a supported scheme not yet launched, the result is true only if at least one
     * activity resolves the intent. Any exception gives false.
     */
    private boolean openExternalScheme(WebView view, String url) {
        boolean ret = false;
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (TextUtils.equals(scheme, "https") || TextUtils.equals(scheme, "http")) {
                return ret;
            }
            ret = true;
            // each supported external scheme is launched at most once
            if (SchemeSupport.isSupported(scheme)) {
                if (!launchedSchemes.contains(scheme)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    Context context = view.getContext();
                    PackageManager pm = context.getPackageManager();
                    List<ResolveInfo> resolvers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    // The scheme is recorded only when an activity exists, so an unresolved scheme
                    // can be tried again on a later URL.
                    ret = resolvers.size() > 0;
                    if (ret) {
                        launchedSchemes.add(scheme);
                        context.startActivity(intent);
                    }
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A new manager is created on each call; it is cleared in onDestroy and receives every
     * activity result.
     */
    private void checkWhiteScreenConfig() {
        hybridManager = new HybridManager();
        FragmentActivity activity = getActivity();
        // The second init runs only for hybrid launches and uses the shared
        // WebRequestBuilder.sharedObject. It is cleared right after so a later page does not pick it up
        // again.
        hybridManager.init(activity, this, webView, "AppFunctions");
        if (hybridBehavior) {
            hybridManager.init(activity, WebRequestBuilder.sharedObject, webView, "AppFunctions");
            WebRequestBuilder.sharedObject = null;
        }
    }

    /**
     * Runs after every finished page, so top bar and share state follow the current page.
     */
    @Override
    protected void onPageFinishedHook() {
        super.onPageFinishedHook();
        launchFilePick();
    }

    /**
     * Clears the right image, text and listener first, so setupTopBarActions and shareHelper.init
     * start from an empty right side. It returns early when the activity is unavailable.
     */
    public void launchFilePick() {
        if (isActivityUnavailable()) {
            return;
        }
        topBar.setRightImage(-1);
        topBar.setRightAction(null);
        topBar.setOnRightImgActionClickListener(null);
        sendPendingStatusToJs();
        setupTopBarActions(); //设置标题右边的动作
        shareHelper.init(); //初始化分享
    }

    /**
     * The "eventSharePro" argument stays in place, so its event is shared again after every page
     * finish.
     */
    private void sendPendingStatusToJs() {
        String eventShareJson = getArgument("eventSharePro");
        if (!TextUtils.isEmpty(eventShareJson)) {
            EventSharePro eventSharePro = JsonUtils.fromJson(eventShareJson, EventSharePro.class);
            shareEventWithChannel(eventSharePro);
        }
    }

    /**
     * Null when there are no arguments or the key is missing.
     */
    private String getArgument(String key) {
        Bundle data = getArguments();
        if (data == null) {
            return null;
        }
        return data.getString(key);
    }

    /**
     * Only wallet and plain styles change anything here. Wallet clears the title, shows the record
     * text as the right action, and opens the record screen for a result. For both styles the
     * close button appears only while the web view has history, and it finishes the activity.
     */
    private void setupTopBarActions() {
        if (style == STYLE_WALLET || style == STYLE_PLAIN) {
            if (style == STYLE_WALLET) {
                setTitle(null);
                isHiddenNavigationBar(getString(R.string.bl_wallet_detail_title));
                topBar.setOnRightActionClickListener(new TopBar.OnRightActionClickListener() {
                    @Override
                    public void onAction() {
                        Intent intent = new Intent();
                        // The target is named by class string, so it must exist in the app at
                        // runtime or starting it throws.
                        intent.setClassName(getContext(), "com.cytavel.userbundle.business.hellobi.HelloBiRecordActivity");
                        startActivityForResult(intent, REQUEST_CODE_RECORD);
                    }
                });
            }
            if (webView != null && webView.canGoBack()) {
                topBar.setLeftCloseVisible(true);
                topBar.setOnLeftCloseClickListener(new TopBar.OnLeftCloseClickListener() {
                    @Override
                    public void onClick() {
                        getActivity().finish();
                    }
                });
            } else {
                topBar.setLeftCloseVisible(false);
            }
        }
    }

    /**
     * Every result goes to the hybrid manager first; then a successful record result reloads the
     * page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hybridManager != null) {
            hybridManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CODE_RECORD && resultCode == Activity.RESULT_OK) {
            webView.reload();
        }
    }

    /**
     * The "channel" argument overrides the event's channel only when both are present; a null
     * event is still passed to shareEvent with the false flag.
     */
    private void shareEventWithChannel(EventSharePro eventPro) {
        Bundle args = getArguments();
        String c = null;
        if (args != null) {
            c = args.getString("channel");
        }
        if (!TextUtils.isEmpty(c) && eventPro != null) {
            eventPro.setChannel(c);
        }
        shareHelper.shareEvent(eventPro, false);
    }

    /**
     * The four share callbacks pass the payload unchanged to shareHelper.
     */
    @Override
    public void shareRide(RideSharePro pro) {
        shareHelper.shareRide(pro);
    }

    @Override
    public void shareEvent(EventSharePro pro) {
        shareHelper.shareEvent(pro);
    }

    @Override
    public void shareDirect(DirectSharePro pro) {
        shareHelper.shareDirect(pro);
    }

    @Override
    public void sharePreviewDirect(DirectSharePro pro) {
        shareHelper.sharePreviewDirect(pro);
    }

    /**
     * Sets the top bar's right action text to the given title; it does not hide anything.
     */
    @Override
    public void isHiddenNavigationBar(String title) {
        if (topBar != null) {
            topBar.setRightAction(title);
        }
    }

    /**
     * The wrapper tolerates a null callback, so a click then does nothing.
     */
    @Override
    public void setRightActionCallback(final ShareHelper.RightActionCallback callback) {
        topBar.setOnRightActionClickListener(new TopBar.OnRightActionClickListener() {
            @Override
            public void onAction() {
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
    }

    @Override
    public void launchImageCamera() {
        shareHelper.launchImageCamera();
    }

    @Override
    public void launchVideoCamera() {
        shareHelper.launchVideoCamera();
    }

    /**
     * Returns the fragment's web view; reportEnter passes it to the account service.
     */
    @Override
    public WebView launchImageVideoPick() {
        return webView;
    }

    /**
     * Routed to the same back handling as the top bar's left button.
     */
    @Override
    public void launchImageCameraAndPick() {
        navigateBack();
    }

    @Override
    public void setTitle2(String title) {
        setTitle(title);
    }

    public boolean goBackOrFinish() {
        return navigateBack();
    }

    /**
     * Returns true when it consumed the back action without leaving: a history step or the dialog.
     * Otherwise it finishes any attached activity and returns false. Example: interceptTitle "a"
     * with empty content shows no dialog and finishes. In the dialog, interceptContent is the
     * title and interceptTitle the message. Cancel (type 1) calls onExit and finishes only a
     * WebActivity host; continue (type 0) dismisses and calls onContinue.
     */
    private boolean navigateBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            if (!TextUtils.isEmpty(interceptTitle) && !TextUtils.isEmpty(interceptContent)) {
                HMUIAlertDialogs.PlainMessageDialogBuilder builder = new HMUIAlertDialogs.PlainMessageDialogBuilder(requireContext())
                        .setTitle(interceptContent)
                        .setMessage(interceptTitle);
                IDialogContentProvider.ContentConfig cancelButton = new IDialogContentProvider.ContentConfig();
                cancelButton.setText(interceptCancelText);
                cancelButton.setButtonType(1);
                cancelButton.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (interceptCallback != null) {
                            interceptCallback.onExit();
                        }
                        if (getActivity() instanceof WebActivity) {
                            getActivity().finish();
                        }
                    }
                });
                IDialogContentProvider.ContentConfig continueButton = new IDialogContentProvider.ContentConfig();
                continueButton.setText(interceptContinueText);
                continueButton.setButtonType(0);
                continueButton.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HMUIAlertDialogs.dismissDialog(v);
                        if (interceptCallback != null) {
                            interceptCallback.onContinue();
                        }
                    }
                });
                builder.addButton(cancelButton);
                builder.addButton(continueButton);
                builder.build().show();
                // onDialogShown fires right after show(), before either button is pressed.
                if (interceptCallback != null) {
                    interceptCallback.onDialogShown();
                }
                return true;
            } else if (getActivity() instanceof WebActivity) {
                getActivity().finish();
            } else {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
            return false;
        }
    }

    /**
     * Forwards the fragment lifecycle to the web view so page activity pauses and resumes with it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    /**
     * Clears the shared intercept callback, unregisters the login receiver and clears the hybrid
     * manager, then tears the web view down.
     */
    @Override
    public void onDestroy() {
        interceptCallback = null;
        // A handed-off launch URL leaves schemeHandled true and loginReceiver null, so this skips;
        // updateLabelPoint would also skip a null receiver.
        if (!schemeHandled || loginReceiver != null) {
            updateLabelPoint();
        }
        if (hybridManager != null) {
            hybridManager.clear();
        }
        try {
            // The web view is detached, stopped and has scripts disabled before destroy; any
            // exception is logged so super.onDestroy still runs.
            if (null != webView) {
                webView.removeAllViews();
                webLayout.removeView(webView);
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.setTag(null);
                webView.clearHistory();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            AppLogger.error(TAG2, "web activity destory error!", e);
        }
        super.onDestroy();
    }

    private void finishIfAttached() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Shows or hides the whole top bar, not a progress indicator.
     */
    @Override
    public void setProgressVisible(boolean visible) {
        setTopBarVisible(visible);
    }

    /**
     * Ignored when the chrome client is null.
     */
    @Override
    public void setLoadingVisible(boolean show) {
        if (webChromeClient != null) {
            webChromeClient.setLoadingVisible(show);
        }
    }

    /**
     * Hidden means GONE, so the action takes no space in the top bar.
     */
    @Override
    public void setRightActionVisible(boolean visible) {
        topBar.setRightActionVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
