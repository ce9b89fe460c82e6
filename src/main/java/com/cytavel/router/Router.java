/*
 * Static entry point for navigation and service lookup. open and openPath build a RouteRequest
 * from a full URI string, or from a path under the configured app scheme and host, and start it at
 * once. The request variants return the request unstarted so callers can configure it first.
 * openAndWait starts a request and waits for its outcome. The service methods delegate to the
 * router library's ServiceLoader.
 */
package com.cytavel.router;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cytavel.router.config.RouterAppInfo;
import com.cytavel.router.config.RouterInitializer;
import com.cytavel.router.intent.RouteFuture;
import com.sankuai.waimai.router.service.ServiceLoader;

import java.util.List;

public class Router {
    public static void open(Context context, String uri) {
        uriRequest(context, uri).start();
    }

    public static void openPath(Context context, String path) {
        pathRequest(context, path).start();
    }

    /**
     * The argument becomes the URI path; scheme and authority come from the initializer's app
     * info.
     */
    public static RouteRequest pathRequest(Context context, String host) {
        return new RouteRequest(context, buildUri(host));
    }

    public static RouteRequest uriRequest(Context context, String uri) {
        return new RouteRequest(context, parseUri(uri));
    }

    /**
     * Returns whatever awaitResult reports after the request starts; the wait can throw
     * InterruptedException.
     */
    public static boolean openAndWait(Context context, String uri) throws InterruptedException {
        RouteFuture result = new RouteFuture();
        // The target is parsed as a full URI, as in open. The same listener is registered
        // twice, once for each interface.
        uriRequest(context, uri)
                .setIntentStarter(result)
                .onComplete(result)
                .start();
        return result.awaitResult();
    }

    public static <I> I getService(Class<I> serviceType) {
        List<I> serviceList = ServiceLoader.load(serviceType).getAll();
        int size = serviceList.size();
        // Returns null when nothing is registered, otherwise the first implementation in the
        // loader's list.
        if (serviceList.isEmpty()) {
            return null;
        }
        return serviceList.get(0);
    }

    public static <I> List<I> getServices(Class<I> serviceType) {
        return ServiceLoader.load(serviceType).getAll();
    }

    public static <I> I getServiceByKey(Class<I> serviceType, String key) {
        I service = null;
        try {
            // Any lookup failure is printed and turned into a null result.
            service = ServiceLoader.load(serviceType).get(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return service;
    }

    public static void registerService(Class serviceType,
                                              String key,
                                              Class serviceImpl,
                                              boolean isSingleton) {
         ServiceLoader.put(serviceType, key, serviceImpl, isSingleton);
    }

    private static Uri buildUri(String host) {
        RouterAppInfo config = RouterInitializer.INSTANCE.getConfig().getAppInfo();
        String appHost = "";
        String scheme = "";
        // Without app info, both scheme and authority stay empty strings.
        if (config != null) {
            scheme = config.getAppScheme();
            appHost = config.getAppHost();
        }
        return new Uri.Builder().scheme(scheme)
                .authority(appHost)
                .path(host)
                .build();
    }

    private static Uri parseUri(String uri) {
        // Surrounding whitespace is trimmed; null or empty input skips the trim.
        if (!TextUtils.isEmpty(uri)) {
            uri = uri.trim();
        }
        Uri targetUri = Uri.parse(uri);
        if (SchemeRouter.INSTANCE.isCustomScheme(targetUri.getScheme())) {
        }
        return targetUri;
    }
}
