/*
 * Request type used by Router, built either from a parsed URI or from a path with parameters. It
 * can carry a success/failure callback: setCallback registers a completion listener that forwards
 * the library's success and error events to that callback.
 */
package com.cytavel.router;

import android.content.Context;
import android.net.Uri;

import com.cytavel.router.callback.RouteCallback;
import com.sankuai.waimai.router.common.DefaultUriRequest;

import java.util.HashMap;

public class RouteRequest extends DefaultUriRequest {

    /**
     * Package-private, so requests are created through Router.
     */
    RouteRequest(Context context, Uri uri) {
        super(context, uri);
    }

    RouteRequest(Context context, String path,
                        HashMap<String, Object> params) {
        super(context, path, params);
    }

    private RouteCallback callback;

    /**
     * 设置回调监听
     *
     * @param callback 回调
     * @return this
     */
    public RouteRequest setCallback(final RouteCallback callback) {
            // This callback is the type imported from the callback subpackage, with onSuccess and
            // onFailure, not the same-named interface in this package.
            this.callback = callback;

        // A null callback registers no listener.
        if (callback != null) {
            onComplete(new com.sankuai.waimai.router.core.OnCompleteListener() {
                @Override
                public void onSuccess(com.sankuai.waimai.router.core.UriRequest request) {
                    if (request instanceof RouteRequest) {
                        RouteRequest.this.callback.onSuccess((RouteRequest) request);
                    }
                }

                @Override
                public void onError(com.sankuai.waimai.router.core.UriRequest request, int code) {
                    if (request instanceof RouteRequest) {
                        RouteRequest.this.callback.onFailure((RouteRequest) request, code);
                    }
                }
            });
        }
        return this;
    }
}
