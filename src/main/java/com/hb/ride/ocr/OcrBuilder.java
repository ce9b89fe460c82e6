package com.hb.ride.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.hb.ride.ocr.config.AbTestConfig;

/**
 * The OCR session that {@link HBRideOCRSdk} hands out. A frame is first pre-checked with the
 * downloaded image libraries (a QR code must be in it and, when the A/B test sets a threshold, it
 * must be sharp enough); the vehicle-number recogniser itself is part of the downloaded native
 * libraries, which this build does not have, so a frame that passes the pre-check is answered with
 * {@link #ERROR_NO_RECOGNIZER}, and without the libraries every frame with {@link #ERROR_NOT_LOADED}.
 */
public class OcrBuilder extends RideOcrBase implements OcrSdk {

    public static final int ERROR_NO_IMAGE = -1;
    public static final int ERROR_NOT_LOADED = -2;
    public static final int ERROR_PRE_CHECK = -3;
    public static final int ERROR_NO_RECOGNIZER = -4;

    private volatile boolean cancelled = false;

    @Override
    public void start(Context context, Bitmap bitmap, final OcrCallbacks.Callback callback) {
        if (callback == null || !callback.isOcrEnabled()) {
            return;
        }
        cancelled = false;
        callback.onOcrStart();
        doRegOnLine(bitmap, new RecognizeCallback() {
            @Override
            public void onResult(String result) {
                if (!cancelled) {
                    callback.onOcrResult(result, TextUtils.isEmpty(result));
                }
            }

            @Override
            public void onError(String msg, int errorCode) {
                if (!cancelled) {
                    callback.onOcrError(msg, errorCode);
                }
            }
        });
    }

    public void doRegOnLine(Bitmap bitmap, RecognizeCallback callback) {
        if (bitmap == null) {
            callback.onError("no image", ERROR_NO_IMAGE);
            return;
        }
        if (!HBRideOCRSdk.isLoaded()) {
            callback.onError("ocr libraries not loaded", ERROR_NOT_LOADED);
            return;
        }
        if (!checkBitmap(bitmap, AbTestConfig.getEnableLaplaceThresholds())) {
            callback.onError(state == 1 ? "no qr code" : "blurry", ERROR_PRE_CHECK);
            return;
        }
        callback.onError("no recogniser", ERROR_NO_RECOGNIZER);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void release() {
        cancelled = true;
        super.release();
    }
}
