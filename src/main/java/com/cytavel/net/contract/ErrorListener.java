/*
 * Reports a failure as an integer code plus a message string.
 */
package com.cytavel.net.contract;

public interface ErrorListener {

    void onError(int errCode, String errMessage);

}
