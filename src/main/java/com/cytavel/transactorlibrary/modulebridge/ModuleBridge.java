/*
 * route supports only RemoteFragment targets and reports any RuntimeException from
 * RemoteFragment.resolve as a failure message. connect asks core.ModuleRouter for the registered
 * target, which calls back at once. It succeeds only when that target is a RemoteTransactor and
 * the requested type can hold a RemoteProxy.
 */
package com.cytavel.transactorlibrary.modulebridge;

import android.app.Activity;
import android.content.Intent;

import com.cytavel.transactorlibrary.modulebridge.callback.Callback;
import com.cytavel.transactorlibrary.modulebridge.core.ModuleRouter;
import com.cytavel.transactorlibrary.modulebridge.transactor.RemoteTransactor;
import com.cytavel.transactorlibrary.modulebridge.views.RemoteFragment;
import com.cytavel.transactorlibrary.modulebridge.views.RemoteProxy;

/**
 * Routes an intent to another module: the intent's action names the module's bundle, as registered
 * with ModuleRouter, and the callback receives the module's target or the reason it is not there.
 */
public final class ModuleBridge {

    private ModuleBridge() {
    }

    public interface BridgeCallback<T> {
        void onSuccess(T result);

        void onFailed(String errorMsg);
    }

    public static <T> void route(Class<T> targetClass, Activity activity, Intent intent, BridgeCallback<T> callback) {
        // A null intent gives a null bundle name, which then appears as "null" in failure
        // messages.
        String bundleName = intent == null ? null : intent.getAction();
        if (targetClass != RemoteFragment.class) {
            callback.onFailed("no route to " + targetClass.getName() + " for " + bundleName);
            return;
        }
        RemoteFragment remote;
        try {
            remote = RemoteFragment.resolve(activity, bundleName);
        } catch (RuntimeException e) {
            callback.onFailed(bundleName + ": " + e.getMessage());
            return;
        }
        callback.onSuccess(targetClass.cast(remote));
    }

    /**
     * Calls back with a RemoteProxy on the module registered under the intent's action, or fails
     * when no module is registered under it.
     */
    @SuppressWarnings("unchecked")
    public static <T> void connect(Class<T> type, final Activity activity, Intent intent, final BridgeCallback<T> callback) {
        final String action = intent == null ? null : intent.getAction();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals; resolve calls back synchronously, so the value is set before the check below.
        final boolean[] found = new boolean[1];
        ModuleRouter.resolve(activity, action, new Callback<Object>() {
            @Override
            public void onResult(Object target, android.os.Bundle bundle) {
                found[0] = target instanceof RemoteTransactor;
            }
        });
        // isAssignableFrom makes the unchecked cast below hold: RemoteProxy or Object passes, and
        // an unrelated type fails.
        if (!found[0] || !type.isAssignableFrom(RemoteProxy.class)) {
            callback.onFailed("no module for " + action);
            return;
        }
        callback.onSuccess((T) RemoteProxy.create(activity, action));
    }
}
