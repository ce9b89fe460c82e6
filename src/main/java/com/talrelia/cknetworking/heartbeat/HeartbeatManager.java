/*
 * Keeps a socket link checked with periodic heartbeats. A repeating alarm runs SendTask at the
 * interval the adapter gives for the current state, and each successful send schedules a
 * TimeoutTask ten seconds out. Replies and failures feed the state machine, whose transitions come
 * back through onStateChanged to reschedule the alarm or, on DISCONNECTED, to notify the listener
 * and stop. start must run first, since it creates the executors that SendTask and sendHeartbeat
 * use.
 */
package com.talrelia.cknetworking.heartbeat;

import android.content.Context;

import com.talrelia.cknetworking.daemon.DaemonTask;
import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.protocol.BaseProtocol;
import com.talrelia.cknetworking.protocol.HeartbeatProtocol;
import com.talrelia.cknetworking.request.channel.ChannelController;
import com.talrelia.cknetworking.request.channel.SocketMessageListener;
import com.talrelia.cknetworking.heartbeat.state.HeartbeatState;
import com.talrelia.cknetworking.heartbeat.state.HeartbeatStateMachine;
import com.talrelia.cknetworking.util.Preconditions;
import com.talrelia.cknetworking.util.WakeLockManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * this module like process heartbeat with timer
 */
public class HeartbeatManager implements SocketMessageListener, HeartbeatStateMachine.StateListener {
    private static final String TAG = "HeartbeatManager";
    private final Context context;
    private final ChannelController channel;
    private HeartbeatStateMachine stateMachine;
    // 心跳回应超时的任务
    private final List<TimeoutTask> timeoutTasks = Collections.synchronizedList(new ArrayList<TimeoutTask>());
    private HeartbeatListener listener;
    private ExecutorService executor;
    private volatile boolean running = false;
    private ScheduledExecutorService scheduler;
    // default one minute
    private volatile long intervalMillis = 60 * 1000;
    private DaemonTask alarm;
    private HeartbeatAdapter adapter;

    public HeartbeatManager(Context context, ChannelController channel, HeartbeatAdapter adapter) {
        this.context = Preconditions.requireNonNull(context, "context can not be null!");
        this.channel = Preconditions.requireNonNull(channel, "channel can not be null!");
        this.adapter = Preconditions.requireNonNull(adapter, "heartbeat adapter can not be null!");
        stateMachine = new HeartbeatStateMachine();
        stateMachine.setListener(this);
        // Subscribed once here rather than in start, so heartbeat replies reach onMessage across
        // any number of stop and start cycles.
        channel.addDataListener("0000", this);
        alarm = new DaemonTask(context, "heartbeat");
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        Logger.debug(TAG, "heart beat start begin");
        executor = Executors.newSingleThreadExecutor();
        scheduler = Executors.newScheduledThreadPool(3);
        // Set after the executors exist and before the reset below, because SendTask returns
        // without sending while running is false and needs scheduler for its timeout.
        running = true;
        // The reset schedules the first heartbeat at once, on the alarm's thread, so it comes last.
        stateMachine.reset(HeartbeatStateMachine.HEALTHY);
        Logger.debug(TAG, "heart beat start end");
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        Logger.debug(TAG, "heart beat stop begin");
        cancelAlarm();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler = null;
        }
        alarm.stop();
        timeoutTasks.clear();
        running = false;
        Logger.debug(TAG, "heart beat stop end");
    }

    public void sendHeartbeat() {
        try {
            // Runs one extra send outside the alarm's cycle; its reply or timeout feeds the same
            // state machine as the alarm's sends.
            executor.execute(new SendTask());
        } catch (Exception e) {
            // not started or already stopped
        }
    }

    private void scheduleAlarm() {
        cancelAlarm();
        // Replacing the repeating alarm makes a new interval take effect from now rather than
        // after the old period ends.
        alarm.scheduleRepeat(new SendTask(), intervalMillis);
        Logger.debug(TAG, "heart beat start alarm");
    }

    private void cancelAlarm() {
        alarm.stop();
    }

    /**
     * Called synchronously by the state machine, on whichever thread reported the reply or
     * failure. With the default adapter, HEALTHY to SUSPECT sets 10000 ms and restarts the alarm,
     * and SUSPECT back to HEALTHY restores 60000 ms.
     */
    @Override
    public void onStateChanged(HeartbeatState from, HeartbeatState to) {
        /**
         * 如果连接断开，则停止Alarm，否则更新发送心跳频率
         */
        if (HeartbeatStateMachine.DISCONNECTED.equals(to)) {
            handleFailure();
        } else {
            if (adapter != null) {
                intervalMillis = adapter.intervalFor(to);
                Logger.debug(TAG, "heart beat change time: " + intervalMillis);
                scheduleAlarm();
            }
        }
    }

    /**
     * Any HeartbeatProtocol message counts as the reply to every pending send; it is not matched
     * to a particular request.
     */
    @Override
    public void onMessage(BaseProtocol message) {
        if (message instanceof HeartbeatProtocol) {
            Logger.debug(TAG, "heart beat receive data");
            stateMachine.onSuccess();
            // 标记所有的检测任务都成功
            synchronized (timeoutTasks) {
                for (TimeoutTask task : timeoutTasks) {
                    task.received = true;
                }
            }
        }
    }

    /**
     * Reached only on a transition to DISCONNECTED; the listener hears first, then timers and
     * executors shut down.
     */
    private void handleFailure() {
        if (listener != null) {
            listener.onHeartbeatLost();
        }
        stop();
    }

    public void setListener(HeartbeatListener listener) {
        this.listener = listener;
    }

    /**
     * Holds a wake lock only around the send call. A send that returns false or throws counts as a
     * failure at once; a successful send is judged later by its reply or timeout.
     */
    private class SendTask implements Runnable {

        @Override
        public void run() {
            if (!running) {
                return;
            }
            try {
                Logger.debug(TAG, "heart beat send data");
                WakeLockManager.getInstance().acquire(context);
                boolean suc;
                try {
                    suc = channel.sendData(adapter.heartbeatData());
                } finally {
                    WakeLockManager.getInstance().release();
                }
                if (suc) {
                    final TimeoutTask timeoutTask = new TimeoutTask();
                    synchronized (timeoutTasks) {
                        timeoutTasks.add(timeoutTask);
                    }
                    // Fixed at ten seconds whatever the adapter's interval; with the default
                    // SUSPECT interval of 10000 ms the timeout and the next send fall due
                    // together.
                    scheduler.schedule(timeoutTask, 10 * 1000, TimeUnit.MILLISECONDS);
                    Logger.debug(TAG, "heart beat send data success");
                } else {
                    stateMachine.onFailure();
                    Logger.debug(TAG, "heart beat send data failed");
                }
            } catch (Exception e) {
                stateMachine.onFailure();
                Logger.debug(TAG, "heart beat send data failed");
            }
        }
    }

    /**
     * If no reply flagged it within ten seconds, reports one failure; either way it then removes
     * itself from the pending list.
     */
    private class TimeoutTask implements Runnable {
        boolean received = false;

        @Override
        public void run() {
            if (!received) {
                stateMachine.onFailure();
                Logger.debug(TAG, "heart beat timeout");
            }
            synchronized (timeoutTasks) {
                timeoutTasks.remove(this);
            }
        }
    }

    public interface HeartbeatListener {
        void onHeartbeatLost();
    }
}
