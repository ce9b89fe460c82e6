package com.cytavel.router;

public abstract class RouteHandler extends com.sankuai.waimai.router.e.g {

    protected abstract boolean matches(RouteRequest request);

    @Override
    protected boolean a(com.sankuai.waimai.router.e.i request) {
        // Requests of other types never match this handler.
        if (request instanceof RouteRequest) {
            return matches((RouteRequest) request);
        }
        return false;
    }

    @Override
    protected void a(com.sankuai.waimai.router.e.i request, final com.sankuai.waimai.router.e.f callback) {
        // Requests of other types never get a callback, so their routing is never completed.
        if (request instanceof RouteRequest) {
            handle((RouteRequest) request, new RouteCallback() {
                @Override
                public void onComplete() {
                    callback.a();
                }

                @Override
                public void onError(int code) {
                    callback.a(code);
                }
            });
        }
    }

    protected abstract void handle(RouteRequest request, RouteCallback callback);
}
