/*
 * Checked exception for a packet whose length falls outside the sizes unpacking accepts.
 */
package com.cytavel.rm.lite.ble.exception;

/**
 * 包长度小于正常长度或大于最大长度时抛出
 *
 */
public class LiteUnPackOutOfSizeException extends Exception {

    public LiteUnPackOutOfSizeException() {
        super("Unpack out of size error!");
    }
}
