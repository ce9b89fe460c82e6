package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

import java.io.IOException;

/**
 * Stand-in for HMS ScanKit's camera scan view (Huawei's repository only, not served). The camera is
 * the device's own, through android.hardware.Camera: the view shows its preview, hands each preview
 * frame's bounding box to ZXing (ScanUtil) while started, reports the codes found, offers the torch
 * when the frames are dark and switches it. Only the members the app calls are here.
 */
public class RemoteView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /** Error code: the camera could not be opened (no permission, or in use elsewhere). */
    public static final int ERROR_CAMERA = 1;

    /** Mean frame luminance at or below which the torch is offered. */
    private static final int DARK_LUMINANCE = 40;

    private final Rect boundingBox;
    private final boolean returnBitmap;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private boolean started;
    private boolean decoding;
    private boolean torchOn;
    private Boolean dark;
    private OnResultCallback resultCallback;
    private OnLightVisibleCallBack lightVisibleCallback;
    private OnErrorCallback errorCallback;

    private RemoteView(Context context, Rect boundingBox, boolean returnBitmap) {
        super(context);
        this.boundingBox = boundingBox;
        this.returnBitmap = returnBitmap;
    }

    public void onCreate(Bundle savedInstanceState) {
        SurfaceView surfaceView = new SurfaceView(getContext());
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    /** Opens the camera and decodes its frames until a code is found or onStop. */
    public void onStart() {
        started = true;
        if (openCamera()) {
            camera.startPreview();
            decoding = true;
        }
    }

    public void onStop() {
        started = false;
        decoding = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /** Takes the camera back after onPause, if the view was started. */
    public void onResume() {
        if (started) {
            onStart();
        }
    }

    /** Gives the camera up while the page is in the background. */
    public void onPause() {
        boolean wasStarted = started;
        onStop();
        started = wasStarted;
        releaseCamera();
    }

    public void onDestroy() {
        onStop();
        releaseCamera();
    }

    public void switchLight() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        torchOn = !torchOn;
    }

    public boolean getLightStatus() {
        return torchOn;
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.resultCallback = callback;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
        this.lightVisibleCallback = callback;
    }

    public void setOnErrorCallback(OnErrorCallback callback) {
        this.errorCallback = callback;
    }

    private boolean openCamera() {
        if (camera != null) {
            return true;
        }
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (errorCallback != null) {
                errorCallback.onError(ERROR_CAMERA);
            }
            return false;
        }
        camera.setPreviewCallback(this);
        attachSurface();
        return true;
    }

    private void attachSurface() {
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            // No preview on screen; the frames are still decoded.
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            torchOn = false;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (!decoding || data == null) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        Rect area = new Rect(boundingBox);
        if (!area.intersect(0, 0, size.width, size.height)) {
            area.set(0, 0, size.width, size.height);
        }
        boolean nowDark = ScanUtil.meanLuminance(data, size.width, area) <= DARK_LUMINANCE;
        if (lightVisibleCallback != null && (dark == null || dark != nowDark)) {
            lightVisibleCallback.onVisibleChanged(nowDark);
        }
        dark = nowDark;
        HmsScan[] result = ScanUtil.decodeFrame(data, size.width, size.height, area, returnBitmap);
        if (result.length > 0) {
            decoding = false;
            if (resultCallback != null) {
                resultCallback.onResult(result);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        attachSurface();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    /** Builds a RemoteView for an activity and a scan area in frame pixels. */
    public static class Builder {
        private Activity context;
        private Rect boundingBox = new Rect();
        private boolean returnBitmap;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        /** The callers pass 0, every format; ZXing reads all of its formats. */
        public Builder setFormat(int format) {
            // The format is ignored, unlike ScanKit, where setFormat limits scanning to the
            // formats given.
            return this;
        }

        public Builder enableReturnBitmap() {
            this.returnBitmap = true;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, boundingBox, returnBitmap);
        }
    }
}
