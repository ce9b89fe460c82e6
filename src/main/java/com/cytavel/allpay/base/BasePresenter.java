/*
 * Stores the context and host given at construction for subclasses and implements every
 * LifecycleListener callback as empty. A presenter therefore overrides only the steps it uses.
 * Neither field is checked for null, and onDestroy does not clear them.
 */
package com.cytavel.allpay.base;

import android.content.Context;

import com.cytavel.allpay.base.activity.ActivityHost;
import com.cytavel.allpay.base.lifecycle.LifecycleListener;

/**
 * Base of the pay pages' presenters: holds the page's context and host, and follows the page's
 * lifecycle (each step does nothing unless a presenter needs it).
 */
public abstract class BasePresenter implements LifecycleListener {

    protected Context context;
    protected ActivityHost host;

    public BasePresenter(Context context, ActivityHost host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onLowMemory() {
    }
}
