package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

/** Stand-in for HMS ScanKit's result callback (not served): the codes found in one camera frame. */
public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
