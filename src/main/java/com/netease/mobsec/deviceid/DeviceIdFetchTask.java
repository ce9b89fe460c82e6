/*
 * Background job that fetches the primary identifier with a 2000 ms blocking timeout and stores
 * it, or null on failure, in DeviceIdManager.deviceId. It then counts down the shared readyLatch
 * so that requestDeviceId can stop waiting.
 */
package com.netease.mobsec.deviceid;

import android.content.Context;

public class DeviceIdFetchTask implements Runnable {
    public final Context context;

    public DeviceIdFetchTask(DeviceIdManager manager, Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        String imeiOrMeid = null;

        try {
            imeiOrMeid = DecryptKit.fetchInfoBlocking(this.context, 2000L).id;
        } catch (Exception e) {
        }

        DeviceIdManager.deviceId = imeiOrMeid;
        if (DeviceIdManager.readyLatch != null) {
            DeviceIdManager.readyLatch.countDown();
        }

    }
}
