/*
 * Extends the WebView's chrome callbacks in four ways. It sizes a progress bar view to the load
 * percentage and forwards page titles to an optional TitleListener. It asks the user through a
 * dialog before granting geolocation. It routes file-chooser requests to a FileChooserCallback,
 * depending on whether the accepted type mentions image or video. The progress bar view also
 * supplies the Context for that dialog, and file-chooser requests need setFileChooser() to have
 * been called first.
 */
package com.cytavel.allpay.web.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.cytavel.allpay.R;

/**
 * <p>Title: ProgressWebChromeClient</p>
 */
public class ProgressWebChromeClient extends WebChromeClient {

    public static final String IMAGE_TYPE = "image";
    public static final String VIDEO_TYPE = "video";

    /**
     * 顶部进度条
     */
    private View progressBar;
    /**
     *是否显示进度
     */
    private boolean showProgress = true;
    /**
     * 进度条最大宽度
     */
    private int progressMaxWidth;
    /**
     * 标题监听
     */
    private TitleListener titleListener;

    /**
     * Chooser callback
     */
    private FileChooserCallback fileChooser;

    /**
     * 构造函数
     *
     * @param progressBar      progressBar
     * @param progressMaxWidth 进度条最大宽度
     */
    public ProgressWebChromeClient(View progressBar, int progressMaxWidth) {
        // progressBar may be null; progress is then not shown and geolocation prompts are denied
        // without a dialog. progressMaxWidth is the pixel width at 100%.
        this.progressBar = progressBar;
        this.progressMaxWidth = progressMaxWidth;
    }

    /**
     * 设置标题监听
     *
     * @param titleListener titleListener
     */
    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    /**
     * 文件处理
     *
     * @param fileChooser FileChooserCallback
     */
    public void setFileChooser(FileChooserCallback fileChooser) {
        this.fileChooser = fileChooser;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        if (titleListener != null) {
            titleListener.onReceivedTitle(title);
        }

    }

    /**
     * Read on every progress callback, so a change mid-load shows or hides the bar from the next
     * update on.
     */
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (null != progressBar) {
            if (showProgress) {
                FrameLayout.LayoutParams params;
                // Params are built only the first time. The bar's parent must use
                // FrameLayout.LayoutParams, since existing params are cast to that type.
                if (progressBar.getLayoutParams() == null) {
                    // Width is the share of progressMaxWidth, e.g. 1080 px at 45% gives 1080 * 45
                    // / 100 = 486 px; multiplying before dividing keeps integer precision.
                    params = new FrameLayout.LayoutParams(progressMaxWidth * newProgress / 100, view.getContext().getResources().getDimensionPixelSize(R.dimen.bl_web_progress_height));
                    params.gravity = Gravity.BOTTOM;
                } else {
                    params = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
                    params.width = progressMaxWidth * newProgress / 100;
                }
                progressBar.setLayoutParams(params);
                progressBar.setVisibility(View.VISIBLE);
                // At 100% the bar is hidden right after being sized, so it disappears when loading
                // completes.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Without a view there is no Context for a dialog, so location access is denied at once
        // and not remembered.
        if (progressBar == null) {
            callback.invoke(origin, false, false);
        } else {
            // setCancelable(false) forces a choice between the two buttons, so the dialog always
            // answers the callback exactly once.
            new AlertDialog.Builder(progressBar.getContext())
                    .setMessage(origin + " 请求获取您的位置信息")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    // 打开文件选择（按图片处理）
    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        // Treats every accept type as an image and ignores acceptType; fileChooser is used without
        // a null check, so setFileChooser() must come first.
        fileChooser.openImageChooser(uploadMsg, null);
    }

    // 按接受类型打开图片或视频文件选择
    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Image is tested before video, so a type naming both opens the image chooser.
        if (acceptType.contains(IMAGE_TYPE)) {
            fileChooser.openImageChooser(uploadMsg, null);
        } else if (acceptType.contains(VIDEO_TYPE)) {
            fileChooser.openVideoChooser(uploadMsg, null);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        boolean captureEnabled = fileChooserParams.isCaptureEnabled();

        if (acceptTypes != null
                && acceptTypes.length > 0) {
            // Only the first accept type decides which chooser opens.
            String type = acceptTypes[0];
            if (type.contains(IMAGE_TYPE)) {
                fileChooser.openImageChooser(null, filePathCallback);
            } else if (type.contains(VIDEO_TYPE)) {
                fileChooser.openVideoChooser(null, filePathCallback);
            } else {
                // Unsupported types are answered with null at once, which tells the WebView no
                // file was picked.
                filePathCallback.onReceiveValue(null);
            }
        } else {
            filePathCallback.onReceiveValue(null);
        }
        // Returning true tells the WebView this client owns filePathCallback and will answer it,
        // either directly above or by passing it to fileChooser.
        return true;
    }

    /**
     * Each call passes one of the two callbacks and null for the other: the single-Uri form from
     * openFileChooser, the Uri array form from onShowFileChooser.
     */
    public interface FileChooserCallback {
        /**
         * 打开图片文件选择
         *
         * @param filePathCallback
         * @param filePathCallbacks
         */
        void openImageChooser(ValueCallback<Uri> filePathCallback, ValueCallback<Uri[]> filePathCallbacks);

        /**
         * 打开视频文件选择
         *
         * @param filePathCallback
         * @param filePathCallbacks
         */
        void openVideoChooser(ValueCallback<Uri> filePathCallback, ValueCallback<Uri[]> filePathCallbacks);
    }

    /**
     * Receives each page title the WebView reports.
     */
    public interface TitleListener {
        void onReceivedTitle(String title);
    }
}
