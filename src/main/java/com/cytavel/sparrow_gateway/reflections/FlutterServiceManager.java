/*
 * Hands out service objects by name, creating each one through the FlutterServiceInflater
 * singleton on first request and keeping it in a static map so later calls with the same name
 * return the same object. Base services and invocation services live in separate caches, so one
 * name can have one entry in each. A null from the inflater is logged and returned without being
 * cached, so the next call tries creation again.
 */
package com.cytavel.sparrow_gateway.reflections;

import android.util.Log;

import com.cytavel.sparrow_gateway.bases.BaseSparrowService;
import com.cytavel.sparrow_gateway.bases.ISparrowInvocationService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FlutterServiceManager {
    private static final String TAG = "FLUTTER_SERVICE_MANAGER";
    private static Map<String, BaseSparrowService> serviceCache = new HashMap<>();
    private static Map<String, ISparrowInvocationService> invocationServiceCache = new HashMap<>();

    public static BaseSparrowService getService(String serviceName) throws Exception {
        BaseSparrowService service = serviceCache.get(serviceName);
        // A miss means either first use or an earlier failed creation; exceptions from the
        // inflater propagate to the caller.
        if (service == null) {
            service = FlutterServiceInflater.getInstance().createSparrowService(serviceName);
            if (service != null) {
                Log.e(TAG, "getService: 已创建 " + serviceName + "的实例");
                serviceCache.put(serviceName, service);
            } else {
                Log.e(TAG, "getService: 无法创建 " + serviceName + "的实例");
            }
        }
        return service;
    }

    public static ISparrowInvocationService getInvocationService(String serviceName) throws Exception {
        ISparrowInvocationService service = invocationServiceCache.get(serviceName);
        if (service == null) {
            service = FlutterServiceInflater.getInstance().createInvocationService(serviceName);
            if (service != null) {
                invocationServiceCache.put(serviceName, service);
            } else {
                Log.e(TAG, "getInvocationService: 无法创建 " + serviceName + "的实例");
            }
        }
        return service;
    }

    /**
     * Not cached: each call builds a fresh FlutterServiceLoader for serviceClass using that
     * class's own loader and returns its iterator.
     */
    public static <T> Iterator<Class<T>> getOtherService(String serviceName, Class<T> serviceClass) {
        FlutterServiceLoader<T> serviceLoader = FlutterServiceLoader.load(serviceClass, serviceClass.getClassLoader());
        return serviceLoader.iterator();
    }
}
