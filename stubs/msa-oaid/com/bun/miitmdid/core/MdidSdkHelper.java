package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * Stand-in for the MSA OAID SDK (a device vendor service, not rebuilt): no vendor id service runs
 * here, so InitSdk reports the device as unsupported (1008612) and hands the listener no supplier.
 */
public class MdidSdkHelper {

    public static final int DEVICE_NOT_SUPPORTED = 1008612;

    /**
     * Accepts any non-empty certificate text.
     */
    public static boolean InitCert(Context context, String cert) {
        return !TextUtils.isEmpty(cert);
    }

    public static int InitSdk(Context context, boolean isSupportRequestOAIDPermission, boolean isGetOAID,
                              boolean isGetVAID, boolean isGetAAID, IIdentifierListener listener) {
        if (listener != null) {
            listener.onSupport(null);
        }
        return DEVICE_NOT_SUPPORTED;
    }
}
