/*
 * Adapts SparrowMethodCallback to ISparrowCallback, wrapping a success result in a map with code
 * 0, msg success and, when present, data, and forwarding at most one result per instance.
 */
package com.cytavel.sparrow_gateway.props;

import android.util.Log;

import com.cytavel.sparrow_gateway.bases.ISparrowCallback;
import com.cytavel.sparrow_gateway.bases.SparrowMethodCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: flutter侧调用原生相应的Service时传递的回调
 * 在这个过程中应当确保只回调一次
 */
public class SparrowCallback implements SparrowMethodCallback {

    private ISparrowCallback callback;
    /**
     * Set by whichever of onCallback or notImplemented forwards first, so later calls are ignored;
     * it stays false while no ISparrowCallback is attached.
     */
    boolean callbackFinished = false;

    public SparrowCallback() {
    }

    public SparrowCallback(ISparrowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallback(Object object) {
        Log.d(Const.TAG, "onSuccess: " + object);
        if (!callbackFinished && callback != null) {
            callbackFinished = true;
            Map info = new HashMap();
            info.put("code", 0);
            info.put("msg", "success");
            // A null result, as from onEmptyCallback, yields a map without a data key.
            if (object != null) {
                info.put("data", object);
            }
            callback.success(info);
        }
    }

    @Override
    public void onEmptyCallback() {
        onCallback(null);
    }

    @Override
    public void notImplemented() {
        if (!callbackFinished && callback != null) {
            callbackFinished = true;
            callback.notImplemented();
        }
    }

}
