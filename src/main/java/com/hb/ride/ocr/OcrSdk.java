/*
 * Implementations receive the frame and a callback in start, and report back only through that
 * callback.
 */
package com.hb.ride.ocr;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * One OCR session as the scan view drives it: start on a captured frame, cancel a pending answer,
 * release at the end.
 */
public interface OcrSdk {

    void start(Context context, Bitmap bitmap, OcrCallbacks.Callback callback);

    void cancel();

    void release();
}
