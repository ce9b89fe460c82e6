// Stand-in for WMRouter's Router (com.sankuai.waimai.router, not served by any registry): the service table
// that the program fills with registerService and getService reads (interface + key -> implementation class,
// created on first lookup; a singleton is kept).
package com.sankuai.waimai.router;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Router {
    private static final Map<Class<?>, Map<String, Class<?>>> SERVICES = new HashMap<>();
    private static final Map<Class<?>, Object> SINGLETONS = new HashMap<>();
    private static final Map<Class<?>, Boolean> SINGLETON_FLAGS = new HashMap<>();

    private Router() {
    }

    public static synchronized void registerService(Class<?> interfaceClass, String key, Class<?> implementClass,
                                                    boolean singleton) {
        Map<String, Class<?>> byKey = SERVICES.get(interfaceClass);
        if (byKey == null) {
            byKey = new HashMap<>();
            SERVICES.put(interfaceClass, byKey);
        }
        byKey.put(key, implementClass);
        SINGLETON_FLAGS.put(implementClass, singleton);
    }

    public static synchronized <I> I getService(Class<I> interfaceClass, String key) {
        Map<String, Class<?>> byKey = SERVICES.get(interfaceClass);
        Class<?> implementClass = byKey == null ? null : byKey.get(key);
        return implementClass == null ? null : interfaceClass.cast(create(implementClass));
    }

    public static synchronized <I> List<I> getAllServices(Class<I> interfaceClass) {
        List<I> all = new ArrayList<>();
        Map<String, Class<?>> byKey = SERVICES.get(interfaceClass);
        if (byKey != null) {
            for (Class<?> implementClass : byKey.values()) {
                all.add(interfaceClass.cast(create(implementClass)));
            }
        }
        return all;
    }

    private static Object create(Class<?> implementClass) {
        Object instance = SINGLETONS.get(implementClass);
        if (instance != null) {
            return instance;
        }
        try {
            instance = implementClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + implementClass.getName(), e);
        }
        if (Boolean.TRUE.equals(SINGLETON_FLAGS.get(implementClass))) {
            SINGLETONS.put(implementClass, instance);
        }
        return instance;
    }
}
