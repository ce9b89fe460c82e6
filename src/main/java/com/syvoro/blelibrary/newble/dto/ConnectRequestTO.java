/*
 * Immutable after construction: every field is final and there are no setters. Values are stored
 * exactly as passed with no checks. A null device, or a zero or negative timeout, is carried
 * through unchanged to whoever reads it.
 */
package com.syvoro.blelibrary.newble.dto;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * A connect request: the device, the context its GATT client is opened with, the timeout in
 * seconds and whether the system reconnects on its own.
 */
public class ConnectRequestTO {
    private final Context context;
    private final BluetoothDevice device;
    private final int timeout;
    private final boolean autoConnect;

    public ConnectRequestTO(Context context, BluetoothDevice device, int timeout, boolean autoConnect) {
        this.context = context;
        this.device = device;
        this.timeout = timeout;
        this.autoConnect = autoConnect;
    }

    public Context getContext() {
        return context;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }
}
