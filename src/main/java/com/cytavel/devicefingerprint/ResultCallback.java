/*
 * Declares one callback, onResult, which takes no arguments and returns nothing.
 */
package com.cytavel.devicefingerprint;

public interface ResultCallback {

    public void onResult();
}
