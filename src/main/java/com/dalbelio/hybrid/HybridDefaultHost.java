/*
 * Wraps any host object so the hybrid services can use it. Only a Context host supplies a context
 * and can launch activities; for any other host these calls do nothing.
 */
package com.dalbelio.hybrid;

import android.content.Context;
import android.content.Intent;

import com.dalbelio.hybrid.host.HybridHost;

/**
 * HybridHost for a host that is neither an Activity nor a Fragment: a Context host starts activities, others can't.
 */
public class HybridDefaultHost implements HybridHost {
    private Object host;

    public HybridDefaultHost(Object host) {
        this.host = host;
    }

    @Override
    public Context getContext() {
        // Any host that is not a Context, null included, yields null here.
        return host instanceof Context ? (Context) host : null;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The activity is launched as in startActivity, and the request code is not passed on, so
        // no result comes back for it.
        startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        Context context = getContext();
        if (context != null) {
            // NEW_TASK lets a non-Activity context, such as the application, start an activity,
            // which Android otherwise refuses.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public Object getHostObject() {
        return host;
    }
}
