/*
 * Carries one Flutter call to a native service: its arguments, the callback for the answer, the
 * application Context and the current Activity. performAction fills it through the empty
 * constructor and the setters, and the service reads it back through the getters.
 */
package com.cytavel.sparrow_gateway.entity;

import android.app.Activity;
import android.content.Context;

import com.cytavel.sparrow_gateway.bases.SparrowMethodCallback;

import java.util.Map;

/**
 * Description: flutter侧调用原生相应方法执行过程中传递的参数
 */
public class ServiceEntity {
    /**
     * Raw Map, may be null; FlutterMethodChannelHandler logs the params before invoking, and
     * null params are logged as "null".
     */
    Map params;
    /**
     * When built by performAction this is never null, since a null callback is replaced there by a
     * SparrowCallback.
     */
    SparrowMethodCallback callback;
    Context applicationContext;
    Activity activity;

    public ServiceEntity() {
    }

    public ServiceEntity(Map<String, Object> params,
                         SparrowMethodCallback callback,
                         Context applicationContext,
                         Activity activity) {
        this.params = params;
        this.callback = callback;
        this.applicationContext = applicationContext;
        this.activity = activity;
    }

    /**
     * For nativeServiceAction calls this is the nested params map, not the whole channel argument
     * map.
     */
    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public SparrowMethodCallback getCallback() {
        return callback;
    }

    public void setCallback(SparrowMethodCallback callback) {
        this.callback = callback;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context;
    }
}
