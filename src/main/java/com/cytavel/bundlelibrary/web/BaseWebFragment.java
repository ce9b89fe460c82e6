/*
 * Hosts a WebView in a fragment: initView reads the URL and display options from the fragment
 * arguments, builds the WebView and its clients, applies the settings and then loads the page.
 * Page events flow from BusinessWebViewClient into innerClientListener, which switches between the
 * loading overlay, the error view and the web view, sends analytics events, and then forwards each
 * event to an optional external listener. File chooser requests from ProgressChromeClient store
 * the WebView's value callbacks, launch a system media intent, and are answered in
 * onActivityResult. A delayed blank-screen check samples the drawn layout, stores
 * whiteScreenStatus and reports it, sometimes with an uploaded screenshot. It then answers any
 * JavaScript caller that asked for the status before the check finished. initView must run before
 * anything that touches webView or the bound views.
 */
package com.cytavel.bundlelibrary.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.StringUtils;
import com.dalbelio.hybrid.JsonUtil;
import com.dalbelio.hybrid.control.HybridCode;
import com.dalbelio.hybrid.entity.HyCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.fragments.BaseFragment;
import com.cytavel.bundlelibrary.business.view.DebouncedClickListener;
import com.cytavel.bundlelibrary.business.view.TopBar;
import com.cytavel.bundlelibrary.imgupload.model.ImageUploadService;
import com.cytavel.bundlelibrary.imgupload.model.api.FileUploadRequest;
import com.cytavel.bundlelibrary.imgupload.model.entity.FileUploadResult;
import com.cytavel.bundlelibrary.util.AppInfo;
import com.cytavel.bundlelibrary.util.SystemMediaUtils;
import com.cytavel.bundlelibrary.web.client.BusinessWebViewClient;
import com.cytavel.bundlelibrary.web.client.ProgressChromeClient;
import com.cytavel.bundlelibrary.web.hybrid.model.PageConfig;
import com.cytavel.bundlelibrary.web.image.BitmapUtilsKt;
import com.cytavel.bundlelibrary.web.service.ServiceLocator;
import com.cytavel.configcenterclient.ConfigCenterManager;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.UbtEvent;
import com.cytavel.networking.http.core.HiResponse;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.util.DensityUtils;
import com.cytavel.vehicle.ui.loading.HMLoadingLayout;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.json.JSONObject;

/**
 * Subclasses customize the page through createWebView, createWebViewClient, shouldOverrideUrl,
 * onUrlChanged and onPageFinishedHook; the base versions create plain instances or do nothing.
 */
public class BaseWebFragment extends BaseFragment {

  private static final String TAG = "BaseWebFragment";
  protected static final String KEY_URL = "url";
  protected static final String KEY_TITLE = "title";
  protected static final String KEY_LOAD_START_TIME = "load_start_time";
  private static final String KEY_SHOW_TOPBAR = "showTopbar";
  private static final String KEY_SHOW_PROGRESS_VIEW = "showProgressView";
  private static final String KEY_NEED_DEFAULT_ERROR_PAGE = "KEY_NEED_DEFAULT_ERROR_PAGE";
  /**
   * These keys are public so callers can build the argument Bundle; initView reads each of them
   * when the view is created.
   */
  public static final String KEY_NEED_LOADING_URL = "KEY_NEED_LOADING_URL";
  public static final String KEY_NEED_LOADING_RESOURCE = "KEY_NEED_LOADING_RESOURCE";
  public static final String KEY_NEED_LOADING_TYPE = "KEY_NEED_LOADING_TYPE";
  public static final String KEY_OFFLINE_STATUS = "KEY_OFFLINE_STATUS";
  public static final String KEY_DISABLE_FONT_SCALE = "KEY_DISABLE_FONT_SCALE";

  /**
   * Request codes for startActivityForResult; onActivityResult ignores every other code. Both pick
   * modes share REQUEST_CODE_CHOOSE_FILE, and the two camera codes let handleUploadResult choose
   * which prepared output uri to return.
   */
  private static final int REQUEST_CODE_CHOOSE_FILE = 10000;
  private static final int REQUEST_CODE_IMAGE_CAMERA = 10001;
  private static final int REQUEST_CODE_VIDEO_CAMERA = 10002;

  @BindView(R.id.rl_bar)
  FrameLayout rlBar;
  @BindView(R.id.top_bar)
  TopBar topBar;
  @BindView(R.id.progress_View)
  View progressView;
  /**
   * Not bound by ButterKnife: it is created in initView through createWebView, added to webLayout,
   * and set to null by releaseWebView, so later uses check it for null.
   */
  WebView webView;
  @BindView(R.id.web_layout)
  RelativeLayout webLayout;
  @BindView(R.id.loadingContainer)
  FrameLayout loadingContainer;
  @BindView(5950)
  LinearLayout errorLltView;
  @BindView(R.id.labelPoint)
  View labelPointView;
  @BindView(R.id.tv_do_refresh)
  TextView tvErrorRefresh;
  @BindView(R.id.loadingLayout)
  HMLoadingLayout loadingLayout;

  protected ProgressChromeClient webChromeClient;

  /**
   * Each chooser request answers one of these and then clears it, so the WebView is not left
   * waiting; when both are set, uploadFilesCallback takes priority.
   */
  private ValueCallback<Uri> uploadFileCallback;
  private ValueCallback<Uri[]> uploadFilesCallback;
  private String url;
  private boolean showTopBar = true;
  private boolean showProgressView = true;
  private boolean needDefaultErrorPage = true;
  /**
   * Zero hides labelPointView and any other value shows it; the value is also sent with the
   * load-duration and blank-screen events.
   */
  private int offlineStatus = 0;
  /**
   * Output uris prepared by SystemMediaUtils for camera captures; handleUploadResult returns one
   * of them when the camera result carries no Intent data.
   */
  private Uri cameraImageUri;
  private Uri cameraVideoUri;
  private String loadingUrl = "";
  private int loadingResource = 0;
  private HMLoadingLayout.Type loadingType = null;

  /**
   * loadStartTime comes from the caller's arguments and is reset to 0 after a load error or a
   * duration report, so reportLoadDuration sends at most one report per load. pageStartTime is set
   * in initView and loadFinishTime in onPageFinished.
   */
  private Long loadStartTime = 0L;
  private Long pageStartTime = 0L;
  public Long loadFinishTime = 0L;

  /**
   * -1 means the blank-screen check has no result yet; the scan sets 0 when its first value is
   * true and 1 otherwise. whiteScreenInterval holds the configured delay in seconds.
   */
  public int whiteScreenStatus = -1;
  public int whiteScreenInterval = 0;
  /**
   * The JavaScript callback name and id that sendStatusToJs saves while whiteScreenStatus is still
   * -1; sendPendingStatusToJs replays them later.
   */
  private String pendingCallback = null;
  private String pendingCallbackId = null;

  /**
   * True while the default error view is shown; the title callback reads it and keeps the top bar
   * title empty meanwhile.
   */
  private boolean showingErrorPage = false;
  private BusinessWebViewClient webViewClient;
  /**
   * Created only when a blank-screen check is scheduled; onDestroyView removes its pending
   * callbacks so the delayed check cannot run after the views are released.
   */
  private Handler handler;
  /**
   * When true (the default), initView pins text zoom at 100 so the system font size does not scale
   * page text.
   */
  private boolean disableFontScale = true;
  private BusinessWebViewClient.ClientListener clientListener;

  /**
   * Installed on the web view client in initView. For each event it updates the fragment's own
   * state first and then forwards the event to clientListener, if setClientListener has set one.
   */
  private BusinessWebViewClient.ClientListener innerClientListener = new BusinessWebViewClient.ClientListener() {
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      // Events can arrive after releaseWebView has nulled the view; returning early keeps a
      // destroyed WebView from being used.
      if (webView == null) {
        return;
      }
      // Stops the failing load and steps back to the previous history entry, if there is one.
      webView.stopLoading();
      if (webView.canGoBack()) {
        webView.goBack();
      }
      loadingContainer.setVisibility(View.GONE);
      // With the default error page on, the web view is hidden behind errorLltView and the title
      // is cleared. With it off, only the loading overlay is hidden and the web view stays as it
      // is.
      if (needDefaultErrorPage) {
        webView.setVisibility(View.GONE);
        errorLltView.setVisibility(View.VISIBLE);
        setTitle("");
        showingErrorPage = true;
        // The refresh button shows the web view again, reapplies the settings and reloads. Each
        // error installs a new listener, which replaces the previous one, so only one handler is
        // active.
        tvErrorRefresh.setOnClickListener(new DebouncedClickListener() {
          @Override
          public void onViewClick(View v) {
            showingErrorPage = false;
            errorLltView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            configureWebSettings();
            webView.reload();
          }
        });
      }

      if (clientListener != null) clientListener.onReceivedError(view, errorCode, description, failingUrl);
      UbtEvent event = new UbtEvent("hitch_offline_h5_load_error", "hitch");
      event.putBusinessInfo("url", url);
      event.putBusinessInfo("errorCode", errorCode);
      HiUbtManager.getInstance().trackEvent(event);
      // A zero loadStartTime fails the loadStartTime > 0 test in reportLoadDuration, so no
      // duration is reported for a load that failed.
      BaseWebFragment.this.loadStartTime = 0L;

    }

    @Override
    public void onReceivedResourceError(WebView view, WebResourceRequest request, WebResourceError error) {
      if (clientListener != null) clientListener.onReceivedResourceError(view, request, error);
      // A single failed sub-resource is enough to drop the duration report for the current load.
      BaseWebFragment.this.loadStartTime = 0L;
    }

    @Override
    public void onPageStarted(WebView view, String url) {
      if (clientListener != null) clientListener.onPageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      if (webView == null) {
        return;
      }
      // Hides the overlay and shows the page, then runs the subclass hook before the external
      // listener. loadFinishTime is set last and serves as the end time in reportLoadDuration.
      BaseWebFragment.this.loadingContainer.setVisibility(View.GONE);
      webView.setVisibility(View.VISIBLE);
      BaseWebFragment.this.onPageFinishedHook();
      if (clientListener != null) clientListener.onPageFinished(view, url);
      loadFinishTime = System.currentTimeMillis();
    }

    @Override
    public boolean shouldOverrideUrl(String url) {
      return BaseWebFragment.this.shouldOverrideUrl(url);
    }

    @Override
    public void onUrlChanged(String currentUrl) {
      // The subclass hook runs before the external listener sees the new URL.
      BaseWebFragment.this.onUrlChanged(currentUrl);
      if (clientListener != null) clientListener.onUrlChanged(currentUrl);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      if (clientListener != null) clientListener.onPageStarted(view, url, favicon);
    }
  };

  public ProgressChromeClient getWebChromeClient() {
    return webChromeClient;
  }

  public BusinessWebViewClient getWebViewClient() {
    return webViewClient;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.bl_activity_webview;
  }

  /**
   * Overridable factory called once from initView; the returned view gets every client and setting
   * that initView applies.
   */
  protected WebView createWebView() {
    return new WebView(getContext());
  }

  @Override
  protected void initView(View rootView, Bundle savedInstanceState) {
    setUnbinder(ButterKnife.bind(rootView));
    pageStartTime = System.currentTimeMillis();
    String title = null;

    if (getArguments() != null) {
      Bundle bundle = getArguments();
      url = bundle.getString(KEY_URL);
      title = bundle.getString(KEY_TITLE);
      showTopBar = bundle.getBoolean(KEY_SHOW_TOPBAR, true);
      showProgressView = bundle.getBoolean(KEY_SHOW_PROGRESS_VIEW, true);
      needDefaultErrorPage = bundle.getBoolean(KEY_NEED_DEFAULT_ERROR_PAGE, true);
      // An absent key gives a null string or a 0 int; initLoadingView treats null like empty, and
      // a 0 resource as none.
      loadingUrl = bundle.getString(KEY_NEED_LOADING_URL);
      loadingResource = bundle.getInt(KEY_NEED_LOADING_RESOURCE);
      // With no type the overlay stays hidden, whatever URL or resource was given.
      loadingType = (HMLoadingLayout.Type) bundle.getSerializable(KEY_NEED_LOADING_TYPE);
      offlineStatus = bundle.getInt(KEY_OFFLINE_STATUS, 0);
      disableFontScale = bundle.getBoolean(KEY_DISABLE_FONT_SCALE, true);
      loadStartTime = bundle.getLong(KEY_LOAD_START_TIME, 0L);
    }
    reportPageEnter(url);
    // Must follow the argument read, because the check matches config entries against url.
    checkWhiteScreenConfig();
    initLoadingView();
    setTopBarVisible(showTopBar);
    // A URL containing hiddenNavigationBar=1 hides the top bar even when the arguments ask for it.
    if (isHiddenNavigationBar(url)) {
      setTopBarVisible(false);
    }
    topBar.setOnLeftClickListener(new TopBar.OnLeftClickListener() {
      @Override
      public void onAction() {
        BaseWebFragment.this.goBackOrFinish();
      }
    });
    if (!TextUtils.isEmpty(title)) {
      setTitle(title);
    }

    // The chrome client draws loading progress into progressView and is scaled by the screen
    // density.
    webChromeClient = new ProgressChromeClient(progressView, DensityUtils.getDensity(getActivity()));
    setProgressVisible(showProgressView);

    webView = createWebView();
    webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    webLayout.addView(webView);
    webView.setDownloadListener(downloadListener);

    webView.setWebChromeClient(webChromeClient);

    if (disableFontScale) webView.getSettings().setTextZoom(100);

    webViewClient = createWebViewClient();
    if (getArguments() != null) offlineStatus = getArguments().getInt(KEY_OFFLINE_STATUS, 0);
    updateLabelPoint();
    // Set before loadUrl so the first page's events already reach innerClientListener.
    webViewClient.setClientListener(innerClientListener);

    webView.setWebViewClient(webViewClient);

    webChromeClient.setTitleCallback(new ProgressChromeClient.TitleCallback() {
      @Override
      public void onReceivedTitle(String title) {
        // A page title replaces the top bar title only when the bar is shown, the title is
        // non-empty and it is not the literal compared here (case ignored). While the error view
        // is up, the title is forced empty.
        if (showTopBar && !TextUtils.isEmpty(title) && !"Sampleapp".equalsIgnoreCase(title)) {
          BaseWebFragment.this.setTitle(showingErrorPage ? "" : title);
        }
      }
    });

    // Each chooser mode stores both WebView callbacks before launching, because onActivityResult
    // and the onError handlers answer whichever one is non-null.
    webChromeClient.setFileChooserCallback(new ProgressChromeClient.FileChooserCallback() {
      @Override
      public void onImageCameraAndPick(ValueCallback<Uri> uploadFile,
                                       ValueCallback<Uri[]> uploadFiles) {
        BaseWebFragment.this.uploadFileCallback = uploadFile;
        BaseWebFragment.this.uploadFilesCallback = uploadFiles;
        launchImageCameraAndPick();
      }

      @Override
      public void onImageVideoPick(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        BaseWebFragment.this.uploadFileCallback = uploadFile;
        BaseWebFragment.this.uploadFilesCallback = uploadFiles;
        launchImageVideoPick();
      }

      @Override
      public void onImageCamera(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        BaseWebFragment.this.uploadFileCallback = uploadFile;
        BaseWebFragment.this.uploadFilesCallback = uploadFiles;
        BaseWebFragment.this.launchImageCamera();
      }

      @Override
      public void onVideoCamera(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        BaseWebFragment.this.uploadFileCallback = uploadFile;
        BaseWebFragment.this.uploadFilesCallback = uploadFiles;
        BaseWebFragment.this.launchVideoCamera();
      }

      @Override
      public void onFilePick(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        BaseWebFragment.this.uploadFileCallback = uploadFile;
        BaseWebFragment.this.uploadFilesCallback = uploadFiles;
        BaseWebFragment.this.launchFilePick();
      }
    });

    configureWebView();
    webView.loadUrl(url);

  }

  /**
   * Plain substring test anywhere in the URL, e.g. "page?a=1&hiddenNavigationBar=1" returns true;
   * a null URL returns false.
   */
  private boolean isHiddenNavigationBar(String url) {
    if(url == null){
      return false;
    }
    return url.contains("hiddenNavigationBar=1");
  }

  protected void setTitle(String title) {
    topBar.setTitle(title);
  }

  //region 文件选择回调

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the three chooser request codes are handled, and only when a callback is pending. The
    // multi-file callback gets the full result from handleUploadResult. The single-file callback
    // gets data.getData(), or null on cancel or when no data came back.
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_CHOOSE_FILE || requestCode == REQUEST_CODE_IMAGE_CAMERA || requestCode == REQUEST_CODE_VIDEO_CAMERA) {
      if (uploadFileCallback == null && uploadFilesCallback == null) return;
      Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
      if (uploadFilesCallback != null) {
        handleUploadResult(requestCode, resultCode, data);
      } else if (uploadFileCallback != null) {
        uploadFileCallback.onReceiveValue(result);
        uploadFileCallback = null;
      }
    }
  }

  /**
   * Builds the Uri array for the multi-file callback. Cancel gives null, so the page sees the
   * chooser as dismissed. With no Intent data it gives the prepared camera uri, and otherwise
   * every ClipData item. When getDataString is non-null, that single Uri becomes the result
   * instead.
   */
  private void handleUploadResult(int requestCode, int resultCode, Intent data) {
    Uri[] result = null;
    if (resultCode == Activity.RESULT_OK) {
      if (data == null) {
        // Camera captures return no data; use the prepared output uri
        result = new Uri[]{requestCode == REQUEST_CODE_VIDEO_CAMERA ? cameraVideoUri : cameraImageUri};
      } else {
        String dataString = data.getDataString();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
          result = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            result[i] = item.getUri();
          }
        }
        if (dataString != null) result = new Uri[]{Uri.parse(dataString)};
      }
    }
    // The callback is answered even with null and then cleared, so the next chooser request starts
    // with no stale callback.
    uploadFilesCallback.onReceiveValue(result);
    uploadFilesCallback = null;
  }

  /**
   * Uses REQUEST_CODE_CHOOSE_FILE even though a camera uri is stored. If the user takes a photo
   * and no data returns, handleUploadResult sees a non-video code and falls back to
   * cameraImageUri.
   */
  private void launchImageCameraAndPick() {
    SystemMediaUtils.startMedia(getActivity(), SystemMediaUtils.StartMediaType.IMAGE_CAMERA_AND_PICK, new SystemMediaUtils.MediaCallback() {
      @Override
      public void onIntentReady(Intent intent, Uri uri, File file) {
        cameraImageUri = uri;
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE);
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        // If the intent cannot be prepared, the pending callback is answered with null so the page
        // does not wait; the multi-file callback wins when both are set.
        if (uploadFilesCallback != null) {
          uploadFilesCallback.onReceiveValue(null);
          uploadFilesCallback = null;
        } else if (uploadFileCallback != null) {
          uploadFileCallback.onReceiveValue(null);
          uploadFileCallback = null;
        }
      }
    });
  }

  private void launchImageCamera() {
    SystemMediaUtils.startMedia(getActivity(), SystemMediaUtils.StartMediaType.IMAGE_CAMERA, new SystemMediaUtils.MediaCallback() {
      @Override
      public void onIntentReady(Intent intent, Uri uri, File file) {
        // The uri is stored before the camera starts, so a capture that returns no Intent data can
        // still report cameraImageUri.
        cameraImageUri = uri;
        startActivityForResult(intent, REQUEST_CODE_IMAGE_CAMERA);
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        // Same failure handling as the combined camera-and-pick mode.
        if (uploadFilesCallback != null) {
          uploadFilesCallback.onReceiveValue(null);
          uploadFilesCallback = null;
        } else if (uploadFileCallback != null) {
          uploadFileCallback.onReceiveValue(null);
          uploadFileCallback = null;
        }
      }
    });
  }

  private void launchVideoCamera() {
    SystemMediaUtils.startMedia(getActivity(), SystemMediaUtils.StartMediaType.VIDEO_CAMERA, new SystemMediaUtils.MediaCallback() {
      @Override
      public void onIntentReady(Intent intent, Uri uri, File file) {
        // REQUEST_CODE_VIDEO_CAMERA makes handleUploadResult return cameraVideoUri rather than
        // cameraImageUri when no data comes back.
        cameraVideoUri = uri;
        startActivityForResult(intent, REQUEST_CODE_VIDEO_CAMERA);
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        if (uploadFilesCallback != null) {
          uploadFilesCallback.onReceiveValue(null);
          uploadFilesCallback = null;
        } else if (uploadFileCallback != null) {
          uploadFileCallback.onReceiveValue(null);
          uploadFileCallback = null;
        }
      }
    });
  }

  private void launchFilePick() {
    SystemMediaUtils.startMedia(getActivity(), SystemMediaUtils.StartMediaType.FILE_PICK, new SystemMediaUtils.MediaCallback() {
      @Override
      public void onIntentReady(Intent intent, Uri uri, File file) {
        // There is no camera output here, so the uri argument is ignored and the result must come
        // from the returned Intent.
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE);
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        if (uploadFilesCallback != null) {
          uploadFilesCallback.onReceiveValue(null);
          uploadFilesCallback = null;
        } else if (uploadFileCallback != null) {
          uploadFileCallback.onReceiveValue(null);
          uploadFileCallback = null;
        }
      }
    });
  }

  private void launchImageVideoPick() {
    SystemMediaUtils.startMedia(getActivity(), SystemMediaUtils.StartMediaType.IMAGE_VIDEO_PICK, new SystemMediaUtils.MediaCallback() {
      @Override
      public void onIntentReady(Intent intent, Uri uri, File file) {
        // Like file pick, this mode has no prepared output uri and relies on the returned Intent.
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_FILE);
      }

      @Override
      public void onError(int errorCode, String errorMessage) {
        if (uploadFilesCallback != null) {
          uploadFilesCallback.onReceiveValue(null);
          uploadFilesCallback = null;
        } else if (uploadFileCallback != null) {
          uploadFileCallback.onReceiveValue(null);
          uploadFileCallback = null;
        }
      }
    });
  }
  //endregion

  protected void configureWebView() {

    // Remote debugging is turned on only when WebGlobalConfig.enabled is set; the API check
    // matches the KITKAT minimum of setWebContentsDebuggingEnabled.
    if (WebGlobalConfig.enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      WebView.setWebContentsDebuggingEnabled(true);
    }
    configureWebSettings();

    if (Build.VERSION.SDK_INT >= 21) {
      // Compatibility mode lets an https page load some http sub-resources, such as images,
      // instead of blocking all of them.
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    webView.getSettings().setDomStorageEnabled(true);
    // 8 * 1024 * 1024 = 8388608 bytes, an 8 MB application cache stored in the activity's cache
    // directory.
    webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
    File appCacheDir = getActivity().getCacheDir();
    if (appCacheDir != null) {
      final String appCachePath = appCacheDir.getAbsolutePath();
      webView.getSettings().setAppCachePath(appCachePath);
    }
    webView.getSettings().setAllowFileAccess(true);
    webView.getSettings().setAppCacheEnabled(true);
    webView.getSettings().setGeolocationEnabled(true);

  }

  @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
  protected void configureWebSettings() {
    WebSettings settings = webView.getSettings();
    // A wide viewport with overview mode fits pages to the screen width; pinch zoom is on but the
    // on-screen zoom buttons are hidden.
    settings.setLoadWithOverviewMode(true);
    settings.setUseWideViewPort(true);
    settings.setSupportZoom(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setJavaScriptEnabled(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setNeedInitialFocus(false);
    settings.setSavePassword(false);
    settings.setUserAgentString(settings.getUserAgentString() + getAppUserAgentSuffix(this.getContext()));
  }

  /**
   * Static so it can be used without a fragment instance. The version comes from
   * AppInfo.getVersionName, e.g. a version name of 2.3.0 gives a suffix ending in ";
   * version=2.3.0".
   */
  public static String getAppUserAgentSuffix(Context context) {
    return "; app=easybike; version=" + AppInfo.getVersionName(context);
  }

  public void setClientListener(BusinessWebViewClient.ClientListener listener) {
    clientListener = listener;
  }

  /**
   * Returns true when the back press was used, either by going back in web history or by finishing
   * a WebHttpActivity host; false leaves the press to the caller.
   */
  public boolean handleBackPressed() {
    return goBackOrFinish();
  }

  private boolean goBackOrFinish() {
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    } else if (getActivity() instanceof WebHttpActivity) {
      getActivity().finish();
      return true;
    }
    return false;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Keeps the WebView's own pause and resume in step with the fragment; the null check covers a
    // released view.
    if (webView != null) webView.onResume();
  }

  @Override
  public void onPause() {
    super.onPause();
    if (webView != null) webView.onPause();
  }

  /**
   * Detaches the view from webLayout before destroying it and turns off JavaScript and history
   * first. It then drops the reference so the null checks elsewhere treat the view as gone.
   */
  protected void releaseWebView() {

    if (webView != null) {

      webLayout.removeAllViews();

      webView.stopLoading();
      webView.getSettings().setJavaScriptEnabled(false);
      webView.clearHistory();

      webView.destroy();
      webView.removeAllViews();
      webView = null;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    try {
      // Pending blank-screen checks are cancelled before release because they read webLayout's
      // drawing cache. Failures are only logged, so view teardown still completes.
      if (handler != null) {
        handler.removeCallbacksAndMessages(null);
      }

      releaseWebView();
    } catch (Exception e) {
      AppLogger.error(TAG, "web activity destory error!", e);
    }
  }

  /**
   * Reports three durations measured from loadStartTime. Example: load start 1000, page start
   * 1200, finish 2500 and start 3000 give init_duration 200, duration 1500 and total_duration
   * 2000. The event is sent only if all three are positive and loadStartTime is set, and
   * loadStartTime is then zeroed.
   */
  public void reportLoadDuration(Long start) {
    AppLogger.debug(TAG, "loadStartTimes: " + loadStartTime);
    long diffTimes = pageStartTime - loadStartTime;
    AppLogger.debug(TAG, "diffTimes: " + diffTimes);
    long totalTime = loadFinishTime - loadStartTime;
    AppLogger.debug(TAG, "totalLoadTimes: " + totalTime);
    long loadTime = start - loadStartTime;
    if (diffTimes > 0 && totalTime > 0 && loadTime > 0 && loadStartTime > 0) {
      UbtEvent event = new UbtEvent("hitch_offline_h5_loading_duration", "hitch");
      event.putBusinessInfo("url", url);
      event.putBusinessInfo("offline_status", offlineStatus);
      event.putBusinessInfo("reuse_status", "");
      event.putBusinessInfo("total_duration", loadTime);
      event.putBusinessInfo("duration", totalTime);
      event.putBusinessInfo("init_duration", diffTimes);
      HiUbtManager.getInstance().trackEvent(event);
      loadStartTime = 0L;
    }
  }

  /**
   * A loading URL takes precedence over a resource id, and either one needs a non-null type,
   * otherwise the overlay is hidden. onPageFinished or onReceivedError hides it again later.
   */
  private void initLoadingView() {
    if (!StringUtils.isEmpty(loadingUrl) && loadingType != null) {
      loadingContainer.setVisibility(View.VISIBLE);
      loadingLayout.setLoadingUrl(loadingUrl, loadingType);
    } else if (loadingResource != 0 && loadingType != null) {
      loadingContainer.setVisibility(View.VISIBLE);
      loadingLayout.setLoadingResource(loadingResource, loadingType);
    } else {
      loadingContainer.setVisibility(View.GONE);
    }
  }

  /**
   * Also updates showTopBar, which decides whether page titles are shown.
   */
  public void setTopBarVisible(boolean visible) {
    if (visible) {
      this.showTopBar = true;
      topBar.setVisibility(View.VISIBLE);
    } else {
      this.showTopBar = false;
      topBar.setVisibility(View.GONE);
    }
  }

  private void setProgressVisible(boolean visible) {
    if (webChromeClient != null) {
      webChromeClient.setProgressVisible(visible);
    }
  }

  /**
   * initView calls this after offlineStatus is read from the arguments, so the marker matches the
   * caller's value.
   */
  private void updateLabelPoint() {
    if (offlineStatus == 0) {
      labelPointView.setVisibility(View.GONE);
    } else {
      labelPointView.setVisibility(View.VISIBLE);
    }
  }

  private void checkWhiteScreenConfig() {
    try {
      // Reads a JSON array of PageConfig entries from the config center; no config, an empty array
      // or no matching entry schedules nothing. A parse or lookup failure is only logged.
      String config = ConfigCenterManager.requireInstance().getModuleConfig("hitch").getString("offline_check_white_5_60_0", (String) null);
      if (config != null) {
        Gson gson = new Gson();
        JsonArray array = new JsonParser().parse(config).getAsJsonArray();
        List<PageConfig> list = new ArrayList<>();
        for (JsonElement item : array) {
          PageConfig pageConfig = gson.fromJson(item, PageConfig.class);
          list.add(pageConfig);
        }
        if (list.isEmpty()) return;
        for (int i = 0; i < list.size(); i++) {
          // The first entry whose name is a substring of the URL wins, so entry order decides
          // which config applies when several names match.
          if (url.contains(list.get(i).name)) {
            scheduleWhiteScreenCheck(list.get(i));
            break;
          }
        }
      }
    } catch (Exception e) {
      AppLogger.debug(TAG, "get white screen info exception");
    }
  }

  // Captures the page after the configured delay and checks the configured area for a blank screen
  private void scheduleWhiteScreenCheck(final PageConfig config) {
    try {
      // The interval is stored even when the check is skipped, so sendStatusToJs reports the
      // configured value. A non-positive interval or width stops here and whiteScreenStatus stays
      // -1.
      whiteScreenInterval = config.dimensions.interval;
      if (config.dimensions.interval <= 0 || config.dimensions.width <= 0) {
        return;
      }
      // new Handler() binds to the calling thread's looper, which is the main thread during
      // initView. The interval is in seconds, e.g. 5 becomes a 5000 ms delay.
      handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          // Scans the given rectangle of webLayout's drawing cache, which contains the web view.
          // The scan's second value is passed on as the rate.
          BaseWebFragment.this.webLayout.setDrawingCacheEnabled(true);
          Bitmap bitmap = BaseWebFragment.this.webLayout.getDrawingCache();
          if (bitmap != null) {
            Pair<Boolean, Integer> status = BitmapUtilsKt.scanBitmapByScale(bitmap, config.dimensions.x, config.dimensions.y, config.dimensions.width, config.dimensions.height);
            if (status.getFirst()) {
              whiteScreenStatus = 0;
            } else {
              whiteScreenStatus = 1;
            }
            reportWhiteScreen(whiteScreenStatus, status.getSecond(), config.dimensions.interval, config.dimensions.uploadMode, bitmap);
          }
        }
      }, config.dimensions.interval * 1000);
    } catch (Exception e) {
      Log.e(TAG, "check white screen exception");
    }
  }

  private void reportWhiteScreen(final int status, final int rate, final int interval, int uploadMode, Bitmap bitmap) {
    // With uploadMode 1 the bitmap is Base64-encoded and uploaded through ImageUploadService on
    // the io scheduler, and the returned image URL goes into the report. Any other mode reports at
    // once with an empty URL. If the upload fails, only a debug line is logged and no event is
    // sent.
    if (uploadMode == 1) {
      BitmapUtilsKt.encodeToBase64Observable(bitmap)
              .flatMap(new Function<String, ObservableSource<HiResponse<FileUploadResult>>>() {
                @Override
                public ObservableSource<HiResponse<FileUploadResult>> apply(String value) throws Exception {
                  ImageUploadService service = ServiceLocator.INSTANCE.getService(ImageUploadService.class);
                  FileUploadRequest request = new FileUploadRequest("", 4, value);
                  return service.uploadFile(request);
                }
              })
              .subscribeOn(Schedulers.io())
              .observeOn(Schedulers.io())
              .subscribe(new Consumer<HiResponse<FileUploadResult>>() {
                @Override
                public void accept(HiResponse<FileUploadResult> result) throws Exception {
                  final String imageUrl = result.getData().getUrl();
                  // Posting to the main looper keeps the event and the later webView.loadUrl on
                  // the UI thread, which WebView requires.
                  new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                      reportWhiteScreenExpose(status, rate, interval, imageUrl);
                    }
                  });
                  AppLogger.debug(TAG, result.getData().getUrl());
                }
              }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable value) throws Exception {
                  AppLogger.debug(TAG, "upload image error");
                }
              }, new Action() {
                @Override
                public void run() throws Exception {

                }
              });
    } else {
      reportWhiteScreenExpose(status, rate, interval, "");
    }
  }

  private void reportWhiteScreenExpose(int status, int rate, int interval, String imageUrl) {
    // Sends the blank-screen event and then answers any JavaScript request saved while the check
    // was pending.
    UbtEvent event = new UbtEvent("hitch_offline_h5_empty_expose", "hitch");
    event.putBusinessInfo("hitch_hybrid_white_url", url);
    event.putBusinessInfo("hitch_hybrid_white_image_url", imageUrl);
    AppLogger.debug(TAG, "imageUrl: " + imageUrl);
    event.putBusinessInfo("hitch_hybrid_wihte_status", status);
    event.putBusinessInfo("hitch_hybrid_white_offline_status", offlineStatus);
    event.putBusinessInfo("hitch_hybrid_white_rate", rate);
    event.putBusinessInfo("hitch_hybrid_white_interval", interval);
    HiUbtManager.getInstance().trackEvent(event);
    sendPendingStatusToJs();
  }

  protected BusinessWebViewClient createWebViewClient() {
    return new BusinessWebViewClient();
  }

  public Long getLoadStartTime() {
    return loadStartTime;
  }

  public Long getPageStartTime() {
    return pageStartTime;
  }

  public void sendStatusToJs(final String id, final String callback) {
    // While whiteScreenStatus is -1 the request is saved for sendPendingStatusToJs, and a later
    // request replaces an earlier saved one. Otherwise it answers at once with status, URL and
    // interval by loading javascript:callback(json), so callback must name a JavaScript function.
    // An empty id sends nothing.
    if (whiteScreenStatus == -1) {
      // Check not finished yet; deliver once the result is known
      pendingCallback = callback;
      pendingCallbackId = id;
    } else {
      try {
        HyCallBack hyCallBack = new HyCallBack();
        hyCallBack.setCode(HybridCode.OK.getCode());
        JSONObject jo = new JSONObject();
        jo.put("status", whiteScreenStatus);
        jo.put("URL", url);
        jo.put("interval", whiteScreenInterval);
        hyCallBack.setData(JsonUtil.fromJson(jo.toString(), Object.class));
        hyCallBack.setMsg("");
        if (!TextUtils.isEmpty(id)) {
          hyCallBack.setCallbackId(id);
          webView.loadUrl("javascript:" + callback + "(" + JsonUtil.toJson(hyCallBack) + ")");
        }
        pendingCallback = null;
      } catch (Exception e) {

      }
    }
  }

  private void sendPendingStatusToJs() {
    // Sends the same payload as sendStatusToJs for the saved callback. It runs only after the scan
    // has set whiteScreenStatus to 0 or 1.
    try {
      if (pendingCallback != null) {
        HyCallBack hyCallBack = new HyCallBack();
        hyCallBack.setCode(HybridCode.OK.getCode());
        JSONObject jo = new JSONObject();
        jo.put("status", whiteScreenStatus);
        jo.put("URL", url);
        jo.put("interval", whiteScreenInterval);
        hyCallBack.setData(JsonUtil.fromJson(jo.toString(), Object.class));
        hyCallBack.setMsg("");
        if (!TextUtils.isEmpty(pendingCallbackId)) {
          hyCallBack.setCallbackId(pendingCallbackId);
          webView.loadUrl("javascript:" + pendingCallback + "(" + JsonUtil.toJson(hyCallBack) + ")");
        }
        pendingCallback = null;
      }
    } catch (Exception e) {

    }
  }

  private void reportPageEnter(String url) {
    // Reports page entry with the concrete subclass name, so each subclass is counted separately.
    // A null URL is sent as an empty string, and reporting failures are swallowed so they never
    // stop initView.
    try {
      UbtEvent event = new UbtEvent("hitch_offline_h5_enter", "hitch");
      event.putBusinessInfo("url", url == null ? "" : url);
      event.putBusinessInfo("pageName", getClass().getSimpleName());
      HiUbtManager.getInstance().trackEvent(event);
    } catch (Exception e) {
    }
  }

  /**
   * Empty hook; innerClientListener calls it before the external listener on every URL change.
   */
  public void onUrlChanged(String currentUrl) {

  }

  /**
   * Subclasses override this to take over a URL; the base takes none.
   */
  protected boolean shouldOverrideUrl(String url) {
    return false;
  }

  /**
   * Called after the overlay is hidden and the web view shown, before
   * clientListener.onPageFinished.
   */
  protected void onPageFinishedHook() {

  }

  /**
   * Downloads are not handled inside the WebView: the URL goes to whatever activity handles
   * ACTION_VIEW for it. A missing handler or an unparsable URL only prints a stack trace.
   */
  private DownloadListener downloadListener = new DownloadListener() {
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
      try {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

}
