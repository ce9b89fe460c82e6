/*
 * Share result codes: zero means success, and every other outcome is negative, from -1 to -5.
 */
package com.talrelia.ckshare.c;

/**
 * 结果码
 */
public interface ResultCode {
    int CODE_SUCCESS = 0;
    int CODE_FAILED = -1;
    int CODE_CANCEL = -2;
    int CODE_DENIED = -3;
    int CODE_UNSUPPORTED = -4;
    int CODE_UNKNOWN = -5;
}
