/*
 * Empty utility holder; its private constructor stops instances being created.
 */
package com.netease.mobsec.deviceid;

public final class DeviceIdUtils {
    private DeviceIdUtils() {
    }
}
