package com.amap.sctx;

import android.content.Context;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the AMap SCTX SDK's driver navigation controller (the SDK is not served and its
 * route-sync servers do not run here): it keeps what it was built with and reports its spot layer
 * as hidden.
 */
public class c_2 {
    private final Context context;
    private final AMap map;
    private final SCTXNaviView naviView;
    private final i options;
    private final a_2 listener;

    public c_2(Context context, i options, SCTXNaviView naviView, a_2 listener) {
        this(context, null, options, naviView, listener);
    }

    public c_2(Context context, AMap map, i options, a_2 listener) {
        this(context, map, options, null, listener);
    }

    private c_2(Context context, AMap map, i options, SCTXNaviView naviView, a_2 listener) {
        this.context = context;
        this.map = map;
        this.options = options;
        this.naviView = naviView;
        this.listener = listener;
        if (listener != null) listener.a(false);
    }
}
