package com.cytavel.logger.storage.files;

import android.content.Context;

import com.cytavel.hiubt.utils.NetworkStatusUtils;

/**
 * The network type for the device info header of a log file.
 */
public final class NetworkUtils2 {

    private NetworkUtils2() {
    }

    public static String getNetwork(Context context) {
        return NetworkStatusUtils.getNetworkType(context);
    }
}
