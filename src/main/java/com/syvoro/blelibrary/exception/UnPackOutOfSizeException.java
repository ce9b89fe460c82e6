/*
 * Checked exception with a fixed message for unpacking past a packet's size.
 */
package com.syvoro.blelibrary.exception;

/**
 * 超出该包长度异常
 */

public class UnPackOutOfSizeException extends Exception {

    public UnPackOutOfSizeException() {
        super("Unpack out of size error!");
    }
}
