/*
 * Checked exception thrown when an unpacked frame or payload is too long, or when slicing it
 * fails.
 */
package com.cytavel.rm.multi.ble.exception;

/**
 * 包长度小于正常长度或大于最大长度时抛出
 *
 */
public class MultiUnPackOutOfSizeException extends Exception {

    public MultiUnPackOutOfSizeException() {
        super("Unpack out of size error!");
    }
}
