/*
 * Shared negative integer error codes for server, network, parameter and unknown failures.
 */
package com.cytavel.errorcode;

/**
 * 异常代码定义
 */
public interface ErrorCodes {

    int ERROR_SERVER = -100;
    int ERROR_NETWORK = -101;
    int ERROR_PARAM = -200;
    int ERROR_UNKNOWN = -999;
}
