/*
 * Adapts an Activity to HybridHost, passing context and activity launches straight to that
 * Activity.
 */
package com.dalbelio.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dalbelio.hybrid.host.HybridHost;

/**
 * HybridHost代理Activity实现类
 */
public class HybridActivityHost implements HybridHost {

    private Activity activity;

    public HybridActivityHost(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Context getContext() {
        // The Activity itself serves as the context.
        return activity;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public Object getHostObject() {
        // Returns the wrapped Activity, the same object that init received as the host.
        return activity;
    }
}
