/*
 * Forwards a caller that is not logged in to its NotLoginListener, whose redirectToLogin does the
 * actual move to the login page; navigate is the only entry point.
 */
package com.cytavel.bundlelibrary.business.presenter.login;

import android.content.Context;

import com.cytavel.bundlelibrary.business.presenter.login.listener.NotLoginListener;

/**
 * Sends a caller that is not logged in to the login page, through its listener.
 */
public class LoginNavigator {

    private final Context context;
    private final NotLoginListener listener;

    public LoginNavigator(Context context, NotLoginListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void navigate() {
        // If either reference is null, navigate does nothing and reports nothing.
        if (context != null && listener != null) {
            listener.redirectToLogin();
        }
    }
}
