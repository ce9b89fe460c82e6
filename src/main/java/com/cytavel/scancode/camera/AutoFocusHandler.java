/*
 * Receives the camera's autofocus result and passes it to a Handler that was registered
 * beforehand. The caller's message is posted after a delay of 1500 ms by default, and
 * auto_focus_finish is sent at once. The handler is then dropped, so each registration serves only
 * one callback.
 */
package com.cytavel.scancode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cytavel.scancode.R;

/**
 * 扫码模块调用相机对焦管理类
 *
 */

public final class AutoFocusHandler implements Camera.AutoFocusCallback {

    private final static String TAG = AutoFocusHandler.class.getSimpleName();
    public static final long COM_AUTO_FOCUS_INTERVAL = 800;
    private static final long DEFAULT_DELAY = 1500;

    private Handler handler;
    private int message;
    private long delay = DEFAULT_DELAY;

    public void setDelay(long delay) {
        this.delay = delay;
    }
    void setHandler(Handler autoFocusHandler, int autoFocusMessage) {
        this.handler = autoFocusHandler;
        this.message = autoFocusMessage;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.i("DecodeHandler", "onAutoFocus: " + success);
        if (handler != null) {
            Message msg = handler.obtainMessage(message, success);
            Message msgFinish = handler.obtainMessage(R.id.auto_focus_finish, success);
            // The delay spaces out focus attempts when the receiver asks for another focus as soon
            // as the message arrives.
            handler.sendMessageDelayed(msg, delay);
            handler.sendMessage(msgFinish);
            // Later callbacks are logged and ignored until setHandler is called again.
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }
}
