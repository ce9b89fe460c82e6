/*
 * A process-wide registry of environments keyed by biz type. It is backed by a ConcurrentHashMap,
 * so registration and lookup may happen on different threads.
 */
package com.cytavel.gateway.core.env;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The environments that have been built, by business type; each environment registers itself when
 * it is constructed, so the latest one of a type is the one handed out.
 */
public class EnvironmentFactory {

    private static final EnvironmentFactory INSTANCE = new EnvironmentFactory();

    private final ConcurrentHashMap<String, BaseEnvironment> environments = new ConcurrentHashMap<>();

    public static EnvironmentFactory getInstance() {
        return INSTANCE;
    }

    public void register(BaseEnvironment environment) {
        // Replaces any earlier environment with the same biz type. ConcurrentHashMap rejects null
        // keys, so getBizType must not return null here.
        environments.put(environment.getBizType(), environment);
    }

    public BaseEnvironment getEnvironment(String bizType) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key; a type that
        // was never registered also gives null.
        return bizType == null ? null : environments.get(bizType);
    }
}
