/*
 * Reports the outcome of requestAuthInfo as an AuthInfoRemote or as an error code and message.
 */
package com.cytavel.user.service.services.alipay.request.callback;

import com.cytavel.user.service.services.alipay.request.model.AuthInfoRemote;

public interface AuthInfoCallback {

    void onAuthInfo(AuthInfoRemote remote);

    void onAuthInfoError(int code, String msg);
}
