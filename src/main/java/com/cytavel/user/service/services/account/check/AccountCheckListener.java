/*
 * Contract for showing an account check, whose outcome arrives through an AccountInfoCallback.
 */
package com.cytavel.user.service.services.account.check;

import android.content.Context;

import com.cytavel.user.service.services.account.check.callback.AccountInfoCallback;

public interface AccountCheckListener {
    void showAccountCheck(Context context, AccountInfoCallback callback);
}
