package com.cytavel.transactorlibrary.modulebridge;

import android.app.Activity;
import android.content.Intent;

import com.cytavel.transactorlibrary.modulebridge.views.RemoteFragment;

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
}
