/*
 * Starts and stops a user service, shows a dialog that passes an Integer to a Kotlin function, and
 * binds or unbinds toggle listeners.
 */
package com.cytavel.user.service.services.bridge;

import android.app.Activity;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface UserServiceBridge {
    void startService(Context context);

    void stopService(Context context);

    /**
     * A Java lambda given here must return Unit.INSTANCE.
     */
    void showDialog(Activity activity, Function1<? super Integer, Unit> listener);

    void bindListener(ToggleListener listener);

    void unbindListener(ToggleListener listener);

}
