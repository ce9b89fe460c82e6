/*
 * Lifecycle observer that calls onForeground on ON_START and onBackground on ON_STOP of an
 * optional listener. Events that arrive before a listener is set are dropped. setListener returns
 * this so it can be chained when registering.
 */
package com.cytavel.logger.upload.model;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class HLLifecycleChecker implements LifecycleObserver {

    AppStateListener listener;

    public HLLifecycleChecker setListener(AppStateListener listener) {
        this.listener = listener;
        return this;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private void onAppBackground() {
        if (listener != null) {
            listener.onBackground();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void onAppForeground() {
        if (listener != null) {
            listener.onForeground();
        }
    }

}
