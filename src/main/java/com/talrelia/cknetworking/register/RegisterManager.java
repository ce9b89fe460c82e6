/*
 * Registers with the server by sending the adapter's packet until a uid reply arrives or the
 * attempt limit is reached. start takes a wake lock, subscribes for the reply and submits
 * registerTask; each run sends once and schedules retryTask, whose retryIfNeeded sends again or
 * gives up. A uid reply or giving up notifies the listener and calls stop, which shuts the
 * executors and releases the wake lock.
 */
package com.talrelia.cknetworking.register;

import android.content.Context;

import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.protocol.BaseProtocol;
import com.talrelia.cknetworking.protocol.UidProtocol;
import com.talrelia.cknetworking.request.channel.ChannelController;
import com.talrelia.cknetworking.request.channel.SocketMessageListener;
import com.talrelia.cknetworking.util.Preconditions;
import com.talrelia.cknetworking.util.WakeLockManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * this channel register uid data, and block register flag
 * default 4 seconds one block
 */
public class RegisterManager implements SocketMessageListener {
    private static final String TAG = "ChannelRegister";
    private final Context context;
    private final ChannelController channel;
    private ExecutorService executor;
    private ScheduledThreadPoolExecutor scheduler;

    private RegisterListener listener;
    private volatile boolean started = false;
    private volatile boolean registered = false;
    /**
     * -1 means use the adapter's interval; zero or more replaces it for the first wait only.
     */
    private volatile long customDelayMillis = -1;
    /**
     * Sends made since start, compared with maxRetries before each new send.
     */
    private volatile AtomicInteger retryCount = new AtomicInteger(0);
    private RegisterAdapter adapter;

    private final Runnable registerTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            // Counted before sending, so a send that throws still uses up an attempt.
            retryCount.incrementAndGet();
            try {
                channel.sendData(adapter.registerPacket());
            } catch (Exception e) {
                // don't need process the error
            }
            // Locked because stop nulls scheduler; a run that finishes after stop schedules
            // nothing.
            synchronized (RegisterManager.this) {
                if (scheduler != null && !scheduler.isShutdown()) {
                    if (customDelayMillis >= 0) {
                        scheduler.schedule(retryTask, customDelayMillis, TimeUnit.MILLISECONDS);
                    } else {
                        scheduler.schedule(retryTask, adapter.retryIntervalMillis(), TimeUnit.MILLISECONDS);
                    }
                    // reset delay millis
                    customDelayMillis = -1;
                }
            }
        }
    };

    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            retryIfNeeded();
        }
    };

    public RegisterManager(Context context, ChannelController channel, RegisterAdapter adapter) {
        this.context = Preconditions.requireNonNull(context, "context can not be null!");
        this.channel = Preconditions.requireNonNull(channel, "channel can not be null!");
        this.adapter = Preconditions.requireNonNull(adapter, "register adapter can not be null!");
    }

    /**
     * With the default adapter, start(-1) sends once, waits four seconds and reports failure if no
     * uid reply came; start(0) checks again right after the send.
     */
    public synchronized void start(long customDelayMillis) {
        if (started) {
            Logger.debug(TAG, "register channel in process");
            return;
        }
        this.customDelayMillis = customDelayMillis;
        retryCount.set(0);
        // Paired with the release in stop; each start past the guard acquires once.
        WakeLockManager.getInstance().acquire(context);
        createExecutors();
        registerWithChannel();
        registered = false;
        // Set before retryIfNeeded, since registerTask returns without sending while started is
        // false.
        started = true;
        retryIfNeeded();
        Logger.debug(TAG, "register channel start");
    }

    public synchronized void stop() {
        if (!started) {
            Logger.debug(TAG, "register channel not start");
            return;
        }
        if (scheduler != null) {
            scheduler.remove(retryTask);
            scheduler.shutdown();
            scheduler = null;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        channel.removeDataListener(this);
        WakeLockManager.getInstance().release();
        started = false;
        Logger.debug(TAG, "register channel stop");
    }

    /**
     * With maxRetries 3, counts 0, 1 and 2 each submit a send and at 3 it reports failure and
     * stops, so three packets go out; with 0, start fails without sending. Once registered it does
     * nothing.
     */
    private void retryIfNeeded() {
        if (!registered) {
            if (retryCount.intValue() < adapter.maxRetries()) {
                synchronized (RegisterManager.this) {
                    // stop may have run after the count check; holding the lock keeps executor
                    // from changing during this check.
                    if (executor == null || executor.isShutdown()) {
                        return;
                    }
                    Logger.debug(TAG, "send register submit retry count: " + retryCount);
                    executor.submit(registerTask);
                }
            } else {
                Logger.debug(TAG, "send register not retry, over max");
                notifyRegisterFailed();
                // When reached from start, this thread already holds the lock, and Java monitors
                // are reentrant, so stop proceeds.
                stop();
            }
        }
    }

    private void createExecutors() {
        scheduler = new ScheduledThreadPoolExecutor(1);
        executor = Executors.newSingleThreadExecutor();
    }

    private void registerWithChannel() {
        // the server answers the register packet with a uid packet (command "0005")
        channel.addDataListener("0005", this);
    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMessage(BaseProtocol message) {
        // Any UidProtocol counts as success: registered blocks further retries and stop
        // unsubscribes this listener.
        if (message instanceof UidProtocol) {
            Logger.debug(TAG, "send register receiver data");
            registered = true;
            notifyRegistered();
            stop();
        }
    }

    private void notifyRegistered() {
        Logger.debug(TAG, "register channel success");
        if (listener != null) {
            listener.onRegistered();
        }
    }

    private void notifyRegisterFailed() {
        Logger.debug(TAG, "register channel failed");
        if (listener != null) {
            listener.onRegisterFailed();
        }
    }

    public interface RegisterListener {
        void onRegistered();

        void onRegisterFailed();
    }
}
