/*
 * A process-wide registry of hybrid service classes. Modules call register at start, and load
 * hands back the registered classes of a requested type.
 */
package com.dalbelio.hybrid;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of @HybridService classes that HybridServiceInflater reads. Each module registers its bridges at start.
 */
public final class HybridServiceLoader {
    private static final List<Class<?>> SERVICES = new ArrayList<>();

    private HybridServiceLoader() {
    }

    public static synchronized void register(Class<? extends BaseHybridService> service) {
        // Registering the same class twice keeps a single entry.
        if (!SERVICES.contains(service)) {
            SERVICES.add(service);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized <S> List<Class<S>> load(Class<S> type, ClassLoader classLoader) {
        List<Class<S>> result = new ArrayList<>();
        for (Class<?> service : SERVICES) {
            if (type.isAssignableFrom(service)) {
                result.add((Class<S>) service);
            }
        }
        return result;
    }
}
