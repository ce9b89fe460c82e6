/*
 * Checked exception reporting that a packet failed its CRC check.
 */
package com.cytavel.rm.lite.ble.exception;

/**
 * 包校验不通过时抛出
 *
 */
public class LiteCRCErrorException extends Exception {

    public LiteCRCErrorException() {
        super("CRC error!");
    }
}
