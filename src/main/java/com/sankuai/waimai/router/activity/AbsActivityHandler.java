/*
 * Base routing handler that turns a URI request into an Activity start. handleInternal asks the
 * subclass for an explicit Intent, attaches the request URI and source, and records whether to
 * restrict the target package. It then starts the Activity and reports the resulting code, first
 * to the onRouteIntent hook and then to the callback. shouldHandle returns true, so every request
 * reaching this handler is handled.
 */
package com.sankuai.waimai.router.activity;

import android.content.Intent;

import com.sankuai.waimai.router.components.RouterComponents;
import com.sankuai.waimai.router.components.UriSourceTools;
import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.UriCallback;
import com.sankuai.waimai.router.core.UriHandler;
import com.sankuai.waimai.router.core.UriRequest;

public abstract class AbsActivityHandler extends UriHandler {

    /**
     * 从request创建显式Intent
     * @param request 路由请求
     */
    protected abstract Intent createIntent(UriRequest request);

    /**
     * 是否限定跳转的Activity所属的包名
     */
    protected boolean isLimitPackage() {
        return true;
    }

    @Override
    protected boolean shouldHandle(UriRequest request) {
        return true;
    }

    @Override
    protected void handleInternal(UriRequest request, UriCallback callback) {
        Intent intent = createIntent(request);
        // Only an Intent that names a concrete component is accepted. A missing Intent or
        // component ends the request with code 500, and nothing is started.
        if (intent == null || intent.getComponent() == null) {
            Debugger.fatal("AbsActivityHandler.createIntent()应返回的带有ClassName的显式跳转Intent");
            callback.onComplete(500);
            return;
        }
        intent.setData(request.getUri());
        UriSourceTools.setIntentSource(intent, request);
        // The IfAbsent put keeps any value the caller already set on the request, so
        // isLimitPackage only supplies the default.
        request.putFieldIfAbsent("com.sankuai.waimai.router.activity.limit_package", isLimitPackage());
        int code = RouterComponents.startActivity(request, intent);
        onRouteIntent(request, code);
        callback.onComplete(code);
    }

    /**
     * 跳转之后调用
     *
     * @param code 跳转的状态码
     */
    protected void onRouteIntent(UriRequest request, int code) {}

    @Override
    public String toString() {
        return "ActivityHandler";
    }
}
