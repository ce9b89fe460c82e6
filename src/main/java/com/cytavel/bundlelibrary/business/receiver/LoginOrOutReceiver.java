/*
 * Turns a login-state broadcast into a call on the listener given to setListener: onLogin when the
 * boolean extra is true, onLogout otherwise.
 */
package com.cytavel.bundlelibrary.business.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the local "com.cytavel.login.action" broadcast that the web pages register for; its
 * "isLogin" extra tells a login from a logout.
 */
public class LoginOrOutReceiver extends BroadcastReceiver {
    public static final String EXTRA_IS_LOGIN = "isLogin";

    /**
     * Broadcasts that arrive before a listener is set are dropped, not replayed later.
     */
    private LoginStateListener listener;

    public void setListener(LoginStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null || intent == null) {
            return;
        }
        // A missing extra reads as false, so an intent without it counts as a logout.
        if (intent.getBooleanExtra(EXTRA_IS_LOGIN, false)) {
            listener.onLogin();
        } else {
            listener.onLogout();
        }
    }

    public interface LoginStateListener {
        void onLogin();

        void onLogout();
    }
}
