/*
 * Owns the background thread that decodes preview frames. The constructor builds the ZXing hint
 * table of formats, character set and result-point callback. run() prepares a looper, puts a
 * DecodeHandler on it and then loops. getHandler blocks on a one-count latch until run has created
 * that handler; if the wait is interrupted, it may return null.
 */
package com.cytavel.scancode.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.cytavel.scancode.ScanCodeView;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {

    private final ScanCodeView scanView;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerLatch;

    DecodeThread(ScanCodeView scanView, Vector<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {

        this.scanView = scanView;
        handlerLatch = new CountDownLatch(1);

        hints = new Hashtable<>();

        // Fall back to the default formats.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // A null or empty format list falls back to the product, 1D and QR code format sets
            // together.
            decodeFormats = new Vector<>();
            decodeFormats.addAll(DecodeFormatManager.PRODUCT_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        }

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        } else {
            // If no character set is given, "UTF8" is used.
            hints.put(DecodeHintType.CHARACTER_SET, "UTF8");
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            // Blocks callers such as ScanCodeHandler until run() has assigned the handler.
            handlerLatch.await();
        } catch (InterruptedException ie) {
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(scanView, hints);
        // The countdown must come after the handler is assigned and before loop(), because loop()
        // does not return until quit.
        handlerLatch.countDown();
        Looper.loop();
    }

}
