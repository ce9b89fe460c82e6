/*
 * Passes a single camera preview frame to a Handler that was registered beforehand, then drops the
 * handler so each request gets exactly one frame. Repeating callbacks are removed from the camera
 * on the first frame, so both modes deliver once.
 */
package com.cytavel.scancode.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 扫码模块调用相机预览管理类
 *
 */

final class PreviewFrameHandler implements Camera.PreviewCallback {

    private final static String TAG = PreviewFrameHandler.class.getSimpleName();

    private final CameraConfigManager configManager;
    private final boolean oneShot;
    private Handler handler;
    private int message;

    PreviewFrameHandler(CameraConfigManager configManager, boolean oneShot) {
        this.configManager = configManager;
        this.oneShot = oneShot;
    }

    void setHandler(Handler previewHandler, int previewMessage) {
        this.handler = previewHandler;
        this.message = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        //预览回调
        Point cameraResolution = configManager.getCameraResolution();
        if (!oneShot) {
            // In repeating mode the camera would keep calling back, so the callback is removed on
            // the first frame.
            camera.setPreviewCallback(null);
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(message, cameraResolution.x, cameraResolution.y, data);
            msg.sendToTarget();
            // Further frames are logged and dropped until setHandler is called again.
            handler = null;
        } else {
            Log.d(TAG, "Got preview callback, but no handler for it");
        }
    }

}
