/*
 * Interceptor that lets subclasses act on a RouteRequest before it is handled; any other request
 * passes straight on.
 */
package com.cytavel.router;

public abstract class RouteListener implements com.sankuai.waimai.router.core.UriInterceptor {
    @Override
    public void intercept(com.sankuai.waimai.router.core.UriRequest request, final com.sankuai.waimai.router.core.UriCallback callback) {
        if (request instanceof RouteRequest) {
            // Completing continues the chain via onNext; an error code stops it via onComplete.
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
        } else {
            callback.onNext();
        }
    }

    protected abstract void handle(RouteRequest request, RouteCallback callback);
}
