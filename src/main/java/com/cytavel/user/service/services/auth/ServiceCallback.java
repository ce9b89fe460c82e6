/*
 * Starts authorization either with a result listener or with a user id and gateway.
 */
package com.cytavel.user.service.services.auth;

import android.content.Context;

public interface ServiceCallback {
    void startAuth(Context context, ResultListener listener);

    void startAuthWithId(Context context, String userId, String gateway);
}
