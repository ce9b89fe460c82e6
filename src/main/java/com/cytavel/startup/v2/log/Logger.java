/*
 * Implementations choose the destination; with one abstract method, it can be a lambda.
 */
package com.cytavel.startup.v2.log;

/**
 * Single-method sink that all log output goes through.
 */
public interface Logger {
    void log(String message);
}
