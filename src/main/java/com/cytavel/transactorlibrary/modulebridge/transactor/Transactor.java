/*
 * sendRequest serves named requests that answer now or later through RequestCallback; createProxy
 * returns an implementation of the given service interface, configured by a Bundle.
 */
package com.cytavel.transactorlibrary.modulebridge.transactor;

import android.os.Bundle;

/**
 * A module's side of a cross-module call: a request by name with its arguments in a Bundle, or a
 * proxy of one of the module's service interfaces.
 */
public interface Transactor {

    /**
     * Handles the request and returns its answer at once (null when it only answers through the
     * callback).
     */
    Bundle sendRequest(String module, Bundle bundle, RequestCallback callback);

    <T> T createProxy(Class<T> implementServiceClass, Bundle configure);

    /**
     * Receives the answer of a request that finishes later.
     */
    interface RequestCallback {
        void onResult(Bundle result);
    }
}
