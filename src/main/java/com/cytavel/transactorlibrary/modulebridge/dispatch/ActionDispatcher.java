/*
 * Forwards to router.ModuleRouter.start without extras; that method adds FLAG_ACTIVITY_NEW_TASK
 * when the context is not an Activity.
 */
package com.cytavel.transactorlibrary.modulebridge.dispatch;

import android.content.Context;

import com.cytavel.transactorlibrary.modulebridge.router.ModuleRouter;

/**
 * Hands an action (e.g. "action.user.login") to the module page that answers it inside this app;
 * nothing opens when no page answers the action.
 */
public final class ActionDispatcher {

    private ActionDispatcher() {
    }

    public static void dispatch(Context context, String action) {
        ModuleRouter.start(context, action);
    }
}
