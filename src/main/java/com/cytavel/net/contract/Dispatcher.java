/*
 * A Task whose nested CompositeListener joins Checkable, Completable and ErrorListener into one
 * listener type.
 */
package com.cytavel.net.contract;

public interface Dispatcher extends Task {

    public interface CompositeListener extends Checkable, Completable, ErrorListener {
    }


}
