/*
 * Filled in by its user through the setters; both fields start null.
 */
package com.syvoro.blelibrary.newble.dto;

import android.bluetooth.BluetoothGatt;

/**
 * A connect result: its status and, on success, the connected GATT client.
 */
public class ConnectRetTO {
    public enum Status { SUCCESS, FAILURE, TIMEOUT }

    private Status status;
    private BluetoothGatt gatt;

    /**
     * Only converts and stores nothing, so the caller still has to call setStatus with the result.
     * It never yields TIMEOUT: any code other than GATT_SUCCESS becomes FAILURE.
     */
    public Status toStatus(int gattStatus) {
        return gattStatus == BluetoothGatt.GATT_SUCCESS ? Status.SUCCESS : Status.FAILURE;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }
}
