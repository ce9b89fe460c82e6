/*
 * Listener whose six methods AllPayBaseActivity calls from the matching activity lifecycle
 * callbacks.
 */
package com.cytavel.allpay.base.lifecycle;

/**
 * 生命周期监听
 */

public interface LifecycleListener {
    void onCreate();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onLowMemory();
}
