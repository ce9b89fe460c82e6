/*
 * register stores one target per name, replacing any earlier one; resolve passes a null Bundle
 * with every result.
 */
package com.cytavel.transactorlibrary.modulebridge.core;

import android.content.Context;

import com.cytavel.transactorlibrary.modulebridge.callback.Callback;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The modules by bundle name: each module registers what others reach it by (its RemoteTransactor,
 * or the class of its remote fragment), and resolve hands it over at once, on the caller's thread.
 */
public class ModuleRouter {

    private static final ConcurrentHashMap<String, Object> MODULES = new ConcurrentHashMap<>();

    public static void register(String bundleName, Object target) {
        // ConcurrentHashMap rejects null keys and values, so a null name or target throws here.
        MODULES.put(bundleName, target);
    }

    /**
     * Calls back with the module's registered target, or with null when no module has that name.
     */
    @SuppressWarnings("unchecked")
    public static <T> void resolve(Context context, String bundleName, Callback<T> callback) {
        // The null check is needed because ConcurrentHashMap.get(null) throws; a null name
        // resolves to a null target.
        Object target = bundleName == null ? null : MODULES.get(bundleName);
        callback.onResult((T) target, null);
    }
}
