package com.huawei.hms.hmsscankit;

/**
 * Stand-in for HMS ScanKit's weak-light callback (not served): true when the camera frames turn
 * dark enough that the torch should be offered, false when they are bright again.
 */
public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
