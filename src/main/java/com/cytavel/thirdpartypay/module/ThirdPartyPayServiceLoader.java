/*
 * register appends a class once, keeping registration order, and load returns a new list of the
 * registered classes assignable to the requested type. Both methods are synchronized on the class,
 * so registration and lookup never interleave.
 */
package com.cytavel.thirdpartypay.module;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of @ThirdPartyPayService channel classes that ThirdPartyPayApi reads. Each channel
 * module registers its classes at start.
 */
public final class ThirdPartyPayServiceLoader {
    private static final List<Class<?>> SERVICES = new ArrayList<>();

    private ThirdPartyPayServiceLoader() {
    }

    public static synchronized void register(Class<?> service) {
        // A class that is already registered is ignored.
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
