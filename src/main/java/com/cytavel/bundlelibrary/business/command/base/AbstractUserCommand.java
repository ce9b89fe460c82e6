/*
 * Subclasses supply buildRequest, which sends a request and reports to the ResponseCallback it is
 * given, and onResponse, which receives a successful answer on the main thread. run parses the
 * stored user JSON into UserInfo and passes it to onUserInfo, which wraps the subclass's request
 * in a callback that routes success, errors and completion. Deliveries to the combined callback
 * are posted to the main thread and dropped once it reports isReady.
 */
package com.cytavel.bundlelibrary.business.command.base;

import android.content.Context;

import com.cytavel.b.network.command.MainCommand;
import com.cytavel.bundlelibrary.business.command.callback.CombinedUserCallback;
import com.cytavel.bundlelibrary.business.command.model.entity.UserInfo;
import com.cytavel.dbbundle.repository.RepositoryHolder;
import com.cytavel.net.ResultUtils;
import com.talrelia.cknetworking.api.BaseApiResponse;
import com.talrelia.cknetworking.client.ResponseCallback;
import com.talrelia.cknetworking.util.JsonUtils;

/**
 * A request made for the logged-in user: run() reads the stored user and builds the request with
 * it; without a user the callback's execute() (the not-logged-in action) runs instead. Answers,
 * errors and completion reach the callback on the main thread while it is not ready.
 */
public abstract class AbstractUserCommand<Response extends BaseApiResponse> extends MainCommand
        implements CombinedUserCallback {

    /**
     * May be null; every delivery checks it before use.
     */
    private final CombinedUserCallback.CombinedCallback callback;

    public AbstractUserCommand(Context context, CombinedUserCallback.CombinedCallback callback) {
        super(context);
        this.callback = callback;
    }

    protected abstract void buildRequest(UserInfo userInfo, ResponseCallback<Response> callback);

    protected abstract void onResponse(Response response);

    @Override
    public void run() {
        UserInfo userInfo = JsonUtils.fromJson(RepositoryHolder.getInstance().getUserRepository().getUserJson(), UserInfo.class);
        // When parsing yields null, the user is treated as not logged in and no request is built.
        if (userInfo == null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null && !callback.isReady()) {
                        callback.execute();
                    }
                }
            });
            return;
        }
        onUserInfo(userInfo);
    }

    @Override
    public void onUserInfo(UserInfo userInfo) {
        buildRequest(userInfo, new ResponseCallback<Response>() {
            @Override
            public void onResponse(final Response response) {
                // ResultUtils.isSuccess decides success; a failed answer is reported with its own
                // code and message.
                if (ResultUtils.isSuccess(response, true)) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // The subclass handles success, not the combined callback, and this
                            // call has no isReady guard.
                            AbstractUserCommand.this.onResponse(response);
                        }
                    });
                } else {
                    // A null response is reported with code -10002 and an empty message.
                    notifyError(response == null ? -10002 : response.getCode(), response == null ? "" : response.getMsg());
                }
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Transport failures keep the client's error code and message.
                notifyError(errCode, errMsg);
            }

            @Override
            public void onComplete() {
                // Completion reaches only the combined callback, never the subclass.
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null && !callback.isReady()) {
                            callback.complete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Used by both the failed-answer path and the failure path, so both post to the main thread
     * and honour isReady in the same way.
     */
    private void notifyError(final int code, final String message) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null && !callback.isReady()) {
                    callback.onError(code, message);
                }
            }
        });
    }
}
