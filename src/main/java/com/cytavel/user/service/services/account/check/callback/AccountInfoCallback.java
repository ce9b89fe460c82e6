/*
 * Delivers an account check outcome as funds info or as an error code and message.
 */
package com.cytavel.user.service.services.account.check.callback;

import com.cytavel.user.service.services.account.check.model.FundsInfoRemote;

public interface AccountInfoCallback {
    void onFundsInfo(FundsInfoRemote rs);

    void onAccountError(int code, String msg);
}
