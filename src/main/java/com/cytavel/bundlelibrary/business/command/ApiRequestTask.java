/*
 * Overrides start to check login just before sending. With checkLogin set and an empty token, it
 * posts the callback's execute to the main thread and returns without sending. Otherwise it puts
 * the token into the request and lets DataApiCommand send it.
 */
package com.cytavel.bundlelibrary.business.command;

import android.content.Context;
import android.text.TextUtils;

import com.cytavel.b.network.command.DataApiCommand;
import com.cytavel.bundlelibrary.business.command.model.request.MustLoginApiRequest;
import com.cytavel.dbbundle.repository.RepositoryHolder;

/**
 * Posts a must-login request with the stored user token. When login is checked and no token is
 * stored, nothing is sent and the callback's execute() (the not-logged-in action) runs instead.
 */
public class ApiRequestTask<T> extends DataApiCommand<T> {

    private final boolean checkLogin;
    private final ApiCallback<T> callback;
    private MustLoginApiRequest<T> request;

    /**
     * The action description is not used by this task.
     */
    public ApiRequestTask(Context context, String path, MustLoginApiRequest<T> request, String ubtActionDesc,
                          boolean checkLogin, ApiCallback<T> callback) {
        super(context, request, path, true, callback);
        this.request = request;
        this.checkLogin = checkLogin;
        this.callback = callback;
    }

    public void setRequest(MustLoginApiRequest<T> request) {
        this.request = request;
    }

    @Override
    public void start() {
        // The token is read at start rather than at construction, so a login that happens in
        // between is seen.
        String token = RepositoryHolder.getInstance().getUserRepository().getToken();
        if (checkLogin && TextUtils.isEmpty(token)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    // Skipped when the callback reports isReady, the same guard the other commands
                    // use before calling back.
                    if (callback != null && !callback.isReady()) {
                        callback.execute();
                    }
                }
            });
            return;
        }
        // Without checkLogin, an empty or null token is still set on the request and the call goes
        // out.
        request.setToken(token);
        super.start();
    }
}
