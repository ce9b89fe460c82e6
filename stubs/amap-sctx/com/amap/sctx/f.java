package com.amap.sctx;

import android.content.Context;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the AMap SCTX SDK's navigator (the SDK is not served and its servers do not run
 * here): it keeps what it was built with and reports its spot layer as hidden.
 */
public class f {
    private final Context context;
    private final AMap map;
    private final i options;
    private final a_2 listener;

    public f(Context context, AMap map, i options, a_2 listener) {
        this.context = context;
        this.map = map;
        this.options = options;
        this.listener = listener;
        if (listener != null) listener.a(false);
    }
}
