package com.cytavel.transactorlibrary.modulebridge;

import android.app.Activity;
import android.content.Intent;

import com.cytavel.transactorlibrary.modulebridge.callback.Callback2;
import com.cytavel.transactorlibrary.modulebridge.core.ModuleRouter;
import com.cytavel.transactorlibrary.modulebridge.transactor.RemoteTransactor;
import com.cytavel.transactorlibrary.modulebridge.views.RemoteProxy;

/**
 * Connects a caller to the module registered (ModuleRouter) under the intent's action.
 */
public class ModuleBridge {

    public interface BridgeCallback<T> {
        void onConnected(T bridge);

        void onFailed(String error);
    }

    /**
     * Calls back with a RemoteProxy on the module registered under the intent's action, or fails
     * when no module is registered under it.
     */
    @SuppressWarnings("unchecked")
    public static <T> void connect(Class<T> type, final Activity activity, Intent intent, final BridgeCallback<T> callback) {
        final String action = intent == null ? null : intent.getAction();
        final boolean[] found = new boolean[1];
        ModuleRouter.resolve(activity, action, new Callback2<Object>() {
            @Override
            public void onResult(Object target, android.os.Bundle bundle) {
                found[0] = target instanceof RemoteTransactor;
            }
        });
        if (!found[0] || !type.isAssignableFrom(RemoteProxy.class)) {
            callback.onFailed("no module for " + action);
            return;
        }
        callback.onConnected((T) RemoteProxy.create(activity, action));
    }
}
