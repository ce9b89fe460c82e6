/*
 * Wraps one callback so that every dispatch ends with onComplete.
 */
package com.talrelia.cknetworking.client;

/**
 * Hands one result to a callback (which may be null): the response or the failure, and then the
 * completion; a cancelled call only completes.
 */
class ResultDispatcher<T> {

    private final ResponseCallback<T> callback;

    ResultDispatcher(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    void sendSuccess(T response) {
        // With a null callback, every dispatch is a no-op, so results are dropped rather than
        // causing a failure.
        if (callback != null) {
            // onComplete always comes after the result, so cleanup in it can rely on the result
            // having been delivered.
            callback.onResponse(response);
            callback.onComplete();
        }
    }

    void sendFailure(int code, String message) {
        if (callback != null) {
            callback.onFailure(code, message);
            callback.onComplete();
        }
    }

    void sendCancel() {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
