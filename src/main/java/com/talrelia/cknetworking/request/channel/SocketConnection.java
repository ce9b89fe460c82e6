/*
 * Owns one plain TCP socket and tracks its lifecycle as a string state: close, connecting,
 * connected, connect_err or closeing. Every change is sent to each registered SocketErrorListener
 * through stateNotifier. open connects with a blocking 5 s timeout, close tears the socket down,
 * write sends length-prefixed frames, and read passes straight through to the input stream. I/O
 * failures move the state to socket_connect_err so listeners can react. setHost and setPort must
 * be called before open.
 */
package com.talrelia.cknetworking.request.channel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;

import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.util.ByteConverter;
import com.talrelia.cknetworking.util.HandlerThreadTask;

public final class SocketConnection implements Transport {

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; checkBodyLength rejects lengths equal to or above it.
     */
    private static final int MAX_BODY_LENGTH = 10 * 1024 * 1024;
    /**
     * Connect timeout in milliseconds; open blocks its caller up to this long.
     */
    private static final int CONNECT_TIMEOUT = 1000 * 5;
    private static final String TAG = "SocketConnection";
    private Socket socket;
    private String host;
    private int port;

    public SocketConnection setHost(String host) {
        this.host = host;
        return this;
    }

    public SocketConnection setPort(int port) {
        this.port = port;
        return this;
    }

    /**
     * Ignored while connecting or connected. Listeners see socket_connecting, then either
     * socket_connected or socket_connect_err. On failure the created socket stays assigned, so a
     * later close, which is allowed in socket_connect_err, releases it.
     */
    @Override
    public synchronized void open() {
        if ("socket_connecting".equals(state) || "socket_connected".equals(state)) {
            return;
        }

        changeState("socket_connecting");

        try {
            Logger.debug(TAG, "connect begin");
            socket = SocketFactory.getDefault().createSocket();
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            Logger.debug(TAG, "connect success");
        } catch (Exception e) {
            Logger.error(TAG, "connect error", e);
            changeState("socket_connect_err");
            return;
        }
        changeState("socket_connected");
    }

    /**
     * Closes first because open ignores a connected socket. From socket_connecting, both calls do
     * nothing.
     */
    public synchronized void reconnect() {
        Logger.debug(TAG, "connection reconnect");
        close();
        open();
    }

    /**
     * Goes through socket_connect_closeing to socket_connect_close. Each teardown step has its own
     * catch, so a failing shutdown does not skip the final socket.close. socket is cleared only
     * when that close succeeds.
     */
    @Override
    public synchronized void close() {
        // Closing is a no-op unless connected or failed, so a socket that is still connecting
        // is not closed here.
        if (!"socket_connected".equals(state) && !"socket_connect_err".equals(state)) {
            return;
        }
        changeState("socket_connect_closeing");
        if (socket != null) {
            Logger.debug(TAG, "disconnect begin");
            try {
                socket.shutdownOutput();
            } catch (Exception ignored) {
            }

            try {
                socket.shutdownInput();
            } catch (Exception ignored) {
            }

            try {
                OutputStream outputStream = socket.getOutputStream();
                outputStream.close();
            } catch (Exception ignored) {
            }

            try {
                InputStream inputStream = socket.getInputStream();
                inputStream.close();
            } catch (Exception ignored) {
            }

            try {
                socket.close();
                socket = null;
                Logger.debug(TAG, "disconnect success");
            } catch (IOException e) {
                Logger.error(TAG, "disconnect error" + e.getLocalizedMessage());
            }
        }
        changeState("socket_connect_close");
    }

    /**
     * Delivers each state to one listener through handle, logging an exception from onSocketError
     * instead of letting it propagate.
     */
    private final HandlerThreadTask<String, SocketErrorListener> stateNotifier =
            new HandlerThreadTask<String, SocketErrorListener>("socket_connection") {

                @Override
                protected void handle(SocketErrorListener listener, String data) {
                    try {
                        listener.onSocketError(data);
                    } catch (Exception e) {
                        Logger.warn(TAG, "error on socket connection state change", e);
                    }

                }
            };

    private final List<SocketErrorListener> listeners = Collections.synchronizedList(new ArrayList<SocketErrorListener>());

    /**
     * Starts closed, so the first open proceeds.
     */
    private String state = "socket_connect_close";

    public String getState() {
        return state;
    }

    private void changeState(String state) {
        this.state = state;
        Logger.debug(TAG, "change connection state: " + state);
        synchronized (listeners) {
            //notify datasource
            for (SocketErrorListener listener : listeners) {
                stateNotifier.submit(listener, state);
            }
        }
    }

    public boolean isConnected() {
        return "socket_connected".equals(state);
    }

    public boolean isConnecting() {
        return "socket_connecting".equals(state);
    }

    /**
     * socket_connect_closeing counts as neither, so enqueue in SocketChannelManager does not
     * trigger a reconnect during a teardown.
     */
    public boolean isClosedOrFailed() {
        return "socket_connect_close".equals(getState())
                || "socket_connect_err".equals(getState());
    }

    /**
     * Sends a length prefix from ByteConverter.toBytes(data.length), then the bytes, then one
     * flush. It is synchronized so frames from two writers do not interleave. Any failure,
     * including not being connected, goes through handleIoError and is rethrown.
     */
    @Override
    public synchronized void write(byte[] data) throws Exception {
        Logger.debug(TAG, "write begin");
        try {
            ensureConnected();
            byte[] length = ByteConverter.toBytes(data.length);
            socket.getOutputStream().write(length);
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            Logger.debug(TAG, "write end true");
        }catch (IOException e) {
            Logger.error(TAG, "write error " + e.getLocalizedMessage());
            handleIoError();
            throw e;
        }catch (Exception exception) {
            Logger.error(TAG, "write error " + exception.getLocalizedMessage());
            handleIoError();
            throw exception;
        }
    }

    /**
     * Not synchronized, so a read blocked on the stream does not hold the lock that close needs.
     * Returns what InputStream.read returns, including -1 at end of stream.
     */
    @Override
    public int read(byte[] buffer, int offset, int byteCount) throws Exception {
        Logger.debug(TAG, "read data begin");
        try {
            ensureConnected();
            return socket.getInputStream().read(buffer, offset, byteCount);
        } catch (IOException e) {
            Logger.error(TAG, "read data error " + e.getLocalizedMessage());
            handleIoError();
            throw e;
        }catch (Exception exception) {
            Logger.error(TAG, "read data error " + exception.getLocalizedMessage());
            handleIoError();
            throw exception;
        }
    }

    /**
     * During closeing, close or connecting an I/O error is expected, such as a read broken by
     * close's shutdownInput. The state is then left alone and no socket_connect_err is reported.
     */
    private void handleIoError() {
        if (!"socket_connect_closeing".equals(state)
                && !"socket_connect_close".equals(state)
                && !"socket_connecting".equals(state)) {
            changeState("socket_connect_err");
        }
    }

    /**
     * Example: 10,485,759 passes, while 10,485,760 fails and marks a connected socket as failed.
     */
    public boolean checkBodyLength(long length) {
        if (length >= MAX_BODY_LENGTH) {
            Logger.error(TAG, "Tcp body length is more than 10m!!");
            handleIoError();
            return false;
        }
        return true;
    }

    private void ensureConnected() throws IllegalStateException {
        if (socket == null || !isConnected()) {
            throw new IllegalStateException("socket is not connected!");
        }
    }

    public void addListener(SocketErrorListener listener) {
        addListener(listener, false);
    }

    /**
     * Null and duplicate listeners are ignored; beInformed sends the current state to this
     * listener only.
     */
    public void addListener(SocketErrorListener listener, boolean beInformed) {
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

    public void removeListener(SocketErrorListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public void clearListeners() {
        listeners.clear();
    }
}
