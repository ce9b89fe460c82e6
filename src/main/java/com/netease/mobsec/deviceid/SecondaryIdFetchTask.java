/*
 * Background job that asks DeviceIdUtils2.getOaid for the secondary identifier and stores it in
 * DeviceIdManager.altDeviceId. In finally it counts down readyLatch, so a waiting request proceeds
 * even when the lookup throws.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;

public class SecondaryIdFetchTask implements Runnable {
    public final Context context;

    public SecondaryIdFetchTask(DeviceIdManager manager, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            DeviceIdManager.altDeviceId = DeviceIdUtils2.getOaid(this.context);
        } catch (Exception e) {
        } finally {
            if (DeviceIdManager.readyLatch != null) {
                DeviceIdManager.readyLatch.countDown();
            }

        }

    }
}
