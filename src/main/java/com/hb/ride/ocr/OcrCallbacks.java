/*
 * Defines the contract an OCR session reports through: a result or an error, queries for whether
 * OCR is enabled and which layout to use, and a notice when recognition starts.
 */
package com.hb.ride.ocr;

import android.widget.RelativeLayout;

/**
 * Callbacks of an {@link OcrSdk} session.
 */
public final class OcrCallbacks {

    private OcrCallbacks() {
    }

    public interface Callback {

        /**
         * @param isRetry true when nothing was read and the caller should capture another frame
         */
        void onOcrResult(String result, boolean isRetry);

        void onOcrError(String error, int errorCode);

        boolean isOcrEnabled();

        RelativeLayout getOcrLayout();

        void onOcrStart();
    }
}
