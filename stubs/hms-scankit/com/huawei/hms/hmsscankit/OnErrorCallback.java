package com.huawei.hms.hmsscankit;

/** Stand-in for HMS ScanKit's error callback (not served): see RemoteView for the codes. */
public interface OnErrorCallback {
    void onError(int errorCode);
}
