/*
 * start picks the flags and delegates to startWithFlags. startWithFlags builds an intent for the
 * action, limits it to this package, and starts it only if an activity resolves.
 */
package com.cytavel.transactorlibrary.modulebridge.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens another module's page by its intent action (e.g. "module.action.app.home"), inside this app.
 */
public final class ModuleRouter {

    private ModuleRouter() {
    }

    public static void start(Context context, String action) {
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; from
        // an Activity, no flag is added.
        startWithFlags(context, action, null, context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void startWithFlags(Context context, String action, Bundle extras, int flags) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(flags);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
