package com.cytavel.router;

import android.content.Context;
import android.net.Uri;

import com.cytavel.router.callback.RouteResultListener;
import com.sankuai.waimai.router.b.c;

import java.util.HashMap;

public class RouteRequest extends c {

    RouteRequest(Context context, Uri uri) {
        super(context, uri);
    }

    RouteRequest(Context context, String path,
                        HashMap<String, Object> params) {
        super(context, path, params);
    }

    private RouteResultListener callback;

    /**
     * 设置回调监听
     *
     * @param callback 回调
     * @return this
     */
    public RouteRequest setCallback(final RouteResultListener callback) {
            // The field is set even when the listener is null.
            this.callback = callback;

        if (callback != null) {
            // The listener reads the field at call time, so a later setCallback call replaces the
            // listener that gets notified.
            a(new com.sankuai.waimai.router.e.d() {
                @Override
                public void a(com.sankuai.waimai.router.e.i request) {
                    if (request instanceof RouteRequest) {
                        RouteRequest.this.callback.onSuccess((RouteRequest) request);
                    }
                }

                @Override
                public void a(com.sankuai.waimai.router.e.i request, int code) {
                    if (request instanceof RouteRequest) {
                        RouteRequest.this.callback.onError((RouteRequest) request, code);
                    }
                }
            });
        }
        return this;
    }
}
