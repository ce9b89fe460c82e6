/*
 * Reports whether the device can use Bluetooth LE: the API level must be at least 18, and the
 * package manager must list the BLE hardware feature.
 */
package com.syvoro.blelibrary;

import android.content.Context;
import android.os.Build;

/**
 * BLE是否支持
 */

public class BleSupport {
    private static final String FEATURE_BLE = "android.hardware.bluetooth_le";
    public static boolean isBleSupported(Context context) {
        // 检查ble是否支持
        // Android 4.3 以上才具备蓝牙4.0的API。
        if (Build.VERSION.SDK_INT < 18) {
            return false;
        }

        if (!context.getApplicationContext()
                .getPackageManager()
                .hasSystemFeature(FEATURE_BLE)) {
            return false;
        }

        return true;
    }
}
