/*
 * Runs background work in two ways: a callback fired each time the screen turns on, and a
 * fixed-rate job on a single scheduler thread. Each is set up by its own register or schedule
 * call. stop tears both down together. Every method is synchronized on the instance, so setup and
 * teardown do not interleave.
 */
package com.talrelia.cknetworking.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.talrelia.cknetworking.util.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务
 */
public class DaemonTask {
    private static final String TAG = "DaemonTask";

    private static final String REPEAT_ACTION = "com.talrelia.cksocketkit.daemon.daemon_repeat_action";

    private final Context context;

    private ScheduledExecutorService executor;
    private BroadcastReceiver screenReceiver;
    private String label;

    private boolean registered = false;

    public DaemonTask(Context context, String label) {
        // Fails at construction on a null context, because every later register or unregister call
        // goes through it.
        this.context = Preconditions.requireNonNull(context, "context can not be null!");
        this.label = label;
    }

    public synchronized void registerScreenReceiver(final Runnable action) {
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Checking the action again means only screen-on broadcasts run the callback.
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    action.run();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.setPriority(500);

        // Only senders that hold the named permission can deliver to this receiver. No handler is
        // passed, so onReceive runs on the main thread.
        context.registerReceiver(screenReceiver, intentFilter, "com.cytavel.permission.INNER_RECEIVER", null);
        registered = true;
    }

    public synchronized void scheduleRepeat(Runnable action, long repeatInMill) {
        if (executor == null) {
            // The executor is created on first use, and later calls add jobs to the same single
            // thread, so a slow job delays the others.
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        // The first run starts at once (delay 0) and then repeats every repeatInMill ms.
        // repeatInMill must be positive, or scheduleAtFixedRate throws IllegalArgumentException.
        executor.scheduleAtFixedRate(action, 0, repeatInMill, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        // The registered flag stops unregisterReceiver from being called for a receiver that was
        // never registered, which would throw.
        if (registered && screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
            registered = false;
        }

        ScheduledExecutorService tmp = executor;
        // shutdown cancels the future runs of the periodic jobs, while a run already in progress
        // finishes.
        if (tmp != null && !tmp.isShutdown()) {
            try {
                tmp.shutdown();
            } catch (Exception e) {
                // ignore
            } finally {
                // Clearing the field lets a later scheduleRepeat create a new executor, so
                // repeating work can start again after stop.
                executor = null;
            }
        }

    }
}
