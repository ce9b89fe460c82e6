package com.cytavel.router;

public abstract class RouteListener implements com.sankuai.waimai.router.e.h {
    @Override
    public void a(com.sankuai.waimai.router.e.i request, final com.sankuai.waimai.router.e.f callback) {
        // Requests of other types are completed at once, so they pass through.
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
        } else {
            callback.a();
        }
    }

    protected abstract void handle(RouteRequest request, RouteCallback callback);
}
