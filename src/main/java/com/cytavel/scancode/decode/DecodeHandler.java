/*
 * Runs on the decode thread's looper and turns each camera preview frame into a decode result
 * posted back to the scan view's handler. A decode message carries the frame bytes, with the width
 * in arg1 and the height in arg2. The frame is rotated by 90 degrees, wrapped as a luminance
 * source through CameraManager and binarized. It is then read as one code by MultiFormatReader or
 * as several QR codes by QRCodeMultiReader, depending on the view's result type. A success message
 * carries the elapsed milliseconds in a Bundle, and a quit message stops this thread's looper.
 */
package com.cytavel.scancode.decode;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.CustomUbtEvent;
import com.cytavel.scancode.R;
import com.cytavel.scancode.ScanCodeView;
import com.cytavel.scancode.anntation.ScanResultType;
import com.cytavel.scancode.camera.CameraManager;

import java.util.Hashtable;

final class DecodeHandler extends Handler {

    private static final String TAG = "d";
    private final ScanCodeView scanView;
    private final MultiFormatReader multiFormatReader;
    /**
     * The same hint table given to the single reader; it is passed again on each multi-code call,
     * because QRCodeMultiReader takes hints per call.
     */
    private Hashtable<DecodeHintType, Object> decodeHints;
    private final QRCodeMultiReader multiReader;

    DecodeHandler(ScanCodeView scanView, Hashtable<DecodeHintType, Object> hints) {
        multiFormatReader = new MultiFormatReader();
        // Hints are set once here, so each decodeWithState call below reuses them without passing
        // them again.
        multiFormatReader.setHints(hints);
        multiReader = new QRCodeMultiReader();
        this.scanView = scanView;
        this.decodeHints = hints;

    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == R.id.quit) {
            Looper looper = Looper.myLooper();
            if (looper != null) {
                // Quitting the looper makes Looper.loop() in DecodeThread.run return, which ends
                // the decode thread.
                looper.quit();
            }
        }
    }

    private void decodeFrame(byte[] data, int width, int height) {
        try {
            // The view sees every frame, even one that the checks below then skip.
            scanView.onPreviewFrame(data, width, height);
            Log.i("DecodeHandler","decode");
            // Without the view's handler there is nowhere to send a result, so the frame is
            // dropped and no success or failure message is posted.
            if (multiFormatReader == null || data == null || scanView == null || scanView.getHandler() == null || width <= 0 || height <= 0) {
                return;
            }
            Message message;
            long startTime = System.currentTimeMillis();
            //旋转90度
            byte[] rotatedData = new byte[data.length];
            // Rotates clockwise: pixel (x, y) of the width-by-height frame lands in row x, column
            // height-1-y of an image that is height pixels wide. With width 4 and height 2, (0,0)
            // goes to index 1 and (3,1) goes to index 6. Only the first width*height bytes are
            // moved, and any bytes past them stay zero. This is why the next line passes height
            // and width swapped.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++)
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
            //如果需要旋转，视频流中宽度和高度对调。
            LuminanceSource source = CameraManager.getInstance().buildLuminanceSource(rotatedData, height, width, scanView.isFixedViewfinder());
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            // Both single result types take the same single-code path here.
            if (scanView.getScanResultType() == ScanResultType.SINGLE || scanView.getScanResultType() == ScanResultType.SINGLE_WITH_CENTER_POINT) {
                Result result = decodeSingle(bitmap);
                if (result == null) {
                    // Decoding failed
                    message = Message.obtain(scanView.getHandler(), R.id.decode_failed);
                } else {
                    // Hand back the result
                    message = Message.obtain(scanView.getHandler(), R.id.decode_succeeded, result);
                    // Timing starts before the rotation, so the reported speed includes rotation,
                    // binarization and reading.
                    long decodeSpeed = attachDecodeSpeed(message, startTime);
                    Log.d(TAG, "decode single qrCode content=" + result.getText() + "; speed=" + decodeSpeed);
                }
                // In single mode exactly one message, success or failure, goes back for each frame
                // that gets this far.
                message.sendToTarget();
            } else if (scanView.getScanResultType() == ScanResultType.MULTI_WITH_CENTER_POINT) {
                // A result type other than the three known codes sends no message at all.
                Result[] results = decodeMulti(bitmap);
                if (results == null || results.length == 0) {
                    // Decoding failed
                    message = Message.obtain(scanView.getHandler(), R.id.decode_failed);
                    message.sendToTarget();
                } else {
                    Log.i(TAG, "decode multi  size=" + results.length);
                    message = Message.obtain(scanView.getHandler(), R.id.decode_multi_succeeded, results);
                    attachDecodeSpeed(message, startTime);
                    message.sendToTarget();
                }

            }
        }catch(Exception e){
            // Any runtime failure is tracked and swallowed, and no failure message is sent for
            // that frame.
            HiUbtManager.getInstance().trackEvent(new CustomUbtEvent("DecodeHandler> decode()" + e.getMessage(), "scan_exception"));
            e.printStackTrace();
        }
    }

    /**
     * Returns the elapsed milliseconds since startTime and stores them under DECODE_SPEED. setData
     * replaces any Bundle already on the message.
     */
    private long attachDecodeSpeed(Message message, long startTime) {
        long decodeSpeed = System.currentTimeMillis() - startTime;
        Bundle bundle = new Bundle();
        bundle.putLong(DecodeConstants.DECODE_SPEED, decodeSpeed);
        message.setData(bundle);
        return decodeSpeed;
    }

    private Result decodeSingle(BinaryBitmap bitmap) {
        Result result = null;
        try {
            // A ReaderException means no code was found, so the method returns null and the caller
            // sends decode_failed.
            result = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // continue
        } finally {
            // Resetting after every attempt, found or not, keeps state from one frame out of the
            // next.
            multiFormatReader.reset();
        }
        return result;
    }

    private Result[] decodeMulti(BinaryBitmap bitmap) {
        Result[] results = null;
        try {
            // If no QR code is found, the exception leaves results null, which the caller treats
            // the same as an empty array.
            results = multiReader.decodeMultiple(bitmap, decodeHints);
        } catch (ReaderException e) {
            e.printStackTrace();
        } finally {
            multiReader.reset();
        }
        return results;
    }


}
