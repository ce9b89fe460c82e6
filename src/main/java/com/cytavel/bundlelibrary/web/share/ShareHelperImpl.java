/*
 * Implements ShareHelper by forwarding every share and page event to one WebShareHandler, which is
 * built on first use from the fragment's WebView. The camera methods start the system capture
 * screens for a result. The hosting activity then receives the picture or video in
 * onActivityResult under the two request codes.
 */
package com.cytavel.bundlelibrary.web.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.cytavel.bundlelibrary.hybridshare.WebShareHandler;
import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro;

/**
 * Shares through the hybrid share handler on the fragment's WebView (share sheet, direct channel,
 * event share from the top bar), and starts the camera for the page.
 */
public class ShareHelperImpl implements ShareHelper {

    /**
     * The activity tells camera results apart by these codes, so they must differ from any other
     * request code it uses.
     */
    public static final int REQUEST_CODE_IMAGE_CAMERA = 1842;
    public static final int REQUEST_CODE_VIDEO_CAMERA = 1843;

    private final Context context;
    private final ShareCallback callback;
    /**
     * Null until the first call that needs it; after that it is created once and reused.
     */
    private WebShareHandler handler;

    public ShareHelperImpl(Context context, ShareCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Builds the handler on first use. It asks the fragment for its WebView only once, so the
     * WebView must exist by then, and it calls initShareController before returning. Later calls
     * return the same handler even if the fragment's WebView changes.
     */
    private WebShareHandler handler() {
        if (handler == null) {
            handler = new WebShareHandler(context, callback.launchImageVideoPick());
            handler.initShareController();
        }
        return handler;
    }

    @Override
    public void init() {
        // Only forces the handler to be built now, instead of at the first share or page event.
        handler();
    }

    @Override
    public void shareRide(RideSharePro pro) {
        handler().handleRideShare(pro);
    }

    @Override
    public void shareEvent(EventSharePro pro) {
        // Always passes override as true.
        shareEvent(pro, true);
    }

    /**
     * Without override, a share request the page did not make (a null one) is dropped.
     */
    @Override
    public void shareEvent(EventSharePro pro, boolean override) {
        if (pro != null) {
            handler().handleEventShare(pro);
        }
    }

    @Override
    public void shareDirect(DirectSharePro pro) {
        handler().handleDirectShare(pro);
    }

    @Override
    public void sharePreviewDirect(DirectSharePro pro) {
        handler().handleDirectTap(pro);
    }

    @Override
    public void launchImageCamera() {
        startCamera(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_IMAGE_CAMERA);
    }

    @Override
    public void launchVideoCamera() {
        startCamera(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE_VIDEO_CAMERA);
    }

    private void startCamera(Intent intent, int requestCode) {
        // Starts nothing when the context is not an Activity, since no result could come back, or
        // when no app can handle the intent. The page gets no sign in either case.
        if (context instanceof Activity && intent.resolveActivity(context.getPackageManager()) != null) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Page events also build the handler if needed, so the helper is set up by the first page
        // load at the latest.
        handler().onPageStart();
    }

    @Override
    public void onUrlChanged(String currentUrl) {
        handler().onUrlChanged(currentUrl);
    }
}
