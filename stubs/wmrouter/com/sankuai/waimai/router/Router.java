// Stand-in for WMRouter (com.sankuai.waimai.router, not served by any registry): the static entry. init takes
// the root handler that every startUri goes through; services are looked up in the ServiceLoader table that
// the program fills with registerService.
package com.sankuai.waimai.router;

import android.content.Context;

import com.sankuai.waimai.router.common.DefaultUriRequest;
import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.RootUriHandler;
import com.sankuai.waimai.router.core.UriRequest;
import com.sankuai.waimai.router.service.ServiceLoader;

import java.util.List;

public final class Router {
    private static RootUriHandler rootHandler;

    private Router() {
    }

    public static void init(RootUriHandler handler) {
        rootHandler = handler;
    }

    public static RootUriHandler getRootHandler() {
        return rootHandler;
    }

    public static void startUri(UriRequest request) {
        if (rootHandler == null) {
            Debugger.fatal("Router.init has not been called");
            return;
        }
        rootHandler.startUri(request);
    }

    public static void startUri(Context context, String uri) {
        startUri(new DefaultUriRequest(context, uri));
    }

    public static void registerService(Class<?> interfaceClass, String key, Class<?> implementClass,
                                       boolean singleton) {
        ServiceLoader.put(interfaceClass, key, implementClass, singleton);
    }

    public static <I> I getService(Class<I> interfaceClass, String key) {
        return ServiceLoader.load(interfaceClass).get(key);
    }

    public static <I> List<I> getAllServices(Class<I> interfaceClass) {
        return ServiceLoader.load(interfaceClass).getAll();
    }
}
