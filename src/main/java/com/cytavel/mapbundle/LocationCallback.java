/*
 * Callback that reports either a successful AMapLocation or a failure code with its message.
 */
package com.cytavel.mapbundle;

import com.amap.api.location.AMapLocation;

public interface LocationCallback {
    public void onLocationSuccess(AMapLocation location);
    public void onLocationFail(int errorCode, String errorInfo);
}
