/*
 * Reports the outcome of requestAliAuthResult as a result model or as an error code and message.
 */
package com.cytavel.user.service.services.alipay.request.callback;

import com.cytavel.user.service.services.alipay.request.model.AliAuthResultRomate;

public interface AliAuthResultCallback {

    void onAliAuthResult(AliAuthResultRomate rs);

    void onAliAuthError(int code, String msg);
}
