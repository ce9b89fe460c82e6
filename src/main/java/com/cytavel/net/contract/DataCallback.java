/*
 * Delivers a typed result through onResult, together with CompositeListener's readiness,
 * completion and error callbacks.
 */
package com.cytavel.net.contract;

public interface DataCallback<T> extends Dispatcher.CompositeListener {

    void onResult(T t);

}
