/*
 * LoginNavigator.navigate calls this callback only when both of its references are non-null.
 */
package com.cytavel.bundlelibrary.business.presenter.login.listener;

/**
 * Told by LoginNavigator to open the login page.
 */
public interface NotLoginListener {

    void redirectToLogin();
}
