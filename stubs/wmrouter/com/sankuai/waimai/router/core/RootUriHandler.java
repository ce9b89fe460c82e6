// Stand-in for WMRouter (com.sankuai.waimai.router): the top of the routing tree. startUri runs a request
// through the interceptors and child handlers and reports the result to the request's own listener and to the
// global listener; a request that no handler takes ends with 404.
package com.sankuai.waimai.router.core;

import android.content.Context;

/**
 * Runs a request through its interceptors and child handlers, then reports the final code first to
 * the request's own listener and then to the global one. A null request or a request without a
 * Context only logs here and reaches no listener, whereas WMRouter reports CODE_BAD_REQUEST for
 * it.
 */
public class RootUriHandler extends ChainedHandler {
    private final Context context;
    private OnCompleteListener globalOnCompleteListener;

    public RootUriHandler(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public RootUriHandler setGlobalOnCompleteListener(OnCompleteListener listener) {
        this.globalOnCompleteListener = listener;
        return this;
    }

    public OnCompleteListener getGlobalOnCompleteListener() {
        return globalOnCompleteListener;
    }

    @Override
    protected boolean shouldHandle(UriRequest request) {
        return true;
    }

    public void startUri(final UriRequest request) {
        if (request == null || request.getContext() == null) {
            Debugger.fatal("UriRequest without a Context");
            return;
        }
        Debugger.d("startUri: %s", request);
        handle(request, new UriCallback() {
            @Override
            public void onNext() {
                finish(request, UriResult.CODE_NOT_FOUND);
            }

            @Override
            public void onComplete(int resultCode) {
                finish(request, resultCode);
            }
        });
    }

    private void finish(UriRequest request, int resultCode) {
        OnCompleteListener own = request.getOnCompleteListener();
        if (resultCode == UriResult.CODE_SUCCESS) {
            if (own != null) {
                own.onSuccess(request);
            }
            if (globalOnCompleteListener != null) {
                globalOnCompleteListener.onSuccess(request);
            }
        } else {
            Debugger.w("route %s ended with %d", request, resultCode);
            if (own != null) {
                own.onError(request, resultCode);
            }
            if (globalOnCompleteListener != null) {
                globalOnCompleteListener.onError(request, resultCode);
            }
        }
    }
}
