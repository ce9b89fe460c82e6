/*
 * Integer result codes: 1 for success, -1 for failure.
 */
package com.cytavel.allpay.web.permission;

public class ResultCodes {

    public static final int SUCCESS = 1;

    public static final int FAILURE = -1;
}
