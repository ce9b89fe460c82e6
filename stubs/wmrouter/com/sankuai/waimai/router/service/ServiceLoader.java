// Stand-in for WMRouter (com.sankuai.waimai.router): the service table. The program registers an
// implementation class (or a ready instance) of an interface under a key; get/getAll create the
// implementations (no-argument constructor, or a Kotlin object's INSTANCE), once for a singleton.
package com.sankuai.waimai.router.service;

import com.sankuai.waimai.router.core.Debugger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServiceLoader<I> {
    private static final Map<Class<?>, ServiceLoader<?>> LOADERS = new HashMap<>();

    private final Class<I> interfaceClass;
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    private static final class Entry {
        final Class<?> implementClass;
        final boolean singleton;
        Object instance;

        Entry(Class<?> implementClass, boolean singleton, Object instance) {
            this.implementClass = implementClass;
            this.singleton = singleton;
            this.instance = instance;
        }

        synchronized Object get() {
            if (instance != null && singleton) {
                return instance;
            }
            Object created = create(implementClass);
            if (singleton) {
                instance = created;
            }
            return created;
        }
    }

    private ServiceLoader(Class<I> interfaceClass) {
        this.interfaceClass = interfaceClass;
    }

    @SuppressWarnings("unchecked")
    public static <T> ServiceLoader<T> load(Class<T> interfaceClass) {
        synchronized (LOADERS) {
            ServiceLoader<?> loader = LOADERS.get(interfaceClass);
            if (loader == null) {
                loader = new ServiceLoader<>(interfaceClass);
                LOADERS.put(interfaceClass, loader);
            }
            return (ServiceLoader<T>) loader;
        }
    }

    /** Registers an implementation class of an interface under a key. */
    public static void put(Class<?> interfaceClass, String key, Class<?> implementClass, boolean singleton) {
        if (!interfaceClass.isAssignableFrom(implementClass)) {
            Debugger.fatal(implementClass + " does not implement " + interfaceClass);
            return;
        }
        ServiceLoader<?> loader = load(interfaceClass);
        synchronized (loader.entries) {
            loader.entries.put(key == null ? implementClass.getName() : key,
                    new Entry(implementClass, singleton, null));
        }
    }

    /** Registers a ready instance of an interface under a key. */
    public static <T> void put(Class<T> interfaceClass, String key, T instance) {
        ServiceLoader<T> loader = load(interfaceClass);
        synchronized (loader.entries) {
            loader.entries.put(key == null ? instance.getClass().getName() : key,
                    new Entry(instance.getClass(), true, instance));
        }
    }

    private static Object create(Class<?> implementClass) {
        try {
            try {
                // a Kotlin object
                return implementClass.getField("INSTANCE").get(null);
            } catch (NoSuchFieldException e) {
                java.lang.reflect.Constructor<?> constructor = implementClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            }
        } catch (Exception e) {
            Debugger.fatal(e);
            return null;
        }
    }

    /** The implementation registered under the key, or null. */
    public I get(String key) {
        Entry entry;
        synchronized (entries) {
            entry = entries.get(key);
        }
        return entry == null ? null : interfaceClass.cast(entry.get());
    }

    /** Every registered implementation, in registration order. */
    public List<I> getAll() {
        List<Entry> all;
        synchronized (entries) {
            all = new ArrayList<>(entries.values());
        }
        if (all.isEmpty()) {
            return Collections.emptyList();
        }
        List<I> services = new ArrayList<>(all.size());
        for (Entry entry : all) {
            Object service = entry.get();
            if (service != null) {
                services.add(interfaceClass.cast(service));
            }
        }
        return services;
    }
}
