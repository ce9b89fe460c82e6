/*
 * Unchecked exception that ShortLinkParser throws for text that is not a usable short link; the
 * constructors just forward to IllegalArgumentException.
 */
package com.cytavel.scancode.helper;

public class QRCodeParseError extends IllegalArgumentException {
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
