/*
 * Checked exception thrown when a packet's CRC or a merged message's CRC does not match.
 */
package com.cytavel.rm.multi.ble.exception;

/**
 * 包校验不通过时抛出
 *
 */
public class MultiCRCErrorException extends Exception {

    public MultiCRCErrorException() {
        super("CRC error!");
    }
}
