/*
 * Empty hooks for process-wide ON_START and ON_STOP events; UbtPostManager overrides them in an
 * anonymous subclass that it registers with ProcessLifecycleOwner.
 */
package com.cytavel.hiubt.upload;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * About : observer app lifecycle.
 */
class AppLifecycleListener implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onEnterForeground(){
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onEnterBackground() {
    }
}
