/*
 * Receives scan results: each found device with its address, or an int error such as ERROR_SCAN or
 * ERROR_CONNECT.
 */
package com.syvoro.blelibrary;

import android.bluetooth.BluetoothDevice;

/**
 * Error codes reuse 10 and 11, which also mean scan and connect steps in BleStatusListener.
 */
public interface ScanCallback {
    void onDeviceFound(String address, BluetoothDevice device);
    void onError(int err);

    public static final int ERROR_SCAN = 10;
    public static final int ERROR_CONNECT = 11;
}
