/*
 * Unchecked exception for data longer than an allowed maximum; the message names the data and its
 * limit.
 */
package com.cytavel.rm.lite.ble.exception;

/**
 * 包长度超过最大长度时抛出
 *
 */
public class LiteOverLengthException extends IllegalArgumentException {

    public LiteOverLengthException(String dataName, int maxLength) {
        super(dataName + " data length is over max length:" + maxLength + "!");
    }
}
