package com.cytavel.publicbundle.logging;

import android.util.Log;

/**
 * The app's plain logging facade.
 */
public class AppLogger {

    private static final String TAG = "AppLogger";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
