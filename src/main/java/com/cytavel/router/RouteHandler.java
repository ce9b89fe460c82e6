/*
 * Adapts the router library's UriHandler so subclasses deal only with RouteRequest. shouldHandle
 * accepts a request only if it is a RouteRequest that matches, and handleInternal bridges the
 * subclass's RouteCallback to the library's UriCallback.
 */
package com.cytavel.router;

public abstract class RouteHandler extends com.sankuai.waimai.router.core.UriHandler {

    protected abstract boolean matches(RouteRequest request);

    @Override
    protected boolean shouldHandle(com.sankuai.waimai.router.core.UriRequest request) {
        if (request instanceof RouteRequest) {
            return matches((RouteRequest) request);
        }
        return false;
    }

    @Override
    protected void handleInternal(com.sankuai.waimai.router.core.UriRequest request, final com.sankuai.waimai.router.core.UriCallback callback) {
        if (request instanceof RouteRequest) {
            // onComplete passes the request on to the next handler via onNext, while onError ends
            // processing with its code via onComplete.
            handle((RouteRequest) request, new RouteCallback() {
                @Override
                public void onComplete() {
                    callback.onNext();
                }

                @Override
                public void onError(int code) {
                    callback.onComplete(code);
                }
            });
        }
    }

    protected abstract void handle(RouteRequest request, RouteCallback callback);
}
