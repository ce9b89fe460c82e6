/*
 * Runs a one-shot timeout on a java.util.Timer thread and calls the listener when it fires, unless
 * cancel runs first; start replaces any pending timeout.
 */
package com.syvoro.blelibrary.utils;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

public class TimeoutTimer {
    public interface TimeoutListener {
        void onTimeout();
    }

    private Timer timer;
    /**
     * The listener is held softly, so if nothing else keeps it reachable it can be collected, and
     * the timeout then fires without a call.
     */
    private SoftReference<TimeoutListener> listener;

    public TimeoutTimer(TimeoutListener listener) {
        this.listener = new SoftReference<>(listener);
    }

    public synchronized void start(long timeout) {
        if (timer != null) {
            cancel();
        }

        final Timer ownTimer = new Timer();
        timer = ownTimer;
        ownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (listener != null && listener.get() != null) {
                    listener.get().onTimeout();
                }

                synchronized (TimeoutTimer.this) {
                    // A newer start may already have replaced this timer, so this task clears only
                    // its own entry.
                    if (timer == ownTimer) {
                        timer = null;
                    }
                }
                ownTimer.cancel();
            }
        }, timeout);
    }

    public synchronized void cancel() {
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
