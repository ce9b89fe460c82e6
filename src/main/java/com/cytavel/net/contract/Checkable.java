/*
 * Declares a readiness check, isReady, which CompositeListener inherits along with completion and
 * error callbacks.
 */
package com.cytavel.net.contract;

public interface Checkable {

    boolean isReady();

}
