/*
 * A ServiceConnection that passes the connected binder to one waiting thread through a single-slot
 * queue. onServiceConnected offers the binder from a shared pool thread; takeBinder blocks until
 * it arrives and may be called only once per instance.
 */
package com.netease.mobsec.deviceid;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ServiceBinderWaiter implements ServiceConnection {
    public boolean connected = false;
    /**
     * Shared pool with no core threads, up to three workers, 60-second idle time and a 2048-task
     * queue; tasks beyond that are silently discarded.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 3, 60L,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(2048),
            new ThreadPoolExecutor.DiscardPolicy());
    /**
     * Capacity one: offer drops any further binder while the slot is full.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public IBinder takeBinder() throws InterruptedException {
        // A second call throws IllegalStateException, so each instance serves one wait.
        if (connected) {
            throw new IllegalStateException();
        }
        connected = true;
        return binderQueue.take();
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder binder) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    binderQueue.offer(binder);
                } catch (Throwable ignored) {
                }
            }
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
