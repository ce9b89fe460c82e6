/*
 * Issues three authorization requests whose outcomes arrive through matching callbacks, each
 * offering a success method carrying a remote model and an error method carrying a code and
 * message.
 */
package com.cytavel.user.service.services.alipay.request;

import android.content.Context;

import com.cytavel.user.service.services.alipay.request.callback.AliAuthResultCallback;
import com.cytavel.user.service.services.alipay.request.callback.AuthInfoCallback;
import com.cytavel.user.service.services.alipay.request.callback.ZmxyResultCallback;

public interface AuthRequestHandler {
    void requestAuthInfo(Context context, AuthInfoCallback callback);
    void requestZmxyResult(Context context, String userId, ZmxyResultCallback callback);

    /**
     * Takes no Context, unlike the other two requests.
     */
    void requestAliAuthResult(String accessToken, AliAuthResultCallback callback);
}
