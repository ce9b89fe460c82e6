/*
 * Unchecked exception thrown by the payload setters when data exceeds its limit; the message names
 * the data and that limit.
 */
package com.cytavel.rm.multi.ble.exception;

/**
 * 包长度超过最大长度时抛出
 *
 */
public class MultiOverLengthException extends IllegalArgumentException {

    public MultiOverLengthException(String dataName, int maxLength) {
        super(dataName + " data length is over max length:" + maxLength + "!");
    }
}
