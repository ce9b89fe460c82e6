/*
 * Reports the outcome of requestZmxyResult as a result model or as an error code and message.
 */
package com.cytavel.user.service.services.alipay.request.callback;

import com.cytavel.user.service.services.alipay.request.model.ZmxyResultRemote;

public interface ZmxyResultCallback {
    void onZmxyResult(ZmxyResultRemote rs);

    void onZmxyError(int code, String msg);
}
