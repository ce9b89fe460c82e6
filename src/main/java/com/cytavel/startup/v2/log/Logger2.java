package com.cytavel.startup.v2.log;

/**
 * Single-method sink that all log output goes through.
 */
public interface Logger2 {
    void log(String message);
}
