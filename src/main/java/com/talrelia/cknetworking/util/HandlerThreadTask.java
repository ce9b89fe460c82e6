/*
 * Runs handle() on one dedicated background thread. The constructor starts a HandlerThread and
 * submit() posts each call to its looper, so calls run one at a time in submission order. stop()
 * quits the looper, dropping pending calls and ignoring later submissions.
 */
package com.talrelia.cknetworking.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 使用 {@link HandlerThread} 实现的线程执行器，构造时以指定名称创建执行线程
 */
public abstract class HandlerThreadTask<T, S> {
    private Handler handler;

    public HandlerThreadTask(String threadNamePrefix) {
        HandlerThread threads = new HandlerThread(threadNamePrefix);
        threads.start();
        handler = new Handler(threads.getLooper());
    }

    /**
     * Arguments are passed to handle unchanged, first as S and second as T.
     */
    public void submit(final S first, final T second) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handle(first, second);
            }
        });
    }

    protected abstract void handle(S first, T second);

    public void stop() {
        handler.getLooper().quit();
    }
}
