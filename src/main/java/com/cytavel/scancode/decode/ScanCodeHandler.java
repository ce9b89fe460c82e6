/*
 * Main-thread handler that drives the scan loop. It starts the camera preview and the decode
 * thread, then asks CameraManager for one preview frame at a time, delivered to the decode
 * thread's handler, and reacts to the results that come back. A three-value state records whether
 * it is waiting for a frame (PREVIEW), holding a result (SUCCESS) or stopped (DONE). Only a
 * restart from SUCCESS requests a new frame and focus pass. quitSynchronously stops the preview
 * and the decode thread and drops pending single-result messages.
 */
package com.cytavel.scancode.decode;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.cytavel.scancode.R;
import com.cytavel.scancode.ScanCodeView;
import com.cytavel.scancode.ScanTracker;
import com.cytavel.scancode.camera.CameraManager;
import com.cytavel.scancode.view.ResultPointForwarder;

import java.util.Vector;

/**
 * ScanCodeHandler for ScanCodeView
 */
public final class ScanCodeHandler extends Handler {

    private final ScanCodeView scanView;
    private final DecodeThread decodeThread;
    private DecodeState state;
    private static final long autoFocusDelayMs = 1000L;
    private long lastAutoFocusTime;
    /**
     * When on, a failed decode may wait for the next focus pass before a new frame is requested.
     */
    private boolean autoFocusEnabled;

    private static final String TAG = "a";

    private enum DecodeState {
        PREVIEW, SUCCESS, DONE
    }

    /**
     * Construct
     *  @param scanView        scan view
     * @param decodeFormats decode formats
     * @param characterSet  character set
     */
    public ScanCodeHandler(ScanCodeView scanView, Vector<BarcodeFormat> decodeFormats,
                           String characterSet) {
        // The preview has to be running before restartPreviewAndDecode asks for the first frame.
        CameraManager.getInstance().startPreview();
        this.scanView = scanView;
        decodeThread = new DecodeThread(scanView, decodeFormats, characterSet, new ResultPointForwarder(scanView.getViewfinderView()));
        decodeThread.start();
        // SUCCESS is set first so the guard in restartPreviewAndDecode lets the first frame
        // request through.
        state = DecodeState.SUCCESS;
        restartPreviewAndDecode();
    }

    public void setAutoFocusEnabled(boolean autoFocusEnabled) {
        this.autoFocusEnabled = autoFocusEnabled;
    }

    @Override
    public void handleMessage(Message message) {
        int event = message.what;
        if (event == R.id.auto_focus) {
            // When one auto focus pass finishes, start another.
            if (state == DecodeState.PREVIEW) {
                // Focus requests chain only while previewing, so the loop stops once a result
                // arrives or the handler quits.
                CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (event == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (event == R.id.decode_succeeded) {
            state = DecodeState.SUCCESS;
            long decodeSpeed = message.getData().getLong(DecodeConstants.DECODE_SPEED, 0L);
            scanView.handleDecodeResult((Result) message.obj, decodeSpeed);
        } else if (event == R.id.decode_failed) {
            // When one decode fails, start another unless waiting for auto focus.
            state = DecodeState.PREVIEW;
            // A new frame is requested at once when focus gating is off, or within 1000 ms of the
            // last focus finish. For example, with focus done at t=0, a failure at t=400 requests
            // a frame, while one at t=1500 waits for auto_focus_finish.
            if (!autoFocusEnabled || System.currentTimeMillis() - lastAutoFocusTime < autoFocusDelayMs) {
                CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            }
        } else if (event == R.id.return_scan_result) {
            reportReturnScanResult();
        } else if (event == R.id.launch_product_query) {
            Log.d(TAG, "Got product query message");
            String url = (String) message.obj;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else if (event == R.id.decode_multi_succeeded) {
            //多个二维码的情况。
            state = DecodeState.SUCCESS;
            long decodeSpeed = message.getData().getLong(DecodeConstants.DECODE_SPEED, 0L);
            scanView.handleMultiDecodeResult((Result[]) message.obj, decodeSpeed);
        } else if (event == R.id.auto_focus_finish) {
            //自动对焦完成后，自动进行识别。
            if (autoFocusEnabled && state == DecodeState.PREVIEW) {
                // Opens the 1000 ms window in which later failures request frames directly.
                lastAutoFocusTime = System.currentTimeMillis();
                CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            }
        }
    }

    private void reportReturnScanResult() {
        if (scanView != null && scanView.getTracker() != null) {
            scanView.getTracker().appendProcessPath(ScanTracker.returnScanResultEvent);
        }
    }

    public void quitSynchronously() {
        lastAutoFocusTime = 0L;
        state = DecodeState.DONE;
        CameraManager.getInstance().stopPreview();
        // The quit message stops the decode thread's looper, and the join below waits at most 500
        // ms for the thread to end.
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Wait at most half a second
            decodeThread.join(500L);
        } catch (Exception e) {

        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages(R.id.decode_succeeded);
        // Frames decoded before the quit may still have posted results, and these removals keep
        // them from reaching the view.
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // The guard keeps repeated restart requests while previewing from queuing extra frame and
        // focus requests.
        if (state == DecodeState.SUCCESS) {
            state = DecodeState.PREVIEW;
            reportPreviewStarted();
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            CameraManager.getInstance().requestAutoFocus(this, R.id.auto_focus);
            scanView.getViewfinderView().drawViewfinder();
            scanView.notifyPreviewReady();
        }
    }

    private void reportPreviewStarted() {
        if (scanView != null && scanView.getTracker() != null) {
            scanView.getTracker().appendProcessPath(ScanTracker.previewFrameEvent);
        }
    }
}
