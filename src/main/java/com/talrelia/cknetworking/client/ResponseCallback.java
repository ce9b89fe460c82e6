/*
 * Implementations get onComplete alone when a call is cancelled; there is no separate cancel
 * method.
 */
package com.talrelia.cknetworking.client;

/**
 * Result of one API call: a response or a failure, then {@link #onComplete()}.
 */
public interface ResponseCallback<T> {

    void onResponse(T response);

    void onFailure(int errCode, String errMsg);

    void onComplete();
}
