/*
 * Feeds a WebView's load progress, page titles and file-input requests to the hosting screen.
 * WebView calls onProgressChanged, onReceivedTitle and onShowFileChooser (or openFileChooser on
 * old WebViews). Progress resizes and shows or hides one view, and titles go to TitleCallback.
 * File inputs are sorted by accept type and capture flag in choose before they reach
 * FileChooserCallback. The progressVisible flag is shared by the setters and the progress handler,
 * so a line that is switched off stays hidden whatever the page reports.
 */
package com.cytavel.bundlelibrary.web.client;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The web pages' chrome client: grows the progress line under the top bar with the page's load
 * progress, hands the page title on and turns the page's file inputs into picks or captures.
 */
public class ProgressChromeClient extends WebChromeClient {
    private static final String IMAGE_TYPE = "image";
    private static final String VIDEO_TYPE = "video";

    /**
     * May be null; every method then skips the view work, but the title and file callbacks still
     * run.
     */
    private final View progressView;
    /**
     * Only sizes the line's height, which is 2 times density in pixels when the layout gives no
     * positive height.
     */
    private final float density;
    /**
     * Starts true. While it is false, no progress or loading call can make the line visible.
     */
    private boolean progressVisible = true;
    private TitleCallback titleCallback;
    private FileChooserCallback fileChooserCallback;

    public ProgressChromeClient(View progressView, float density) {
        this.progressView = progressView;
        this.density = density;
    }

    /**
     * Turning this off hides the line at once. Turning it on shows nothing until the next progress
     * update below 100 or a call to setLoadingVisible(true).
     */
    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        if (progressView != null && !visible) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the progress line at once, whatever the page's progress.
     */
    public void setLoadingVisible(boolean visible) {
        if (progressView != null) {
            progressView.setVisibility(visible && progressVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Writes the same field as setTitleListener, so the last call of either one wins.
     */
    public void setTitleCallback(TitleCallback callback) {
        titleCallback = callback;
    }

    public void setTitleListener(TitleCallback callback) {
        titleCallback = callback;
    }

    /**
     * Writes the same field as setFileChooser, so the last call of either one wins; with null,
     * this client answers no file input.
     */
    public void setFileChooserCallback(FileChooserCallback callback) {
        fileChooserCallback = callback;
    }

    public void setFileChooser(FileChooserCallback callback) {
        fileChooserCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressView == null) {
            return;
        }
        // Progress 100 means loading is done, so the line is hidden rather than drawn at full
        // width.
        if (!progressVisible || newProgress >= 100) {
            progressView.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        if (params != null) {
            // Before layout the WebView's width is 0, so the screen width stands in for it.
            int max = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
            // Integer scaling: a 1080-pixel WebView at progress 37 gives 1080 * 37 / 100 = 399
            // pixels.
            params.width = max * newProgress / 100;
            // Covers match_parent, wrap_content and 0. For example, density 2.75 gives round(5.5)
            // = 6 pixels, and any density under 0.25 still gives 1. Once set, the height stays and
            // is not recomputed.
            if (params.height <= 0) {
                params.height = Math.max(1, Math.round(2 * density));
            }
            // Setting the params back is what makes the view take the new width.
            progressView.setLayoutParams(params);
        }
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (titleCallback != null) {
            titleCallback.onReceivedTitle(title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Without a host this returns false, which leaves the request to WebView's own handling.
        if (fileChooserCallback == null) {
            return false;
        }
        // Only the first accept type is looked at. A null or empty list gives "", which falls to
        // the plain file branch.
        String[] types = fileChooserParams.getAcceptTypes();
        String type = types != null && types.length > 0 ? types[0] : "";
        choose(type, fileChooserParams.isCaptureEnabled(), null, filePathCallback);
        // True means the host now owns filePathCallback and must answer it, with null to cancel,
        // or the page's input stays waiting.
        return true;
    }

    // The page's file input on old WebViews, which call this by name.
    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        // Any non-empty capture string counts as capture, whatever its value. Here uploadFiles is
        // null, the reverse of onShowFileChooser.
        if (fileChooserCallback != null) {
            choose(acceptType, !TextUtils.isEmpty(capture), uploadFile, null);
        }
    }

    /**
     * Exactly one of uploadFile and uploadFiles is non-null: the single-Uri one comes from old
     * WebViews and the array one from onShowFileChooser. Both are passed on for the host to
     * answer.
     */
    private void choose(String type, boolean capture, ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        FileChooserCallback callback = fileChooserCallback;
        // For images the choose... set gets chooseImage with or without capture; only the on...
        // set tells the two cases apart.
        if (type != null && type.contains(IMAGE_TYPE)) {
            if (capture) {
                callback.onImageCamera(uploadFile, uploadFiles);
            } else {
                callback.onImageCameraAndPick(uploadFile, uploadFiles);
            }
            callback.chooseImage(uploadFile, uploadFiles);
        } else if (type != null && type.contains(VIDEO_TYPE)) {
            if (capture) {
                callback.onVideoCamera(uploadFile, uploadFiles);
                callback.captureVideo(uploadFile, uploadFiles);
            } else {
                callback.onImageVideoPick(uploadFile, uploadFiles);
                callback.chooseVideo(uploadFile, uploadFiles);
            }
        } else {
            // Anything that is neither image nor video, including an empty type, is treated as a
            // plain file pick.
            callback.onFilePick(uploadFile, uploadFiles);
            callback.chooseFile(uploadFile, uploadFiles);
        }
    }

    /**
     * Gets each title WebView reports, passed on unchanged.
     */
    public interface TitleCallback {
        void onReceivedTitle(String title);
    }

    /**
     * What a page's file input asks for. The hosts answer either the on... or the choose... set;
     * the other set does nothing.
     */
    public interface FileChooserCallback {
        default void onImageCameraAndPick(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        }

        default void onImageVideoPick(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        }

        default void onImageCamera(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        }

        default void onVideoCamera(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        }

        default void onFilePick(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        }

        default void chooseImage(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        }

        default void chooseVideo(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        }

        default void captureVideo(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        }

        default void chooseFile(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        }

        default void dismissChooser(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFiles) {
        }
    }
}
