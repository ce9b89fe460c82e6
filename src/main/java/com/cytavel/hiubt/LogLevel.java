/*
 * The constants are implicitly public static final strings, equal to their own names.
 */
package com.cytavel.hiubt;

/**
 * Log level names stored as strings.
 */
public interface LogLevel {
    String debug = "debug";
    String info = "info";
    String error = "error";
}
