/*
 * Unchecked argument exception whose message appends the maximum length to the caller's text.
 */
package com.syvoro.blelibrary.exception;

/**
 * 数据过长异常
 */

public class OverLengthException extends IllegalArgumentException {

    public OverLengthException(String message, int maxLength) {
        super(message + " data length is over max length:" + maxLength + "!");
    }
}
