/*
 * Checked exception with a fixed message, raised when a CRC check fails.
 */
package com.syvoro.blelibrary.exception;

/**
 * 发生Crc异常, 不能解包
 */

public class CRCErrorException extends Exception {
    public CRCErrorException() {
        super("CRC error!");
    }
}
