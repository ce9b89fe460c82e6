/*
 * Sends the user to the login screen when they are logged out or their token is invalid.
 * notLoginOrTokenInvalid funnels into execute, which shows a please-login message and starts a
 * LoginNavigator with this presenter. redirectToLogin opens the login activity by class name.
 */
package com.cytavel.bundlelibrary.business.presenter.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.command.callback.UserInfoCallback;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorView;
import com.cytavel.bundlelibrary.business.presenter.login.LoginNavigator;
import com.cytavel.bundlelibrary.business.presenter.login.listener.NotLoginListener;
import com.cytavel.networking.http.core.callback.LoginExpiredCallback;

public class LoginRedirectPresenter extends BasePresenter implements UserInfoCallback.ActionCallback, NotLoginListener, LoginExpiredCallback {

    public LoginRedirectPresenter(Context context, ErrorView view) {
        super(context, view);
    }

    @Override
    public void execute() {
        if (view != null) {
            view.showMessage(getString(R.string.str_please_login));
        }
        new LoginNavigator(context, this).navigate();
    }

    @Override
    public void redirectToLogin() {
        // Loading is hidden first so that no spinner stays up behind the login screen.
        hideLoading();

        Intent intent = new Intent();
        intent.setClassName(context, "com.cytavel.userbundle.business.login.LoginActivity");
        intent.putExtra("isFromTokenInValid", true);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, and throws without it.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public final void notLoginOrTokenInvalid() {
        execute();
    }
}
