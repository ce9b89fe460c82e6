/*
 * Keeps one socket connection to a configured host alive and turns its events into a channel state
 * that listeners can follow. SocketConnection reports socket states back through onSocketError. On
 * connected, the request queue and registration start. A successful registration resumes sending,
 * starts heartbeats and sets channel_running. Socket errors, heartbeat loss, failed registration
 * and network switches all lead to scheduleReconnect, which runs delayed retries on a worker
 * HandlerThread spaced by RetryBackoff. setHost must come before open, and closeChannel must run
 * before open can take effect again.
 */
package com.talrelia.cknetworking.request.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.talrelia.cknetworking.model.HostAddress;
import com.talrelia.cknetworking.daemon.DaemonTask;
import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.heartbeat.DefaultHeartbeatAdapter;
import com.talrelia.cknetworking.heartbeat.HeartbeatManager;
import com.talrelia.cknetworking.util.HandlerThreadTask;
import com.talrelia.cknetworking.util.NetworkUtil;
import com.talrelia.cknetworking.util.Preconditions;
import com.talrelia.cknetworking.util.WakeLockManager;
import com.talrelia.cknetworking.protocol.BaseProtocol;
import com.talrelia.cknetworking.register.DefaultRegisterAdapter;
import com.talrelia.cknetworking.register.RegisterManager;

public class SocketChannelManager
        implements
        SocketErrorListener,
        ChannelController,
        HeartbeatManager.HeartbeatListener,
        RegisterManager.RegisterListener {

    private static final String TAG = "SocketChannelManager";
    private final Context context;
    private ChannelManager requestQueue;
    private SocketConnection connection;
    private BroadcastReceiver networkReceiver;

    /**
     * Must be set before open; open returns without connecting while it is null.
     */
    private HostAddress host;
    private Handler handler;
    /**
     * The pending reconnect task; scheduleReconnect removes it from the handler before posting a
     * new one, so a new schedule replaces an older pending retry.
     */
    private Runnable retryTask;

    private HeartbeatManager heartbeat;
    private RegisterManager registrar;

    private DaemonTask daemonScheduler;
    /**
     * Channel lifecycle as a string: channel_start, channel_suspended, channel_running,
     * channel_close or channel_manager_close. scheduleReconnect does nothing in the last two.
     */
    private String state = "channel_manager_close";
    private boolean receiverRegistered = false;
    private RetryBackoff backoff = new RetryBackoff();
    /**
     * Volatile because isOpened reads it without the lock that open and closeChannel hold.
     */
    private volatile boolean opened = false;
    private final List<ChannelEventListener> listeners = Collections.synchronizedList(new ArrayList<ChannelEventListener>());

    /**
     * Re-armed on every receiver registration. The first connectivity broadcast after registering
     * is skipped instead of forcing a reconnect; Android delivers one right away because this
     * action is sticky.
     */
    private boolean ignoreNetworkChange = true;

    public SocketChannelManager(Context context) {
        this.networkReceiver = new BroadcastReceiver() {

            // Lives as long as the receiver object, across close and reopen. After one handled
            // change with an active network, later broadcasts are ignored until one arrives with
            // no active network. Example: after registering, the first broadcast is skipped; a
            // Wi-Fi change reconnects and clears the flag; losing the network sets it again;
            // mobile data coming up reconnects again.
            boolean canHandleChange = true;
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    //connection wifi / gpg 切换
                    if (ignoreNetworkChange) {
                        ignoreNetworkChange = false;
                    } else {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                        if (activeNetInfo != null) {
                            if (canHandleChange) {
                                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                Logger.debug(TAG, "network change: " + NetworkUtil.getNetworkType(context) + "  " + wifiManager.getConnectionInfo().getSSID());
                                // A network change starts a fresh backoff and a reconnect with no
                                // delay. Any exception from scheduleReconnect is dropped so
                                // onReceive returns normally.
                                backoff.reset();
                                try {
                                    scheduleReconnect(0);
                                } catch (Exception ignored) {
                                }
                                canHandleChange =false;
                            }
                        } else  {
                            canHandleChange = true;
                        }
                    }
                }
            }
        };

        this.context = Preconditions.requireNonNull(context, "context can not be null!");
        requestQueue = new ChannelManager();
        connection = new SocketConnection();
        // Both managers get this object twice, once as a constructor argument and once as
        // listener. Their results therefore come back to onRegistered, onRegisterFailed and
        // onHeartbeatLost.
        registrar = new RegisterManager(context, this, new DefaultRegisterAdapter());
        registrar.setListener(this);

        heartbeat = new HeartbeatManager(context, this, new DefaultHeartbeatAdapter());
        heartbeat.setListener(this);

        daemonScheduler = new DaemonTask(context, "socket_channel");
    }

    public void setHost(HostAddress host) {
        this.host = host;
    }

    /**
     * Does nothing if already opened or if no host is set. Adds this manager as connection
     * listener before connecting, so the connecting and connected events reach onSocketError. With
     * no network it only marks the channel suspended and waits for a connectivity broadcast to
     * call scheduleReconnect.
     */
    public synchronized void open() {
        Logger.debug(TAG, "channel open begin");
        if (opened) {
            return;
        }

        if (host == null) {
            Logger.debug(TAG, "host address is null");
            return;
        }
        changeState("channel_start");
        connection.setHost(host.getIp()).setPort(host.getPort());
        connection.addListener(this);

        registerNetworkReceiver(context);

        registerDaemonTasks();
        if (NetworkUtil.isNetworkAvailable(context)) {
            Logger.debug(TAG, "channel open connect");
            connection.open();
        } else {
            Logger.debug(TAG, "channel open suspended");
            changeState("channel_suspended");
        }
        // The worker thread starts after connection.open(), and open() blocks for up to the
        // connect timeout; scheduleReconnect starts a thread itself if this one is not there yet,
        // and that thread is kept here.
        if (handler == null) {
            startWorkerThread();
        }
        // Retries after this open start from the beginning of the backoff sequence.
        backoff.reset();
        opened = true;
    }

    /**
     * Each call makes a new looper thread. closeChannel quits it and clears handler, so the next
     * open or retry makes another.
     */
    private void startWorkerThread() {
        HandlerThread worker = new HandlerThread("socket_channel");
        worker.start();
        handler = new Handler(worker.getLooper());
    }

    /**
     * Clears both listener lists before closing, so the channel_close and channel_manager_close
     * changes that follow reach no ChannelEventListener. The final channel_manager_close state
     * also makes any later scheduleReconnect a no-op.
     */
    public synchronized void shutdown() {
        listeners.clear();
        requestQueue.clearQueues();
        connection.clearListeners();
        closeChannel();
        changeState("channel_manager_close");
    }

    /**
     * Not synchronized itself: closeChannel and open each take the lock separately, so another
     * caller can run between the two steps.
     */
    public void restart() {
        Logger.debug(TAG, "channel restart");
        closeChannel();
        open();
    }

    /**
     * Stops registration, heartbeat and queue before closing the socket. This listener is removed
     * before connection.close, so onSocketError never sees that socket_connect_close event; the
     * wake lock is reset directly instead. Quitting the looper drops any pending retryTask.
     */
    private synchronized void closeChannel() {
        Logger.debug(TAG, "channel close begin");
        if (!opened) {
            return;
        }
        registrar.stop();
        heartbeat.stop();
        requestQueue.stop();
        unregisterDaemonTasks();
        unregisterNetworkReceiver(context);
        connection.removeListener(this);
        connection.close();
        changeState("channel_close");
        WakeLockManager.getInstance().reset();
        opened = false;

        if (handler != null) {
            handler.getLooper().quit();
            handler = null;
        }
        Logger.debug(TAG, "channel close end");
    }


    /**
     * Delivers each state to one listener through handle, which logs an exception from
     * onChannelEvent instead of letting it propagate.
     */
    private final HandlerThreadTask<String, ChannelEventListener> stateNotifier =
            new HandlerThreadTask<String, ChannelEventListener>("socket_channel") {

                @Override
                protected void handle(ChannelEventListener listener, String data) {
                    try {
                        listener.onChannelEvent(data);
                    } catch (Exception e) {
                        Logger.warn(TAG, "error on channel state change!", e);
                    }
                }
            };

    public String getState() {
        return state;
    }

    /**
     * Needs both layers up. After a socket close, onSocketError pauses the queue but leaves the
     * channel state at channel_running; this then returns false because the connection state is
     * socket_connect_close.
     */
    public boolean isRunning() {
        return "channel_running".equals(state) && "socket_connected".equals(connection.getState());
    }

    /**
     * A timeMs of -1 takes the next backoff delay, and 0 retries at once. With network, the task
     * reconnects after the delay unless a connect is already in progress, and records the attempt
     * in the backoff. Without network it only closes the socket right away and leaves reconnecting
     * to a later connectivity broadcast.
     */
    private void scheduleReconnect(long timeMs) {
        if ("channel_close".equals(state)
                || "channel_manager_close".equals(state)) {
            return;
        }

        // A retry can arrive before open has made the worker thread, because connection.open
        // blocks inside open. The thread made here is then reused by open.
        if (handler == null) {
            startWorkerThread();
        }

        requestQueue.pauseSend();
        requestQueue.pauseReceive();
        changeState("channel_suspended");

        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
        }

        // -1 means: take the delay from the backoff policy
        if (timeMs == -1) {
            timeMs = backoff.nextDelay();
        }
        if (NetworkUtil.isNetworkAvailable(context)) {
            Logger.debug(TAG, "channel retry connect socket, retry time:" + timeMs);
            retryTask = new Runnable() {

                @Override
                public void run() {
                    // Skips while a connect is underway, so an open blocked on the connect timeout
                    // is not raced by a second one.
                    if (connection.isConnecting()) {
                        return;
                    }
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        //disconnect and connect
                        Logger.debug(TAG, "channel retry connect socket reconnect");
                        connection.reconnect();
                        backoff.recordAttempt();
                    } else {
                        //add disconnect
                        Logger.debug(TAG, "channel retry connect socket disconnect");
                        connection.close();
                    }
                    retryTask = null;
                }
            };
            handler.postDelayed(retryTask, timeMs);
        } else {
            retryTask = new Runnable() {

                @Override
                public void run() {
                    //add disconnect
                    Logger.debug(TAG, "channel retry connect socket disconnect");
                    connection.close();
                }
            };
            handler.post(retryTask);
        }
    }

    public void addListener(ChannelEventListener listener) {
        addListener(listener, false);
    }

    /**
     * Null and duplicate listeners are ignored. With beInformed, the current state is sent to this
     * listener only, through the same notifier as later changes.
     */
    public void addListener(ChannelEventListener listener, boolean beInformed) {
        if (listener == null) {
            return;
        }
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        if (beInformed) {
            stateNotifier.submit(listener, getState());
        }
    }

    public void removeListener(ChannelEventListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public void enqueue(BaseProtocol msg) {
        // A queued message revives a closed or failed socket when the network is up, starting from
        // a fresh backoff. The message is queued either way.
        if (connection.isClosedOrFailed()
                && NetworkUtil.isNetworkAvailable(context)) {
            Logger.debug(TAG, "add request and retry connect");
            backoff.reset();
            scheduleReconnect(-1L);
        }
        requestQueue.enqueue(msg);
    }

    @Override
    public boolean removeData(BaseProtocol data) {
        return requestQueue.removeData(data);
    }

    @Override
    public boolean sendData(BaseProtocol data) throws Exception {
        return requestQueue.sendData(data);
    }

    @Override
    public void addDataListener(String messageTag, SocketMessageListener listener) {
        requestQueue.addDataListener(messageTag, listener);
    }

    @Override
    public void removeDataListener(SocketMessageListener listener) {
        requestQueue.removeDataListener(listener);
    }

    @Override
    public void removeListeners(String messageTag) {
        requestQueue.removeListeners(messageTag);
    }

    public void addConnectionListener(SocketErrorListener listener) {
        connection.addListener(listener);
    }

    public void addConnectionListener(SocketErrorListener listener, boolean beInformed) {
        connection.addListener(listener, beInformed);
    }

    public void removeConnectionListener(SocketErrorListener listener) {
        connection.removeListener(listener);
    }

    /**
     * Updates the field first, then hands the new state to stateNotifier once per listener. The
     * list lock is held throughout, so concurrent add or remove calls wait for the loop.
     */
    private void changeState(String state) {
        this.state = state;
        Logger.debug(TAG, "channel change state" + state);
        synchronized (listeners) {
            //notify datasource
            for (ChannelEventListener listener : listeners) {
                stateNotifier.submit(listener, state);
            }
        }
    }

    @Override
    public void onSocketError(String connectState) {
        // The wake lock acquired on connecting is released on each later outcome. On connected,
        // the queue starts on this connection with receiving resumed; sending is resumed only in
        // onRegistered. An error reconnects with backoff, while a close only pauses work and stops
        // registration and heartbeat without reconnecting.
        if ("socket_connecting".equals(connectState)) {
            //链接开始 申请wakelock
            Logger.debug(TAG, "on connection connecting");
            WakeLockManager.getInstance().acquire(context);
        } else if ("socket_connected".equals(connectState)) {
            Logger.debug(TAG, "on connection connected");
            WakeLockManager.getInstance().release();

            requestQueue.start(connection);
            requestQueue.resumeReceive();
            startRegistration();
        } else if ("socket_connect_err".equals(connectState)) {
            Logger.debug(TAG, "on connection error");
            WakeLockManager.getInstance().release();
            scheduleReconnect(-1L);
        } else if ("socket_connect_close".equals(connectState)) {
            Logger.debug(TAG, "on connection close");
            requestQueue.pauseSend();
            requestQueue.pauseReceive();
            registrar.stop();
            heartbeat.stop();
            WakeLockManager.getInstance().release();
        }
    }

    private void startRegistration() {
        registrar.start(-1L);
    }

    @Override
    public void onRegistered() {
        requestQueue.resumeSend();
        heartbeat.start();
        changeState("channel_running");
        backoff.reset();
        Logger.debug(TAG, "on register success");
    }

    @Override
    public void onRegisterFailed() {
        // A failed registration retries at once with no backoff delay, unlike socket errors and
        // heartbeat loss.
        scheduleReconnect(0L);
    }

    @Override
    public void onHeartbeatLost() {
        Logger.debug(TAG, "on heartbeat failed");
        scheduleReconnect(-1L);
    }

    /**
     * Registering also re-arms ignoreNetworkChange. The permission argument limits delivery to
     * broadcasters holding that permission, and priority 999 places this receiver early among
     * ordered-broadcast receivers.
     */
    private void registerNetworkReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(999);
        context.registerReceiver(networkReceiver, filter, "com.cytavel.permission.INNER_RECEIVER", null);
        receiverRegistered = true;
        ignoreNetworkChange = true;
    }

    private void unregisterNetworkReceiver(Context context) {
        if (receiverRegistered) {
            context.unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }

    private void registerDaemonTasks() {
        Logger.debug(TAG, "registerDaemonTasks");
        daemonScheduler.registerScreenReceiver(heartbeatTask);
    }

    private void unregisterDaemonTasks() {
        Logger.debug(TAG, "unregisterDaemonTasks");
        // Ends whatever the daemon scheduler started for heartbeatTask in registerDaemonTasks.
        daemonScheduler.stop();
    }

    // 心跳的定时任务
    private Runnable heartbeatTask = new Runnable() {

        @Override
        public void run() {
            // Sends only while channel_running, so a suspended or closed channel sends no daemon
            // heartbeat.
            if ("channel_running".equals(state)) {
                heartbeat.sendHeartbeat();
                Logger.debug(TAG, "send heart daemon");
            }

        }
    };

    public boolean isOpened() {
        return opened;
    }

    public RegisterManager getRegistrar() {
        return registrar;
    }

    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
