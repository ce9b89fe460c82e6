/*
 * Adds a CytaVelInterceptor, constructed with false, to a caller-supplied OkHttp client builder,
 * and logs the setup.
 */
package com.cytavel.network;

import android.util.Log;

import com.cytavel.networking.http.core.CytaVelInterceptor;

import okhttp3.OkHttpClient;

public class OkHttpInitializer {
    public static void init(OkHttpClient.Builder builder) {
        Log.d("okhttp","CytaVelOkhttp init");
        builder.addInterceptor(new CytaVelInterceptor(false));
    }
}
