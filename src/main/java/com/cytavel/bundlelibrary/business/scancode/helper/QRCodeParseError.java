/*
 * Unchecked exception, a subtype of IllegalArgumentException, that QRCodeUrlParser throws when a
 * scanned URL or the content to encode is rejected.
 */
package com.cytavel.bundlelibrary.business.scancode.helper;

/**
 * <p>Description 二维码解析异常
 */


public class QRCodeParseError extends IllegalArgumentException{

    public QRCodeParseError() {
    }

    public QRCodeParseError(String s) {
        super(s);
    }

    public QRCodeParseError(String message, Throwable cause) {
        super(message, cause);
    }

    public QRCodeParseError(Throwable cause) {
        super(cause);
    }
}
